/*
 * Handles the dismissal of a city selection dialog on the new-user form. After a pick, it stores
 * the chosen city's value and label and writes the label into the account field at
 * selectedFieldIndex. It then splits the city's option string into the label list that a code 10
 * field later offers, and rebuilds the field views.
 */
package app.ui.user.listeners;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;

import app.data.Survey;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class AddressDismissListener implements DialogInterface.OnDismissListener {

    public final NewUser.OptionListTask holder;
    public final SelectionDialog listDialog;

    public AddressDismissListener(NewUser.OptionListTask holder, SelectionDialog listDialog) {

        this.holder = holder;
        this.listDialog = listDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        int ind = listDialog.selectedIndex;
        // A negative index leaves all form state unchanged.
        if (ind>-1)
        {
            holder.outer.dropdown8Value = holder.outer.cities.get(ind).reviewer;
            holder.outer.dropdown8Text = holder.outer.cities.get(ind).reviewText;
            Survey field = holder.outer.accountFields.get(holder.outer.selectedFieldIndex);
            field.surveyId = holder.outer.dropdown8Text;
            holder.outer.accountFields.set(holder.outer.selectedFieldIndex, field);
            // Splits on the literal separator "[-]", so "A[-]B" gives the two labels A and B.
            holder.outer.optionLabels = new ArrayList<>(Arrays.asList(holder.outer.cities.get(ind).reviewDate.split("\\[-\\]")));
            NewUser.rebuildAccountFields(holder.outer);
        }

    }

}
