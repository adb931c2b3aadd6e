/*
 * Dispatches on the clicked field's endDate code. Codes 7, 10 and 6 open a SelectionDialog over a
 * list already in memory. On a pick, they store the choice, write it into the field at
 * selectedFieldIndex and rebuild the form. Codes 27 and 8 set a loadMode, show the loading dialog
 * and start an OptionListTask. Code 5 opens a date picker. Codes 27 and 8 do nothing until a
 * country is chosen. Code 10 does nothing until dropdown8Value and optionLabels are both filled.
 */
package app.ui.user.listeners;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.Survey;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class NewUserFieldClickListener implements View.OnClickListener{

    public final NewUser user;
    public final TextView textView;
    public final int index;
    public final Survey field;

    public NewUserFieldClickListener(NewUser user, TextView textView, int index, Survey field) {
        this.user = user;
        this.textView = textView;
        this.index = index;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        // This is recorded first so that every dismiss handler, here and in AddressDismissListener
        // and DistrictDismissListener, writes back to the clicked field.
        user.selectedFieldIndex = index;
        if (field.endDate.contentEquals("7")) {  // pick from the preloaded country list
            // Strips every asterisk from the title, so "Country*" becomes "Country", and passes
            // the result to the dialog.
            user.passwordLabel = field.surveyTitle.replaceAll("\\*", "");
            user.loadMode = 0;
            // Picking a country again clears all dependent choices, so no region, option labels or
            // later dropdown text from a previous country remain.
            user.dropdown8Value = "";
            user.regionCode = "";
            user.regionText = "";
            user.optionLabels = new ArrayList<String>();
            user.dropdown10Text = "";
            user.dropdown8Text = "";
            final ArrayList<String> labels = new ArrayList<>();
            for (int i=0; i< user.countries.size(); i++)
                labels.add(user.countries.get(i).pathName);
            final SelectionDialog dialog = new SelectionDialog(user.activity, labels, user.passwordLabel, 0);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // This local index shadows the listener's field index. It is a position in
                    // countries, which is aligned with labels.
                    int index = dialog.selectedIndex;
                    if (index>-1) {
                        user.selectedCountry = user.countries.get(index);
                        Survey field = user.accountFields.get(user.selectedFieldIndex);
                        field.surveyId = user.selectedCountry.pathName;
                        user.accountFields.set(user.selectedFieldIndex, field);
                        NewUser.rebuildAccountFields(user);
                    }
                }
            });
            dialog.show();
        }
        else if (field.endDate.contentEquals("27") && user.selectedCountry !=null) {  // options are loaded in the background
            user.passwordLabel = field.surveyTitle.replaceAll("\\*", "");
            // Each branch sets its own loadMode: 0 for code 7, 3 for 27, 1 for 8 and 2 for 10. The
            // code 5 and code 6 branches leave it unchanged.
            user.loadMode = 3;
            // Unlike code 8, this branch also clears the region code, region text and
            // dropdown8Text.
            user.regionCode = "";
            user.regionText = "";
            user.optionLabels = new ArrayList<String>();
            user.dropdown10Text = "";
            user.dropdown8Text = "";
            user.loadingDialog.show();
            user.new OptionListTask().execute();
        }
        else if (field.endDate.contentEquals("8") && user.selectedCountry !=null) {  // options are loaded in the background
            user.passwordLabel = field.surveyTitle.replaceAll("\\*", "");
            user.loadMode = 1;
            // Code 8 keeps the region values but empties optionLabels, which keeps the code 10
            // branch closed until new labels arrive.
            user.optionLabels = new ArrayList<String>();
            user.dropdown10Text = "";
            user.loadingDialog.show();
            user.new OptionListTask().execute();
        }

        else if (field.endDate.contentEquals("10") && !user.dropdown8Value.contentEquals("") && user.optionLabels.size()>0) {  // pick from the already loaded labels
            user.passwordLabel = field.surveyTitle.replaceAll("\\*", "");
            user.loadMode = 2;
            // Lists the labels already held in user.optionLabels, such as those
            // AddressDismissListener splits out of a city entry.
            final SelectionDialog listDialog = new SelectionDialog(user.activity, user.optionLabels, user.passwordLabel, 0);
            listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int index = listDialog.selectedIndex;
                    if (index > -1) {
                        user.dropdown10Text = user.optionLabels.get(index);
                        Survey field = user.accountFields.get(user.selectedFieldIndex);
                        field.surveyId = user.dropdown10Text;
                        user.accountFields.set(user.selectedFieldIndex, field);
                        NewUser.rebuildAccountFields(user);
                    }
                }
            });
            listDialog.show();

        }
        else if (field.endDate.contentEquals("5"))
        {
            // The picker opens at today's date. Calendar months are zero-based, which is what
            // DatePickerDialog expects.
            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The chosen date goes to the form's dateSetListener, not to this class.
            DatePickerDialog dialog = new DatePickerDialog(user.activity, android.R.style.Theme_Holo_Light_Dialog_MinWidth, user.dateSetListener, year, month, day);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        else if (field.endDate.contentEquals("6"))
        {
            user.passwordLabel = field.surveyTitle.replaceAll("\\*", "");
            // Follows the same flow as the country branch, but over the fixed genderOptions list
            // and with no dependent fields to reset.
            final SelectionDialog listDialog = new SelectionDialog(user.activity, user.genderOptions, user.passwordLabel, 0);
            listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    int index = listDialog.selectedIndex;
                    if (index > -1) {
                        user.selectedGender = user.genderOptions.get(index);
                        Survey field = user.accountFields.get(user.selectedFieldIndex);
                        field.surveyId = user.selectedGender;
                        user.accountFields.set(user.selectedFieldIndex, field);
                        NewUser.rebuildAccountFields(user);
                    }
                }
            });
            listDialog.show();
        }
    }

}
