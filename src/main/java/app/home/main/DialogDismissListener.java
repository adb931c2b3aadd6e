/*
 * Applies a country choice once the country dialog closes. It looks up the chosen Path in the home
 * fragment's country list, makes it the app-wide country, stores it as JSON and restarts the main
 * screen. The stored user is dropped at the same time, so the app comes back up signed out under
 * the new country. If the dialog closes with no selection, nothing changes.
 */
package app.home.main;

import android.content.DialogInterface;

import com.google.gson.Gson;

import app.data.Path;
import app.dialog.CountryDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.Main;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final CountryDialog dialog;
    public final HomeFragment.CountryListTask listener;

    public DialogDismissListener(HomeFragment.CountryListTask countryListTask, CountryDialog countryDialog) {
        listener = countryListTask;
        dialog = countryDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // selectedIndex of -1 means the dialog was closed without a pick, so the settings are left
        // as they were.
        if (dialog.selectedIndex > -1) {
            APP.currentUser = null;
            APP.prefsEditor.putString("USER", null);
            Path country = listener.homeFragment.countryList.get(dialog.selectedIndex);
            APP.country = country;
            int i = dialog.selectedSubIndex;
            if (i > -1) {
                // The sub-index is set on the Path before it is serialized below, so the stored
                // JSON already holds the chosen sub-entry.
                country.currentIndex = i;
            }
            APP.prefsEditor.putString("COUNTRY", new Gson().toJson(APP.country));
            // commit() writes both the cleared USER and the new COUNTRY synchronously, so they are
            // on disk before Main.restart() rebuilds the app.
            APP.prefsEditor.commit();
            Main.restart();
        }
    }
}
