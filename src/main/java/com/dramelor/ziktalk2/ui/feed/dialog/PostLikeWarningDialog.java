/*
 * Warns the user before liking a post. showIfNeeded makes confirmListener the continuation in both
 * cases: it either runs directly, when the stored opt-out flag is set, or runs after the user
 * confirms. Ticking the checkbox and confirming saves that flag.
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

public class PostLikeWarningDialog extends BaseDialog {
    private final OnVoidListener confirmListener;
    private final OnVoidListener cancelListener;
    private CheckBox dontShowAgainBox;

    public PostLikeWarningDialog(Context context, OnVoidListener confirmListener, OnVoidListener cancelListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * Cancelling does not save the opt-out flag, even if the checkbox is ticked.
     */
    private void onCancelClicked(View view) {
        dismiss();
        if (cancelListener != null) cancelListener.onCompleted();
    }

    private void onConfirmClicked(View view) {
        // The flag is saved only on confirm with the box ticked. The dialog is dismissed before
        // confirmListener runs.
        if (dontShowAgainBox.isChecked()) {
            G.getPreferences().edit().putBoolean("DONT_SHOW_LIKE_WARNING_DIALOG", true).apply();
        }
        dismiss();
        if (confirmListener == null) return;
        confirmListener.onCompleted();
    }

    public static void showIfNeeded(Context context, OnVoidListener confirmListener, OnVoidListener cancelListener) {
        PostLikeWarningDialog dialog = new PostLikeWarningDialog(context, confirmListener, cancelListener);
        // The dialog is built before the flag is checked. In the opted-out branch it is never
        // shown, and confirmListener runs synchronously inside this call.
        boolean shouldNotShow = G.getPreferences().getBoolean("DONT_SHOW_LIKE_WARNING_DIALOG", false);
        if (shouldNotShow) {
            dialog.dismiss();
            if (confirmListener == null) return;
            confirmListener.onCompleted();
        } else {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post_like_warning);
        // The checkbox and both buttons are looked up by raw numeric ids.
        dontShowAgainBox = findViewById(2131296578);

        Button cancel = findViewById(2131296577);
        Button advance = findViewById(2131296575);

        cancel.setOnClickListener(this::onCancelClicked);
        advance.setOnClickListener(this::onConfirmClicked);
    }
}
