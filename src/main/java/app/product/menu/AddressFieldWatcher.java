/*
 * Mirrors each text change of an address form field into screen.formFields, replacing the surveyId
 * of the Survey at index with the full current text on every change. Unlike the focus listeners,
 * which write once on blur, this keeps the model current while the user types.
 */
package app.product.menu;

import android.text.Editable;
import android.text.TextWatcher;

import app.data.Survey;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class AddressFieldWatcher implements TextWatcher {
    public final NewAddress screen;
    public final int index;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Survey fs = screen.formFields.get(index);
        fs.surveyId = s.toString();
        screen.formFields.set(index, fs);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public AddressFieldWatcher(NewAddress screen, int index) {
        this.screen = screen;
        this.index = index;
    }
}
