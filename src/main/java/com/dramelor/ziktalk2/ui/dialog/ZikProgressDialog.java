/*
 * Shows a message, a horizontal progress bar and a percentage label. The setters may run before
 * onCreate has inflated the layout. While progressBar is still null, they store their values in
 * pending fields, and onCreate replays those values once the views exist. After that, every update
 * goes straight to the bar and refreshes the label.
 */
package com.dramelor.ziktalk2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramelor.ziktalk2.R;

import java.text.NumberFormat;

public class ZikProgressDialog extends BaseDialog {
    private final String message;
    private final NumberFormat percentFormat;

    private ProgressBar progressBar;
    private TextView percentView;

    /**
     * These fields hold values set before the views existed. The increment fields accumulate
     * across calls, while pendingProgress and pendingMax keep only the last value.
     */
    private int pendingProgress;
    private int pendingProgressIncrement;
    private int pendingSecondaryIncrement;
    private int pendingMax;

    private boolean started;

    public ZikProgressDialog(Context context, String message, int max) {
        super(context);

        this.message = message;
        pendingMax = max;

        // The percent format multiplies by 100 and rounds to whole percents, using the default
        // locale.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Reads progress and max back from the bar, so the label reflects any clamping the bar has
     * applied. For example, progress 1 with max 3 gives 0.333…, which is shown as "33%".
     */
    private void updatePercent() {
        int progress = progressBar.getProgress();
        int max = progressBar.getMax();
        double percent = (double) progress / max;
        percentView.setText(percentFormat.format(percent));
    }

    public static ZikProgressDialog createAndShow(Context context, String message, int max) {
        ZikProgressDialog dialog = new ZikProgressDialog(context, message, max);
        dialog.show();
        return dialog;
    }

    public void incrementProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            updatePercent();
        } else {
            // Two early calls of 5 and 10 are replayed as a single increment of 15.
            pendingProgressIncrement += diff;
        }
    }

    public void incrementSecondaryProgress(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            updatePercent();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updatePercent();
        } else {
            pendingMax = max;
        }
    }

    public void setProgress(int progress) {
        // Keyed on progressBar, like the setters above.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            updatePercent();
        } else {
            pendingProgress = progress;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_horizontal_progress);

        TextView view = findViewById(R.id.dialog_progress_message);
        progressBar = findViewById(R.id.dialog_progress_progress);
        percentView = findViewById(R.id.dialog_progress_percent);

        view.setText(message);

        // Apply values that were set before the views existed.
        if (pendingMax > 0) setMax(pendingMax);
        if (pendingProgress > 0) setProgress(pendingProgress);
        if (pendingProgressIncrement > 0) incrementProgress(pendingProgressIncrement);
        if (pendingSecondaryIncrement > 0) incrementSecondaryProgress(pendingSecondaryIncrement);
        view.setText(message);
        // Determinate mode is needed for the bar to show its numeric progress.
        progressBar.setIndeterminate(false);
        updatePercent();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }
}
