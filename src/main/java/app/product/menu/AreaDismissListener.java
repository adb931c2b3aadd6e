/*
 * Applies a pick from a SelectionDialog over the task's newAddress.regions: it keeps the region,
 * stores its optionText as districtParent and its optionValue as regionName, then writes
 * regionName into the form and redraws it.
 */
package app.product.menu;

import android.content.DialogInterface;

import app.data.Survey;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class AreaDismissListener implements DialogInterface.OnDismissListener {
    public final NewAddress.LoadOptionsTask holder;
    public final SelectionDialog dialog;

    @Override
    public void onDismiss(DialogInterface dialog2) {
        // The dialog's index must follow the order of regions; a negative index leaves everything
        // unchanged.
        if (dialog.selectedIndex > -1) {
            holder.newAddress.selectedRegion = holder.newAddress.regions.get(dialog.selectedIndex);
            holder.newAddress.districtParent = holder.newAddress.regions.get(dialog.selectedIndex).optionText;
            holder.newAddress.regionName = holder.newAddress.regions.get(dialog.selectedIndex).optionValue;
            // The slot written is the one recorded in newAddress.selectedIndex, not one held by
            // this listener.
            Survey s = holder.newAddress.formFields.get(holder.newAddress.selectedIndex);
            s.surveyId = holder.newAddress.regionName;
            holder.newAddress.formFields.set(holder.newAddress.selectedIndex, s);
            NewAddress.renderFormFields(holder.newAddress);
        }
    }

    public AreaDismissListener(NewAddress.LoadOptionsTask holder, SelectionDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }
}
