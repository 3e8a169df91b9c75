/*
 * Asks the user to confirm adding a friend. The cancel button, the close button and the back key
 * each run cancelListener if it is present, then close the dialog. Confirm runs confirmListener
 * and then dismisses. Both listeners may be null.
 */
package com.dramelor.ziktalk2.ui.feed.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;
import com.dramelor.ziktalk2.ui.dialog.BaseDialog;

public class AddFriendDialog extends BaseDialog {
    private final OnVoidListener confirmListener;
    private final OnVoidListener cancelListener;

    public AddFriendDialog(Context context, OnVoidListener confirmListener, OnVoidListener cancelListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    private void onCancelButtonClicked(View view) {
        if (cancelListener != null) cancelListener.onCompleted();
        dismiss();
    }

    private void onCloseButtonClicked(View view) {
        if (cancelListener != null) cancelListener.onCompleted();
        dismiss();
    }

    private void onConfirmClicked(View view) {
        // With no confirmListener, the click returns before dismiss(), so the dialog stays open.
        if (confirmListener == null) return;
        confirmListener.onCompleted();
        dismiss();
    }

    public static AddFriendDialog createAndShow(Context context, OnVoidListener confirmListener, OnVoidListener cancelListener) {
        AddFriendDialog dialog = new AddFriendDialog(context, confirmListener, cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The back key counts as a cancel. It is reported before the default handling closes the
        // dialog.
        if (cancelListener != null) cancelListener.onCompleted();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_friend);

        // All three buttons are looked up by raw numeric ids.
        Button btnCancel = findViewById(2131296496);
        Button btnClose = findViewById(2131296497);
        Button btnConfirm = findViewById(2131296495);

        btnCancel.setOnClickListener(this::onCancelButtonClicked);
        btnClose.setOnClickListener(this::onCloseButtonClicked);
        btnConfirm.setOnClickListener(this::onConfirmClicked);
    }
}
