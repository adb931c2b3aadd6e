/*
 * Keeps the profile list in step with typing: each change writes the whole current text into value
 * of the ProfileField at its index.
 */
package app.ui.user.listeners;

import android.text.Editable;

import app.data.ProfileField;

import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

public class ProfileFieldTextWatcher implements android.text.TextWatcher{

    public final UpdateProfile profile;
    public final int index;

    public ProfileFieldTextWatcher(UpdateProfile profile, int index) {
        this.profile = profile;
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, so typing "abc" stores "a", then "ab", then "abc". The before and
        // after callbacks are empty.
        ProfileField field = profile.items.get(index);
        field.value = s.toString();
        profile.items.set(index, field);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
