/*
 * Copies an input's text into the value of the ProfileField at its index in profile.items when the
 * input loses focus.
 */
package app.ui.user.listeners;

import android.view.View;
import android.widget.EditText;

import app.data.ProfileField;

import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

public class ProfileEditFocusListener implements View.OnFocusChangeListener {

    public final UpdateProfile profile;
    public final int index;
    public final EditText editText;

    public ProfileEditFocusListener(UpdateProfile profile, int index, EditText editText) {
        this.profile = profile;
        this.index = index;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus is ignored. The element is read, changed and set back at the same index.
        if (!hasFocus)
        {
            ProfileField field = profile.items.get(index);
            field.value = editText.getText().toString();
            profile.items.set(index, field);
        }
    }

}
