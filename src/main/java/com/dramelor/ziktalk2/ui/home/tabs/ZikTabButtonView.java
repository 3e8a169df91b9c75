/*
 * A tab-bar button built from an inflated layout that holds an icon, a title, a badge text and a
 * clickable button. Its initial selected flag, text and type come from XML attributes, and clicks
 * are passed to an OnVoidListener. The type picks a pair of drawables, and the selected flag picks
 * one of that pair and tints the icon and title blue or grey. setSelected and setType both redraw
 * the icon from both fields, so the child views must exist before either runs. That is why
 * initViews comes before readAttributes in the constructor.
 */
package com.dramelor.ziktalk2.ui.home.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;

public class ZikTabButtonView extends ConstraintLayout {

    private final static int COLOR_SELECTED = Color.parseColor("#2d6be6");
    private final static int COLOR_UNSELECTED = Color.parseColor("#999999");

    private ImageView iconView;
    private TextView titleView;
    private TextView alarmView;
    private OnVoidListener listener;

    private boolean selected;
    private String text;

    private ZikTabType type;
    private int selectedIcon;
    private int unselectedIcon;

    /**
     * Badge count; zero or less hides the badge (see setAlarm).
     */
    private int alarm = 0;

    public ZikTabButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
        readAttributes(context, attrs);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_tabbar_button, this);

        this.iconView = (ImageView) this.findViewById(R.id.iconView);
        final Button button = (Button) this.findViewById(R.id.button);
        this.titleView = (TextView) this.findViewById(R.id.titleView);
        this.alarmView = (TextView) this.findViewById(R.id.alarmView);
        // Starting white tint, replaced as soon as readAttributes calls setSelected.
        this.iconView.setColorFilter(Color.argb(255, 255, 255, 255));
        button.setOnClickListener(this::onButtonClick);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        // Values are read by styleable index: 0 is selected, 1 is text and 2 is the type code. A
        // missing attribute falls back to false, null or 0.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZikTabButtonView, 0, 0);
        try {
            this.selected = attributes.getBoolean(0, false);
            this.text = attributes.getString(1);
            final int type = attributes.getInteger(2, 0);

            // setSelected runs while both icon ids are still 0; setType then redraws the icon with
            // real drawables, so the selected flag read here still takes effect.
            this.setSelected(this.selected);
            this.setText(this.text);
            this.setType(ZikTabType.fromCode(type));
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a setter or
            // ZikTabType.fromCode throws.
            attributes.recycle();
        }
    }

    private void onButtonClick(final View v) {
        // With no listener set, clicks are ignored.
        if (this.listener == null) {
            return;
        }
        this.listener.onCompleted();
    }

    public int getAlarm() {
        return this.alarm;
    }

    public String getText() {
        return this.text;
    }

    public ZikTabType getType() {
        return this.type;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setAlarm(final int alarm) {
        this.alarm = alarm;
        // Any count of 0 or less hides the badge, though its text is still set, for example to
        // "-3".
        this.alarmView.setVisibility(this.alarm > 0 ? VISIBLE : GONE);
        // Counts up to 99 are shown as is, for example 5 shows "5"; 100 or more shows "99+".
        this.alarmView.setText(this.alarm <= 99 ? this.alarm + "" : "99+");
    }

    public void setListener(final OnVoidListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;

        final int color = this.selected ? COLOR_SELECTED : COLOR_UNSELECTED;
        this.iconView.setColorFilter(color);
        this.titleView.setTextColor(color);
        this.iconView.setImageResource(this.selected ? this.selectedIcon : this.unselectedIcon);
    }

    public void setText(final String text) {
        this.text = text;
        this.titleView.setText(this.text);
    }

    /**
     * A null type throws NullPointerException at the switch. Any type other than PEOPLE, CHAT or
     * WALLET gets the feed drawables.
     */
    public void setType(final ZikTabType type) {
        this.type = type;
        switch (this.type) {
            case PEOPLE: {
                this.selectedIcon = R.drawable.tab_people_clicked;
                this.unselectedIcon = R.drawable.tab_people_unclicked;
                break;
            }
            case CHAT: {
                this.selectedIcon = R.drawable.tab_chat_clicked;
                this.unselectedIcon = R.drawable.tab_chat_unclicked;
                break;
            }
            case WALLET: {
                this.selectedIcon = R.drawable.tab_wallet_clicked;
                this.unselectedIcon = R.drawable.tab_wallet_unclicked;
                break;
            }
            default: {
                this.selectedIcon = R.drawable.tab_feed_clicked;
                this.unselectedIcon = R.drawable.tab_feed_unclicked;
                break;
            }
        }

        // Redraws with the current selected flag, so changing the type keeps the tab's selection
        // look.
        this.iconView.setImageResource(this.selected ? this.selectedIcon : this.unselectedIcon);
    }

}
