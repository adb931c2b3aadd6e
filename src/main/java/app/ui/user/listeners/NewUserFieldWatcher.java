/*
 * Mirrors a text input into the new-user form: on every change, it copies the whole current text
 * into surveyId of the account field at its index.
 */
package app.ui.user.listeners;

import android.text.Editable;

import app.data.Survey;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class NewUserFieldWatcher implements android.text.TextWatcher{

    public final NewUser user;
    public final int index;

    public NewUserFieldWatcher(NewUser user, int index) {
        this.user = user;
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The element is read, changed and set back at the same index. beforeTextChanged and
        // afterTextChanged do nothing.
        Survey field = user.accountFields.get(index);
        field.surveyId = s.toString();
        user.accountFields.set(index, field);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
