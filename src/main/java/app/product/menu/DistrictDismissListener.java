/*
 * Applies a city choice from a SelectionDialog to the NewAddress form once the dialog closes. The
 * chosen city's text and value go into cityKey and cityName, the name is written into the form
 * field at selectedIndex, the city's optionHint is split into stringOptions, and the form is
 * re-rendered.
 */
package app.product.menu;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;

import app.data.Survey;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class DistrictDismissListener implements DialogInterface.OnDismissListener {
    public final NewAddress.LoadOptionsTask holder;
    public final SelectionDialog dialog;

    @Override
    public void onDismiss(DialogInterface dialog2) {
        if (dialog.selectedIndex > -1) {
            holder.newAddress.cityKey = holder.newAddress.cities.get(dialog.selectedIndex).optionText;
            holder.newAddress.cityName = holder.newAddress.cities.get(dialog.selectedIndex).optionValue;
            Survey s = holder.newAddress.formFields.get(holder.newAddress.selectedIndex);
            s.surveyId = holder.newAddress.cityName;
            holder.newAddress.formFields.set(holder.newAddress.selectedIndex, s);
            // optionHint packs sub-options joined by the literal "[-]"; for example, "A[-]B[-]C"
            // becomes the list A, B, C.
            holder.newAddress.stringOptions = new ArrayList<>(Arrays.asList(holder.newAddress.cities.get(dialog.selectedIndex).optionHint.split("\\[-\\]")));
            NewAddress.renderFormFields(holder.newAddress);
        }
    }

    public DistrictDismissListener(NewAddress.LoadOptionsTask holder, SelectionDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }
}
