/*
 * Copies a FormattedEditText's text into the surveyId of the Survey at index in screen.formFields
 * whenever the field loses focus.
 */
package app.product.menu;

import android.view.View;

import me.dkzwm.widget.fet.FormattedEditText;

import app.data.Survey;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class FormattedFieldFocusListener implements View.OnFocusChangeListener {
    public final NewAddress screen;
    public final int index;
    public final FormattedEditText field;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Writing only on blur means text typed while the field still has focus is not yet in
        // formFields.
        if (!hasFocus) {
            Survey s = screen.formFields.get(index);
            s.surveyId = field.getText().toString();
            screen.formFields.set(index, s);
        }
    }

    public FormattedFieldFocusListener(NewAddress screen, int index, FormattedEditText field) {
        this.screen = screen;
        this.index = index;
        this.field = field;
    }
}
