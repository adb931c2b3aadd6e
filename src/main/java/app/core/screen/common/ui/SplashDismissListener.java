/*
 * When the country dialog closes with a country picked, the matching Path from the splash screen's
 * list is stored in APP.country and saved as JSON under "COUNTRY". The splash flow then either
 * shows the loading dialog and starts IntroItemsTask, or opens the main screen, depending on
 * showWelcome. With no pick, the splash screen finishes.
 */
package app.core.screen.common.ui;

import android.content.DialogInterface;

import com.google.gson.Gson;

import app.data.Path;
import app.dialog.CountrySelectDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Saves the chosen country and continues the splash flow, or closes the splash screen.
public class SplashDismissListener implements DialogInterface.OnDismissListener {
    public final CountrySelectDialog dialog;
    public final SplashScreen.CountryDataTask task;

    public SplashDismissListener(SplashScreen.CountryDataTask task, CountrySelectDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // Any value above -1 must be a valid index into countryList.
        if (this.dialog.selectedIndex > -1) {
            Path country = this.task.outer.countryList.get(this.dialog.selectedIndex);
            // The second selection is applied only when set, so an unset -1 leaves the Path's
            // currentIndex as it was.
            if (this.dialog.selectedPosition > -1) {
                country.currentIndex = this.dialog.selectedPosition;
            }
            APP.country = country;
            String countryJson = new Gson().toJson(APP.country);
            APP.prefsEditor.putString("COUNTRY", countryJson);
            APP.prefsEditor.commit();
            if (this.task.outer.showWelcome) {
                this.task.outer.loadingDialog.show();
                // The empty array passes the task no arguments.
                this.task.outer.new IntroItemsTask().execute(new String[0]);
            } else {
                this.task.outer.openMainScreen();
            }
        } else {
            this.task.outer.finish();
        }
    }
}
