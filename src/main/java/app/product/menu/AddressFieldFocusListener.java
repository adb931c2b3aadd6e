/*
 * Writes an EditText's text back into the NewAddress form model when the field loses focus,
 * storing it as the surveyId of the Survey at a fixed index in formFields.
 */
package app.product.menu;

import android.view.View;
import android.widget.EditText;

import app.data.Survey;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class AddressFieldFocusListener implements View.OnFocusChangeListener {
    public final NewAddress screen;
    public final int index;
    public final EditText field;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus triggers the write, so text still being typed reaches formFields once
        // the user moves away.
        if (!hasFocus) {
            Survey s = screen.formFields.get(index);
            s.surveyId = field.getText().toString();
            screen.formFields.set(index, s);
        }
    }

    public AddressFieldFocusListener(NewAddress screen, int index, EditText field) {
        this.screen = screen;
        this.index = index;
        this.field = field;
    }
}
