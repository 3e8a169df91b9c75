/*
 * A send-amount dialog body that checks the amount typed into its SendZikAmountView against a
 * price passed to bind, adding a fixed fee of 1000. Each integer reported by the amount field goes
 * to onAmountChanged. Amounts under 10000 give IDLE; otherwise the state is ALLOW when amount plus
 * fee fits within the price, and INVALID when it does not. setState then updates the confirm
 * button, error text and field failure marker together. bind must run before confirm or cancel is
 * used, since their listeners are called without null checks.
 */
package com.dramelor.ziktalk2.ui.wallet.send;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;

import java.text.DecimalFormat;

public class SendZikAmountDialogView extends ConstraintLayout
{
    /**
     * IDLE and INVALID both disable confirm, but only INVALID shows the error text and the field
     * failure marker.
     */
    private enum SendZikAmountDialogState
    {
        IDLE,
        ALLOW,
        INVALID
    }

    private final DecimalFormat decimalFormat;

    private SendZikAmountView amountView;
    private TextView priceText;
    private ProgressBar progressBar;
    private TextView errorText;
    private TextView feeText;
    private TextView totalText;

    private Button cancelButton;
    private Button confirmButton;

    /**
     * Set only by bind. Until then it is 0, so any amount of 10000 or more is INVALID.
     */
    private double price;
    /**
     * Updated only for values of 10000 or more, so it keeps its last such value when later input
     * drops below 10000 or the view is reshown.
     */
    private int amount;

    private OnVoidListener confirmListener;
    private OnVoidListener cancelListener;

    public SendZikAmountDialogView(final Context context, final AttributeSet attr)
    {
        super(context, attr);

        decimalFormat = new DecimalFormat("#,###.######");

        amount = 0;

        initViews();
    }

    private void onCancelClick(final View view)
    {
        dismiss();
    }

    private void onConfirmClick(final View view)
    {
        if (!confirmButton.isEnabled()) return;

        amountView.hideKeyboard();
        confirmListener.onCompleted();
    }

    private void setState(SendZikAmountDialogState state)
    {
        switch (state)
        {
            case IDLE:
                confirmButton.setEnabled(false);
                break;

            case ALLOW:
                confirmButton.setEnabled(true);
                break;

            case INVALID:
                confirmButton.setEnabled(false);
                errorText.setVisibility(VISIBLE);
                amountView.setFailed(true);
                // Returns early so the shared reset below, which hides the error and clears the
                // failure marker, runs only for IDLE and ALLOW.
                return;
        }

        errorText.setVisibility(GONE);
        amountView.setFailed(false);
    }

    private void initViews()
    {
        ViewGroup.inflate(getContext(), R.layout.layout_send_zik_dialog_amount, this);


        cancelButton = findViewById(R.id.send_zik_amount_dialog_cancel_button);
        priceText = findViewById(R.id.send_zik_amount_dialog_price_value);
        progressBar = findViewById(R.id.send_zik_amount_dialog_progressbar);

        amountView = findViewById(R.id.send_zik_amount_dialog_amount);
        errorText = findViewById(R.id.send_zik_amount_dialog_error_text);
        feeText = findViewById(R.id.send_zik_amount_dialog_fee_value);
        totalText = findViewById(R.id.send_zik_amount_dialog_total_value);

        confirmButton = findViewById(R.id.send_zik_amount_dialog_confirm_button);

        amountView.setEditTextChangedListener(this::onAmountChanged);

        // price is still 0 here, so this shows "0.0" until bind replaces it.
        priceText.setText(String.valueOf(price));
        progressBar.setVisibility(GONE);
        feeText.setText(String.valueOf(1000));
        totalText.setText("");

        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);

        setState(SendZikAmountDialogState.IDLE);
    }

    private void onAmountChanged(Integer value)
    {
        // Example: 9999 gives IDLE with an empty total and leaves amount unchanged.
        if (value < 10000)
        {
            setState(SendZikAmountDialogState.IDLE);
            totalText.setText("");
        }
        else
        {
            // the total is the amount plus the fee of 1000
            boolean isValidAmount = value + 1000 <= price;
            boolean isValidMinimum = 1 <= value;

            amount = value;

            // Example: with price 50000, a value of 49000 gives a total of 50000 and ALLOW, with
            // total text "50,000"; a value of 49001 gives INVALID.
            setState(isValidAmount && isValidMinimum ? SendZikAmountDialogState.ALLOW : SendZikAmountDialogState.INVALID);
            totalText.setText(decimalFormat.format(value + 1000));
        }
    }

    public void bind(final Double cost, @NonNull final OnVoidListener confirmListener, @NonNull final OnVoidListener cancelListener)
    {
        this.price = cost;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;

        // Shows the raw double, so 50000.0 appears as "50000.0", unlike the grouped total.
        this.priceText.setText(String.valueOf(cost));
    }

    public int getAmount()
    {
        return amount;
    }

    public int getTotal()
    {
        // With no valid amount yet, amount is 0, so this returns 1000.
        return amount + 1000;
    }

    @Override public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // Each reshow starts clean. Clearing the field runs the amount watcher, whose parse of
        // empty text fails, so nothing is reported and the explicit IDLE state here applies.
        if (visibility == VISIBLE)
        {
            amountView.setEditTextTitle("");
            totalText.setText("");
            setState(SendZikAmountDialogState.IDLE);
            amountView.requestEditFocus();
        }
    }

    public void dismiss()
    {
        amountView.hideKeyboard();
        // Notifies the cancel listener before hiding. That listener must have come from bind.
        cancelListener.onCompleted();
        setVisibility(GONE);
    }
}
