/*
 * On click, closes the home fragment's side panel if it is open, shows the loading dialog and
 * reloads profile settings in the background.
 */
package app.home.main;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public ReloadClickListener(HomeFragment homeFragment2) {
        homeFragment = homeFragment2;
    }

    @Override
    public void onClick(View view) {
        HomeFragment fragment = homeFragment;
        // The panel is closed first so it does not stay open over the loading dialog.
        if (fragment.sidePanelOpen) {
            fragment.hideSidePanel();
        }
        homeFragment.loadingDialog.show();
        homeFragment.new ProfileSettingsTask().execute(new String[0]);
    }
}
