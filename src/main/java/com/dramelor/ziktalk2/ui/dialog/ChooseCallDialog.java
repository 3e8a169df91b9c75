/*
 * Asks a yes/no question about a call through three buttons. Positive reports true to
 * resultListener and negative reports false. Close dismisses the dialog without reporting
 * anything. When negativeEnabled is false, the negative button is disabled and its handler also
 * refuses to act.
 */
package com.dramelor.ziktalk2.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnResultListener;

public class ChooseCallDialog extends BaseDialog {
    private final OnResultListener<Boolean> resultListener;
    private final boolean negativeEnabled;

    public ChooseCallDialog(Context context, OnResultListener<Boolean> resultListener, boolean negativeEnabled) {
        super(context);
        this.resultListener = resultListener;
        this.negativeEnabled = negativeEnabled;
    }

    /**
     * Close never calls resultListener, so in that case the caller receives no result at all.
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The result is delivered before dismissal.
     */
    private void onPositiveClicked(View view) {
        resultListener.onResult(true);
        dismiss();
    }

    private void onNegativeClicked(View view) {
        // This repeats the setEnabled call in onCreate, so a disabled negative button can never
        // report false.
        if (!negativeEnabled) return;
        resultListener.onResult(false);
        dismiss();
    }

    public static ChooseCallDialog createAndShow(Context context, OnResultListener<Boolean> resultListener, boolean negativeEnabled) {
        ChooseCallDialog dialog = new ChooseCallDialog(context, resultListener, negativeEnabled);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_options_bottom_sheet_for_member);

        // The close button is looked up by a raw numeric id, while the other two use named R.id
        // constants.
        Button close = findViewById(2131296523);
        Button positive = findViewById(R.id.btnYes);
        Button negative = findViewById(R.id.btnNo);

        close.setOnClickListener(this::onCloseClicked);
        positive.setOnClickListener(this::onPositiveClicked);
        negative.setEnabled(negativeEnabled);
        negative.setOnClickListener(this::onNegativeClicked);
    }
}
