/*
 * Handles a tap on one address form field by branching on the field's endDate code, with all state
 * kept on the shared NewAddress screen. Code "7" clears every dependent selection and opens a
 * SelectionDialog over screen.countries; code "10" opens one over the already loaded
 * stringOptions. Codes "27" and "8" instead set requestType, show the loading dialog and start a
 * LoadOptionsTask. A pick writes its value into the surveyId of formFields at
 * screen.selectedIndex, then NewAddress.renderFormFields redraws the form.
 */
package app.product.menu;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.Survey;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class AddressFieldClickListener implements View.OnClickListener {
    public final NewAddress screen;
    public final TextView view;
    public final int index;
    public final Survey field;

    @Override
    public void onClick(View v) {
        // Set before any branch, because the dismiss callbacks below read screen.selectedIndex
        // later to find which form slot to update.
        screen.selectedIndex = index;
        if (field.endDate.contentEquals("7")) {
            // Asterisks are stripped to get the dialog title, so a title of "City*" becomes
            // "City".
            screen.selectedOption = field.surveyTitle.replaceAll("\\*", "");
            screen.requestType = 0;
            // This branch clears cityKey as well, while the "27" branch keeps it and the "8"
            // branch clears only stringOptions and districtName.
            screen.cityKey = "";
            screen.districtParent = "";
            screen.regionName = "";
            screen.stringOptions = new ArrayList<>();
            screen.districtName = "";
            screen.cityName = "";
            ArrayList<String> list = new ArrayList<>();
            // Labels are built in the same order as screen.countries, so the dialog's
            // selectedIndex maps straight back to that list.
            for (int i = 0; i < screen.countries.size(); i++) {
                list.add(screen.countries.get(i).optionValue);
            }
            SelectionDialog selectionDialog = new SelectionDialog(screen.activity, list, screen.selectedOption, 0);
            selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a non-negative index counts as a pick; any other value leaves the form
                    // unchanged.
                    if (selectionDialog.selectedIndex > -1) {
                        screen.selectedCountry = screen.countries.get(selectionDialog.selectedIndex);
                        // The slot comes from screen.selectedIndex at dismiss time, not from the
                        // index captured by this listener.
                        Survey s = screen.formFields.get(screen.selectedIndex);
                        s.surveyId = screen.selectedCountry.optionValue;
                        screen.formFields.set(screen.selectedIndex, s);
                        NewAddress.renderFormFields(screen);
                    }
                }
            });
            selectionDialog.show();
        } else if (field.endDate.contentEquals("27") && screen.selectedCountry != null) {
            screen.selectedOption = field.surveyTitle.replaceAll("\\*", "");
            screen.requestType = 3;
            screen.districtParent = "";
            screen.regionName = "";
            screen.stringOptions = new ArrayList<>();
            screen.districtName = "";
            screen.cityName = "";
            // The loading dialog is shown before the task starts; the task is an inner instance
            // bound to this screen.
            screen.loadingDialog.show();
            screen.new LoadOptionsTask().execute();
        } else if (field.endDate.contentEquals("8") && screen.selectedCountry != null) {
            screen.selectedOption = field.surveyTitle.replaceAll("\\*", "");
            screen.requestType = 1;
            screen.stringOptions = new ArrayList<>();
            screen.districtName = "";
            screen.loadingDialog.show();
            screen.new LoadOptionsTask().execute();
        } else if (field.endDate.contentEquals("10") && !screen.cityKey.contentEquals("") && screen.stringOptions.size() > 0) {
            screen.selectedOption = field.surveyTitle.replaceAll("\\*", "");
            screen.requestType = 2;
            // The dialog uses stringOptions itself, so the chosen index reads the district name
            // from that same list.
            SelectionDialog selectionDialog = new SelectionDialog(screen.activity, screen.stringOptions, screen.selectedOption, 0);
            selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (selectionDialog.selectedIndex > -1) {
                        screen.districtName = screen.stringOptions.get(selectionDialog.selectedIndex);
                        Survey s = screen.formFields.get(screen.selectedIndex);
                        s.surveyId = screen.districtName;
                        screen.formFields.set(screen.selectedIndex, s);
                        NewAddress.renderFormFields(screen);
                    }
                }
            });
            selectionDialog.show();
        }
    }

    public AddressFieldClickListener(NewAddress screen, TextView view, int index, Survey field) {
        this.screen = screen;
        this.view = view;
        this.index = index;
        this.field = field;
    }
}
