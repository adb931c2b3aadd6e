/*
 * Opens a selection dialog for one option-based profile field and, when it closes with a pick,
 * writes the chosen option into the UpdateProfile items and rebuilds the form.
 */
package app.ui.user.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.data.ProfileField;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

public class ProfileFieldClickListener implements View.OnClickListener {

    public final UpdateProfile profile;
    public final TextView textView;
    public final int index;
    public final ProfileField field;

    public ProfileFieldClickListener(UpdateProfile profile, TextView textView, int index, ProfileField field) {
        this.profile = profile;
        this.textView = textView;
        this.index = index;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        // Kept on the shared profile, so the dismiss callback updates whichever item index is
        // current when the dialog closes.
        profile.selectedIndex = index;
        // Asterisks are removed for the title, so "City*" becomes "City".
        profile.pickerTitle = field.label.replaceAll("\\*", "");
        final SelectionDialog dialog = new SelectionDialog(profile.activity, field.options, profile.pickerTitle, 0);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                int ind = dialog.selectedIndex;
                // Only a non-negative selection updates the item; otherwise the items and form
                // stay unchanged.
                if (ind>-1)
                {
                    String text = field.options.get(ind);
                    ProfileField item = profile.items.get(profile.selectedIndex);
                    item.value = text;
                    profile.items.set(profile.selectedIndex, item);
                    // Redraws the form from the updated items list.
                    UpdateProfile.buildFormFields(profile);
                }
            }
        });
        dialog.show();
    }

}
