/*
 * Asks the user to confirm unfollowing a friend. The cancel button, the close button and the back
 * key each run cancelListener if it is present, then close the dialog. Confirm dismisses first and
 * then runs confirmListener, so the dialog closes even when that listener is null.
 */
package com.dramelor.ziktalk2.ui.feed.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;
import com.dramelor.ziktalk2.ui.dialog.BaseDialog;

public class UnFollowDialog extends BaseDialog {
    private final OnVoidListener confirmListener;
    private final OnVoidListener cancelListener;

    public UnFollowDialog(Context context, OnVoidListener confirmListener, OnVoidListener cancelListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * Cancel and close take the same path, so callers cannot tell them apart.
     */
    private void onCancelClicked(View view) {
        if (cancelListener != null) cancelListener.onCompleted();
        dismiss();
    }

    private void onCloseClicked(View view) {
        if (cancelListener != null) cancelListener.onCompleted();
        dismiss();
    }

    private void onConfirmClicked(View view) {
        // Because dismiss() comes first, a missing confirmListener still closes the dialog.
        dismiss();
        if (confirmListener == null) return;
        confirmListener.onCompleted();
    }

    public static UnFollowDialog createAndShow(Context context, OnVoidListener confirmListener, OnVoidListener cancelListener) {
        UnFollowDialog dialog = new UnFollowDialog(context, confirmListener, cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported before the default back handling closes the dialog.
        if (cancelListener != null) cancelListener.onCompleted();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unfollow_friend);

        // All three buttons are looked up by raw numeric ids.
        Button btnCancel = findViewById(2131296589);
        Button btnClose = findViewById(2131296590);
        Button btnConfirm = findViewById(2131296588);

        btnCancel.setOnClickListener(this::onCancelClicked);
        btnClose.setOnClickListener(this::onCloseClicked);
        btnConfirm.setOnClickListener(this::onConfirmClicked);
    }
}
