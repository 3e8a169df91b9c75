/*
 * A progress panel for a send operation. Each show method leaves exactly one of five sections
 * visible: initial, progress, retry, success or error. Six buttons are routed to four optional
 * listeners set together through setListeners. Progress is given as a fraction and mapped onto the
 * bar's 0 to 100 range. The bar restarts at 0 each time the panel is made visible through
 * setVisibility.
 */
package com.dramelor.ziktalk2.ui.wallet.send;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;

public class SendZikProgressDialogView extends ConstraintLayout
{
    private ProgressBar progressBar;

    private View retryView;
    private View successView;
    private View initialView;
    private View progressView;
    private View errorView;

    /**
     * Any of these may be null. Every click handler checks its listener before calling it, and
     * dismiss checks dismissListener.
     */
    private OnVoidListener positiveListener;
    private OnVoidListener retryListener;
    private OnVoidListener cancelListener;
    private OnVoidListener dismissListener;

    public SendZikProgressDialogView(final Context context, final AttributeSet attr)
    {
        super(context, attr);

        initViews();
    }

    private void onDismissClick(final View view)
    {
        dismiss();
    }



    private void onPositiveClick(final View view)
    {
        // Runs the positive listener before dismissing. With no positive listener the click does
        // nothing at all, not even dismiss.
        if (positiveListener == null) return;

        positiveListener.onCompleted();

        dismiss();
    }

    private void onRetryClick(final View view)
    {
        // Does not dismiss or change the visible section.
        if (retryListener == null) return;

        retryListener.onCompleted();
    }

    private void onCancelClick(final View view)
    {
        // Unlike the done and error buttons, cancel does not dismiss; only the cancel listener
        // reacts.
        if (cancelListener == null) return;

        cancelListener.onCompleted();
    }

    private void initViews()
    {
        ViewGroup.inflate(getContext(), R.layout.layout_send_zik_dialog_progress, this);

        progressBar = findViewById(R.id.send_zik_progress_dialog_progressbar);

        initialView = findViewById(R.id.send_zik_initial_buttons_view);
        progressView = findViewById(R.id.send_zik_view);
        retryView = findViewById(R.id.send_zik_retry_buttons_view);
        successView = findViewById(R.id.send_zik_done_buttons_view);
        errorView = findViewById(R.id.send_zik_error_buttons_view);
        final Button confirmButton = findViewById(R.id.send_zik_confirm_code_button);
        final Button doneButton = findViewById(R.id.send_zik_dialog_done_button);
        final Button retryButton = findViewById(R.id.progress_dialog_retry_button);
        final Button errorButton = findViewById(R.id.progress_dialog_error_button);
        final Button cancelButton = findViewById(R.id.progress_dialog_cancel_button);
        final Button successButton = findViewById(R.id.progress_dialog_positive_button);

        // Confirm, done and error end in dismiss even with no listeners set, while success, retry
        // and cancel depend on their listeners.
        confirmButton.setOnClickListener(this::onConfirmClick);
        doneButton.setOnClickListener(this::onCloseClick);
        errorButton.setOnClickListener(this::onDismissClick);
        successButton.setOnClickListener(this::onPositiveClick);
        retryButton.setOnClickListener(this::onRetryClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(final View view)
    {

        // Dismisses first, the reverse of onPositiveClick. The dismiss listener therefore runs
        // before the positive one, and dismiss happens even with no positive listener.
        dismiss();

        if (positiveListener == null) return;
        positiveListener.onCompleted();
    }

    private void onCloseClick(final View view)
    {

        dismiss();
    }

    public void setListeners(OnVoidListener positiveListener, OnVoidListener retryListener, OnVoidListener cancelListener, OnVoidListener dismissListener)
    {
        // Passing null for one listener disables only that action.
        this.positiveListener = positiveListener;
        this.retryListener = retryListener;
        this.cancelListener = cancelListener;
        this.dismissListener = dismissListener;
    }

    public void showSuccess()
    {
        initialView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        successView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void showRetry()
    {
        initialView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
        successView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void showInitial()
    {
        initialView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        successView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void showError()
    {
        initialView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        successView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    @SuppressLint("DefaultLocale")
    public void showProgress(int progress)
    {
        // Only switches sections; the bar value is set separately through setProgress.
        initialView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
        successView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void setProgress(float progress)
    {
        // Example: 0.456 becomes 45 (truncated, not rounded), -0.2 is clamped to 0 and 1.5 to 100.
        int target = (int) (progress * 100F);

        if (target < 0) target = 0;
        else if (100 < target) target = 100;

        progressBar.setProgress(target);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // Restarts the bar only on becoming visible; hiding leaves the value as it was.
        if (visibility == VISIBLE)
        {
            progressBar.setProgress(0);
        }
    }

    public void dismiss()
    {
        // Hides through the overridden setVisibility, then notifies dismissListener on every call,
        // even if the panel was already hidden.
        setVisibility(GONE);

        if (dismissListener == null) return;
        dismissListener.onCompleted();
    }
}
