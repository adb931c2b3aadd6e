// stand-in for library FormattedEditText (me.dkzwm.widget.fet:core 0.2.0), not served
package me.dkzwm.widget.fet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text that lays what is typed into its mask: each mark character of the format style takes one typed character. */
public class FormattedEditText extends AppCompatEditText {
    private String mMark = "#";
    private String mFormatStyle;
    private boolean mFormatting;

    public FormattedEditText(Context context) {
        this(context, null);
    }

    public FormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting || mFormatStyle == null || mFormatStyle.isEmpty()) return;
                String formatted = format(getRealText());
                if (formatted.contentEquals(s)) return;
                mFormatting = true;
                s.replace(0, s.length(), formatted);
                mFormatting = false;
            }
        });
    }

    public void setMark(String mark) {
        mMark = mark;
    }

    public void setFormatStyle(String style) {
        mFormatStyle = style;
        if (getText() != null) setText(getText().toString());
    }

    /** The typed characters without the mask's own. */
    public String getRealText() {
        String text = getText() == null ? "" : getText().toString();
        if (mFormatStyle == null) return text;
        StringBuilder real = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            boolean mark = i >= mFormatStyle.length() || mFormatStyle.startsWith(mMark, i);
            if (mark || text.charAt(i) != mFormatStyle.charAt(i)) real.append(text.charAt(i));
        }
        return real.toString();
    }

    private String format(String real) {
        StringBuilder out = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mFormatStyle.length() && r < real.length(); i++) {
            if (mFormatStyle.startsWith(mMark, i)) out.append(real.charAt(r++));
            else out.append(mFormatStyle.charAt(i));
        }
        return out.toString();
    }
}
