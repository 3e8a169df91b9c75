/*
 * Keeps an amount field formatted with grouping separators while the user types, and reports the
 * parsed value as an int. onTextChanged records whether the text holds a decimal separator.
 * afterTextChanged then detaches itself, strips grouping separators, parses, rewrites the text in
 * integer or decimal form, moves the cursor by the change in length, reports the value and
 * re-attaches.
 */
package com.dramelor.ziktalk2.ui.wallet.send;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dramelor.ziktalk2.nexus.callback.OnResultListener;

import java.text.DecimalFormat;
import java.text.ParseException;

class NumberTextWatcher implements TextWatcher {

        private final DecimalFormat decimalFormat;
        private final DecimalFormat integerFormat;
        private final EditText editText;
        private boolean decimalMode;
        private OnResultListener<Integer> resultListener;

        public NumberTextWatcher(EditText editText)
        {
            // Allows up to six fraction digits. The separator is always shown, so while "12." is
            // being typed the trailing separator is kept.
            decimalFormat = new DecimalFormat("#,###.######");
            decimalFormat.setDecimalSeparatorAlwaysShown(true);

            integerFormat = new DecimalFormat("#,###");

            this.editText = editText;
            decimalMode = false;
        }

        public void setResultListener(OnResultListener<Integer> resultListener)
        {
            this.resultListener = resultListener;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Runs before afterTextChanged for the same edit and picks which of the two formats
            // afterTextChanged applies.
            decimalMode = s.toString().contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Detached while rewriting, because setText would otherwise re-enter this method. It
            // is re-attached at the end even when parsing fails.
            editText.removeTextChangedListener(this);

            try
            {
                int inilen, endlen;
                inilen = editText.getText().length();

                // Uses the default locale's symbols. Example: where ',' groups digits, "1,234.5"
                // becomes "1234.5".
                String v = s.toString().replace(String.valueOf(decimalFormat
                        .getDecimalFormatSymbols().getGroupingSeparator()), "");

                // Empty or non-numeric text throws a ParseException that is swallowed below. The
                // text is then left as typed and nothing is reported.
                Number n = decimalFormat.parse(v);
                int cp = editText.getSelectionStart();

                if (decimalMode)
                {
                    // Keep as many fraction digits as were typed, so zeros such as "1.0" survive.
                    int i = v.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) + 1, frac = 0;
                    while (i + frac < v.length() && Character.isDigit(v.charAt(i + frac))) frac++;
                    // Example: "1.12345678" counts 8 fraction digits, capped at 6, so the minimum
                    // becomes 6.
                    decimalFormat.setMinimumFractionDigits(Math.min(frac, decimalFormat.getMaximumFractionDigits()));
                    editText.setText(decimalFormat.format(n));
                }
                else
                {
                    editText.setText(integerFormat.format(n));
                }

                endlen = editText.getText().length();
                // Example: typing the fourth digit of "1234" with the cursor at 4 gives "1,234";
                // the length goes from 4 to 5, so the cursor moves to 5.
                int sel = (cp + (endlen - inilen));

                if (sel > 0 && sel <= editText.getText().length())
                {
                    editText.setSelection(sel);
                }
                else
                {
                    // fall back to just before the last character
                    editText.setSelection(editText.getText().length() - 1);
                }

                if (resultListener != null && n != null)
                {
                    // Only the integer part is reported, so "12.9" reports 12.
                    resultListener.onResult(n.intValue());
                }
            }
            catch (NumberFormatException ignored) {}
            catch (ParseException ignored) {}

            editText.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

    }
