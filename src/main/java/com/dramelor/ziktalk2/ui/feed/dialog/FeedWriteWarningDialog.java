/*
 * Warns the user before writing a feed post, unless the user has opted out. showIfNeeded reads the
 * opt-out flag from the app preferences. The close button writes that flag when the checkbox is
 * ticked.
 */
package com.dramelor.ziktalk2.ui.feed.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;
import com.dramelor.ziktalk2.ui.dialog.BaseDialog;

public class FeedWriteWarningDialog extends BaseDialog {
    private final OnVoidListener confirmListener;
    private CheckBox dontShowAgainBox;

    public FeedWriteWarningDialog(Context context, OnVoidListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    /**
     * Confirming ignores the checkbox, so the opt-out is saved only when the user leaves through
     * close.
     */
    private void onConfirmClicked(View view) {
        dismiss();
        if (confirmListener != null) confirmListener.onCompleted();
    }

    private void onCloseClicked(View view) {
        if (dontShowAgainBox.isChecked()) {
            // apply() writes the flag asynchronously. After that, showIfNeeded returns immediately
            // without showing the dialog.
            G.getPreferences().edit().putBoolean("DONT_SHOW_SELECTED_FEED_WRITE_WARNING_DIALOG", true).apply();
        }
        dismiss();
    }

    public static void showIfNeeded(Context context, OnVoidListener afterConfirmListener) {
        // When the user has opted out, no dialog appears and afterConfirmListener is not called
        // either.
        boolean shouldNotShow = G.getPreferences().getBoolean("DONT_SHOW_SELECTED_FEED_WRITE_WARNING_DIALOG", false);
        if (shouldNotShow) return;
        FeedWriteWarningDialog dialog = new FeedWriteWarningDialog(context, afterConfirmListener);
        dialog.show();
    }

    /**
     * This empty override stops the back key from closing the dialog, so only the two buttons can
     * dismiss it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feed_write_warning);
        dontShowAgainBox = findViewById(2131296559);

        Button advance = findViewById(2131296558);
        Button close = findViewById(2131296556);

        advance.setOnClickListener(this::onConfirmClicked);
        close.setOnClickListener(this::onCloseClicked);
    }
}
