/*
 * When the country dialog closes with a selection, signs the user out and switches country. It
 * takes the chosen entry from the outer activity's country list, applies any sub-selection, saves
 * it as JSON under "COUNTRY", then restarts the main screen and finishes the old one.
 */
package app.core.screen.common.ui;

import android.content.DialogInterface;

import com.google.gson.Gson;

import app.data.Path;
import app.dialog.CountryDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.Main;

// Saves the chosen country, logs the user out and restarts the main screen.
public class CountryDismissListener implements DialogInterface.OnDismissListener {
    public final CountryDialog dialog;
    public final Main.CountryLoadTask task;

    public CountryDismissListener(Main.CountryLoadTask task, CountryDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // An index of -1 means the dialog closed with no choice, so nothing changes.
        if (this.dialog.selectedIndex > -1) {

            APP.currentUser = null;
            APP.prefsEditor.putString("USER", null);

            Path country = this.task.outer.countries.get(this.dialog.selectedIndex);

            if (this.dialog.selectedSubIndex > -1) {
                country.currentIndex = this.dialog.selectedSubIndex;
            }
            APP.country = country;
            String countryJson = new Gson().toJson(APP.country);
            APP.prefsEditor.putString("COUNTRY", countryJson);
            // One commit stores both the cleared USER and the new COUNTRY before the restart.
            APP.prefsEditor.commit();
            Main.restart();
            this.task.outer.finish();

        }
    }

}
