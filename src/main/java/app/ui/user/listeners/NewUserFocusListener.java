/*
 * Saves a formatted input's text into surveyId of the new-user account field at its index when the
 * input loses focus.
 */
package app.ui.user.listeners;

import android.view.View;

import me.dkzwm.widget.fet.FormattedEditText;

import app.data.Survey;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class NewUserFocusListener implements View.OnFocusChangeListener {

    public final NewUser user;
    public final int index;
    public final FormattedEditText editText;

    public NewUserFocusListener(NewUser user, int index, FormattedEditText editText) {
        this.user = user;
        this.index = index;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus changes nothing. Only leaving the input commits its text, so text typed
        // but never left is not saved here.
        if (!hasFocus)
        {
            Survey field = user.accountFields.get(index);
            field.surveyId = editText.getText().toString();
            user.accountFields.set(index, field);
        }
    }

}
