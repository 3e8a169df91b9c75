/*
 * A send view for entering an address. It forwards every edit of its text field, as the field's
 * whole current text, to an optional listener, and forwards button clicks to another optional
 * listener. Both listeners are read when the event happens, so they can be set or replaced after
 * construction, and a null one makes the event a no-op. The failure message starts hidden and
 * changes only through setFailed. getTitle returns the field's current text.
 */
package com.dramelor.ziktalk2.ui.wallet.send;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.nexus.callback.OnResultListener;
import com.dramelor.ziktalk2.nexus.callback.OnVoidListener;

public class SendZikAddressView extends ConstraintLayout
{
    private EditText editText;
    private View failureView;

    private OnVoidListener buttonListener;
    private OnResultListener<String> textChangedListener;

    public SendZikAddressView(final Context context, final AttributeSet attr)
    {
        super(context, attr);

        initViews();
    }

    private void onButtonClick(final View view)
    {
        if (buttonListener == null) return;

        buttonListener.onCompleted();
    }

    private void initViews()
    {
        // The layout must be inflated first, since each init step below looks up its views in it.
        ViewGroup.inflate(getContext(), R.layout.layout_send_zik_address, this);


        // EditText 초기화
        initEditText();

        // 버튼 초기화
        initButton();

        // 실패메시지뷰 초기화
        initFailureView();

    }

    private void initButton()
    {
        final Button button = findViewById(R.id.send_zik_address_button);
        button.setOnClickListener(this::onButtonClick);
    }

    private void initEditText()
    {
        this.editText = findViewById(R.id.send_zik_address_edittext);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2)
            {
                if (textChangedListener == null) return;

                // Fires on every change, including programmatic ones from setEditTextTitle, and
                // passes the whole text rather than the changed range.
                textChangedListener.onResult(editText.getText().toString());
            }

            @Override public void afterTextChanged(Editable editable) {}
        });
    }

    private void initFailureView()
    {
        this.failureView = findViewById(R.id.send_zik_address_failureview);

        // Hides the failure view so a new view never starts in the failed state.
        setFailed(false);
    }

    public void focusEditText()
    {
        editText.requestFocus();
    }

    public String getTitle()
    {
        String text = editText.getText().toString();
        return text;
    }

    public void setButtonListener(OnVoidListener listener)
    {
        this.buttonListener = listener;
        // 버튼리스너를 얘가 갖고있음
    }

    public void setEditTextChangedListener(OnResultListener<String> listener)
    {
        this.textChangedListener = listener;
    }

    public void setEditTextTitle(String str) {

        // Setting text here also notifies the text-changed listener through the watcher added in
        // initEditText.
        editText.setText(str);
    }

    public void setFailed(boolean failed)
    {
        failureView.setVisibility(failed ? VISIBLE : GONE);
    }
}
