/*
 * Handles the dismissal of a region selection dialog on the new-user form. After a pick, it
 * records the chosen region object with its code and text and copies the text into the account
 * field at selectedFieldIndex. It then rebuilds the field views so the new value shows.
 */
package app.ui.user.listeners;

import android.content.DialogInterface;

import app.data.Survey;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class DistrictDismissListener implements DialogInterface.OnDismissListener {

    public final NewUser.OptionListTask holder;
    public final SelectionDialog listDialog;

    public DistrictDismissListener(NewUser.OptionListTask holder, SelectionDialog listDialog) {
        this.holder = holder;
        this.listDialog = listDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        int ind = listDialog.selectedIndex;
        // A negative index leaves the form unchanged.
        if (ind>-1)
        {
            holder.outer.selectedRegion = holder.outer.regions.get(ind);
            holder.outer.regionCode = holder.outer.regions.get(ind).slotName;
            holder.outer.regionText = holder.outer.regions.get(ind).slotValue;
            Survey field = holder.outer.accountFields.get(holder.outer.selectedFieldIndex);
            field.surveyId = holder.outer.regionText;
            holder.outer.accountFields.set(holder.outer.selectedFieldIndex, field);
            // The rebuild comes after the list update, so the redrawn fields read the stored text.
            NewUser.rebuildAccountFields(holder.outer);
        }
    }

}
