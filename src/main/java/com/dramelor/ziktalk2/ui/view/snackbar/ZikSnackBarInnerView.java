/*
 * A custom snackbar body that inflates its layout, forwards clicks on its two buttons to optional
 * listeners, and lets the caller set the message, choose which buttons show and size the second
 * button. setListeners decides whether the first button and title show, based on whether a primary
 * listener is given. setHeightHigh alone decides the second button's visibility and height.
 * Because the two calls touch separate views, their order does not matter.
 */
package com.dramelor.ziktalk2.ui.view.snackbar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.andre.Utils;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;

public class ZikSnackBarInnerView extends ConstraintLayout
{
    /**
     * Chooses how setHeightHigh treats the second button: EMPTY hides it, HEIGHT_60DP shows it at
     * its current height, and HEIGHT_HALF shows it sized from the screen height.
     */
    public enum HeightType
    {
        EMPTY,
        HEIGHT_60DP,
        HEIGHT_HALF
    }

    private TextView messageView;
    private TextView titleView;
    private Button secondButton;
    private Button firstButton;

    private OnVoidListener primaryListener;
    private OnVoidListener secondaryListener;

    public ZikSnackBarInnerView(final Context context)
    {
        super(context);
        initView(context);
    }

    private void onSecondButtonClick(final View view)
    {
        // With a null secondary listener the click is a no-op rather than a failure.
        if (secondaryListener == null) return;
        secondaryListener.onCompleted();
    }

    private void onFirstButtonClick(final View view)
    {
        if (primaryListener == null) return;
        primaryListener.onCompleted();
    }

    private void initView(@NonNull final Context context) {
        ViewGroup.inflate(context, R.layout.layout_snackbar, this);

        this.messageView = findViewById(R.id.maintext);
        this.titleView = findViewById(R.id.title);
        this.firstButton = findViewById(R.id.button_yes);
        this.secondButton = findViewById(R.id.button_no);

        secondButton.setOnClickListener(this::onSecondButtonClick);
        firstButton.setOnClickListener(this::onFirstButtonClick);
    }

    public void setHeightHigh(@NonNull final HeightType type) {
        switch (type) {

            case HEIGHT_HALF:
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int heightPixels = displayMetrics.heightPixels;

                secondButton.setVisibility(VISIBLE);
                // Example: on a screen 2000 pixels tall the button height becomes 1000 pixels
                // minus 38dp converted by Utils.dpToPx.
                secondButton.getLayoutParams().height = heightPixels / 2 - Utils.dpToPx(38);

                break;
            case HEIGHT_60DP:
                // Leaves the height alone, so a height set earlier by HEIGHT_HALF stays in place.
                secondButton.setVisibility(VISIBLE);
                break;
            case EMPTY:
                secondButton.setVisibility(GONE);
                break;
            default:
                throw new IllegalArgumentException("잘못된 접근입니다. 확인해주세요");
        }
    }

    public void setText(String text) {
        messageView.setText(text);
    }

    public void setListeners(@Nullable final OnVoidListener primaryListener, @Nullable final OnVoidListener secondaryListener)
    {
        // A null primary listener hides both the first button and the title. The secondary
        // listener is stored as given and never changes any visibility here.
        if (primaryListener == null)
        {
            this.primaryListener = null;
            firstButton.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
        else
        {
            this.primaryListener = primaryListener;
            firstButton.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }

        this.secondaryListener = secondaryListener;
    }


}
