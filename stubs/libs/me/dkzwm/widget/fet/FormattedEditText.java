// stand-in for library FormattedEditText (me.dkzwm.widget.fet), not served: an EditText that lays what is typed
// into its format style, the mark standing for one typed character ("(###) ###" + "5321" -> "(532) 1").
package me.dkzwm.widget.fet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormattedEditText extends EditText {
    private String mark = "#";
    private String formatStyle = "";
    private boolean formatting;

    public FormattedEditText(Context context) {
        super(context);
        init();
    }

    public FormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || formatStyle == null || formatStyle.isEmpty()) return;
                String formatted = format(s.toString());
                if (!formatted.contentEquals(s)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setFormatStyle(String formatStyle) {
        this.formatStyle = formatStyle;
        setText(getText());
    }

    // The typed characters are those that are not the style's own placeholders at their place.
    String format(String text) {
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean fixed = i < formatStyle.length() && formatStyle.charAt(i) == c && !mark.equals(String.valueOf(c));
            if (!fixed) typed.append(c);
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < formatStyle.length() && next < typed.length(); i++) {
            if (mark.equals(String.valueOf(formatStyle.charAt(i)))) out.append(typed.charAt(next++));
            else out.append(formatStyle.charAt(i));
        }
        return out.toString();
    }
}
