/*
 * A NumberPicker that restyles the platform picker by writing its private fields through
 * reflection. It can change the divider color, height and spacing, the input text color and the
 * wheel paint. Attributes read after construction go through the public setters. The text size
 * instead must reach the EditText that the parent constructor adds, so it is held in a static
 * field and applied by the addView overrides. Every setter swallows exceptions, so the call has no
 * effect if a named field is missing or holds something unexpected.
 */
package com.dramelor.ziktalk2.ui.reusable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dramelor.ziktalk2.R;

import java.lang.reflect.Field;

public class NumberPicker2 extends NumberPicker {
    /**
     * Shared by all instances and overwritten by each construction. Null means EditText sizes are
     * left unchanged. Later addView calls on any instance use the most recently read value.
     */
    private static Integer editTextSize;

    public NumberPicker2(final Context context, final AttributeSet attrs) {
        // the text size is read before super() because the parent adds its EditText during construction
        super(context, readTextSize(context, attrs));
        applyAttributes(context, attrs);
    }

    /**
     * Styleable indices: 0 is divider color, 2 is divider height, 1 is divider distance, 4 is
     * input text color and 3 is wheel paint color. Only attributes that are present are applied,
     * and height is applied before distance.
     */
    private void applyAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker2);

            if (ta.hasValue(0))
                setDividerColor(ta.getInt(0, Color.RED));

            if (ta.hasValue(2))
                setDividerHeight(ta.getDimensionPixelSize(2, 10));

            if (ta.hasValue(1))
                setDividerDistance(ta.getDimensionPixelSize(1, 10));

            if (ta.hasValue(4))
                setEditTextColor(ta.getColor(4, Color.GREEN));


            if (ta.hasValue(3))
                setEditTextColor2(ta.getColor(3, Color.GREEN));
        }
    }

    /**
     * Returns attrs unchanged so it can run inside the super() argument list. Null attrs or a
     * missing index 5 reset the size to null.
     */
    private static AttributeSet readTextSize(final Context context, final AttributeSet attrs) {
        if (attrs == null) {
            NumberPicker2.editTextSize = null;
        } else {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker2);
            if (ta.hasValue(5)) {
                NumberPicker2.editTextSize = ta.getDimensionPixelSize(5, 10);
            } else {
                NumberPicker2.editTextSize = null;
            }
        }

        return attrs;
    }

    /**
     * Only EditText children are resized, and the size is given in pixels.
     */
    private void applyTextSize(final View view) {
        if (view instanceof EditText && NumberPicker2.editTextSize != null) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, NumberPicker2.editTextSize);
        }
    }

    /**
     * Each add overload below applies the pending text size after the parent adds the child.
     */
    @Override
    public void addView(final View child) {
        super.addView(child);
        this.applyTextSize(child);
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        this.applyTextSize(child);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        super.addView(child, params);
        this.applyTextSize(child);
    }

    /**
     * Tints the existing divider Drawable with SRC_ATOP. A null drawable throws inside the try and
     * is swallowed.
     */
    public void setDividerColor(final int color) {
        try {
            final Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            final Drawable drawable = (Drawable) selectionDivider.get(this);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawable.invalidateSelf();
            this.postInvalidate();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Shifts the divider bounds by the change in distance. For example, going from 48 to 60 gives
     * an increase of 12, so the top divider moves up 6 and the bottom moves down 12. With odd
     * changes, integer halving rounds toward zero, so an increase of 5 moves the top by 2.
     */
    public void setDividerDistance(final int distance) {
        try {
            final Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDividersDistance");
            selectionDivider.setAccessible(true);
            final int value = selectionDivider.getInt(this);
            final int increase = distance - value;
            selectionDivider.setInt(this, distance);
            final Field topDivider = NumberPicker.class.getDeclaredField("mTopSelectionDividerTop");
            topDivider.setAccessible(true);
            topDivider.setInt(this, topDivider.getInt(this) - increase / 2);
            final Field bottomDivider = NumberPicker.class.getDeclaredField("mBottomSelectionDividerBottom");
            bottomDivider.setAccessible(true);
            bottomDivider.setInt(this, bottomDivider.getInt(this) + increase);
            this.postInvalidate();
        } catch (final Exception ignored) {
        }
    }

    /**
     * The Integer is unboxed by Field.set into the int field.
     */
    public void setDividerHeight(final int height) {
        try {
            final Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            selectionDivider.setAccessible(true);
            selectionDivider.set(this, height);
            this.postInvalidate();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Colors only the EditText the parent keeps in mInputText.
     */
    public void setEditTextColor(final int color) {
        try {
            final Field inputText = NumberPicker.class.getDeclaredField("mInputText");
            inputText.setAccessible(true);
            ((EditText) inputText.get(this)).setTextColor(color);
            this.postInvalidate();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Colors the Paint the parent keeps in mSelectorWheelPaint, separately from the EditText
     * color.
     */
    public void setEditTextColor2(int color) {
        try {
            Field selectedWheelField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            selectedWheelField.setAccessible(true);
            ((Paint) selectedWheelField.get(this)).setColor(color);
            this.postInvalidate();
        } catch (final Exception ignored) {
        }
    }

    /**
     * The EditText reads the size in scaled pixels, while mTextSize and the wheel Paint read it in
     * pixels. mTextSize is truncated to int, so 17.8 becomes 17.
     */
    public void setEditTextSize(final float size) {
        try {
            final Field inputText = NumberPicker.class.getDeclaredField("mInputText");
            inputText.setAccessible(true);
            ((EditText) inputText.get(this)).setTextSize(size);
            final Field mTextSize = NumberPicker.class.getDeclaredField("mTextSize");
            mTextSize.setAccessible(true);
            mTextSize.setInt(this, (int) size);
            final Field mSelectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            mSelectorWheelPaintField.setAccessible(true);
            ((Paint) mSelectorWheelPaintField.get(this)).setTextSize(size);
            this.postInvalidate();
        } catch (final Exception ignored) {
        }
    }
}
