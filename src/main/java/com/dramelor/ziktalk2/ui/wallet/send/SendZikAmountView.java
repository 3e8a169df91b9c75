/*
 * An amount entry field that attaches a NumberTextWatcher to its text field, shows or hides a
 * failure marker, hides the keyboard and takes focus. setEditTextChangedListener hands the
 * listener straight to that watcher, so values arrive only after each reformatting pass.
 */
package com.dramelor.ziktalk2.ui.wallet.send;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnResultListener;

public class SendZikAmountView extends ConstraintLayout
{
    private EditText editText;
    private View failureView;

    private OnResultListener<Integer> resultListener;

    private  NumberTextWatcher numberWatcher;

    public SendZikAmountView(final Context context, final AttributeSet attr)
    {
        super(context, attr);

        initViews();
    }

    private void initViews()
    {
        ViewGroup.inflate(getContext(), R.layout.layout_send_zik_dialog_amount_edit, this);

        initEditText();
        initFailureView();
    }

    private void initEditText()
    {
        this.editText = findViewById(R.id.send_zik_amount_dialog_edittext);
        // The watcher is created during construction, so setEditTextChangedListener always finds
        // it in place.
        numberWatcher = new NumberTextWatcher(editText);

        editText.addTextChangedListener(numberWatcher);
    }

    private void initFailureView()
    {
        this.failureView =  findViewById(R.id.send_zik_amount_dialog_failureView);

        setFailed(false);
    }

    public void setEditTextChangedListener(OnResultListener<Integer> listener)
    {
        this.resultListener= listener;
        numberWatcher.setResultListener(this.resultListener);
    }

    public void setEditTextTitle(String str)
    {
        // Text set here also goes through the watcher. It is reformatted and may be reported to
        // the listener; empty text fails to parse and is not reported.
        editText.setText(str);
    }

    public void setFailed(boolean failed)
    {
        failureView.setVisibility(failed ? VISIBLE : GONE);
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the keyboard for the window holding this field is the
        // one hidden.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void requestEditFocus()
    {
        editText.requestFocus();
    }
}
