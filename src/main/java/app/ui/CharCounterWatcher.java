/*
 * Shows the live length of an edited text in a counter TextView, as the number followed by "字",
 * refreshed on every change. afterTextChanged and beforeTextChanged do nothing, and the variant
 * value selects branches that behave identically.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class CharCounterWatcher implements TextWatcher {
    public final int variant;
    public final TextView counter;

    public CharCounterWatcher(TextView textView, int i) {
        this.variant = i;
        this.counter = textView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.variant) {
            case 0:
                // 空实现
                return;
            default:
                // 空实现
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (this.variant) {
            case 0:
                // 空实现
                return;
            default:
                // 空实现
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (this.variant) {
            case 0:
                TextView textView = this.counter;
                // length() counts UTF-16 units, so "hello" gives "5字" and each Chinese character
                // counts as one, while a character outside the basic plane, such as many emoji,
                // counts as two.
                String str = charSequence.length() + "字";
                textView.setText(str);
                return;
            default:
                TextView textView2 = this.counter;
                String str2 = charSequence.length() + "字";
                textView2.setText(str2);
                return;
        }
    }
}
