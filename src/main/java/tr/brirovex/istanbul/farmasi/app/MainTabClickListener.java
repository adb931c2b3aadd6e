/*
 * On any click, switches the tab host held in a static field of APP to the tab at index 2.
 */
package tr.brirovex.istanbul.farmasi.app;

import android.view.View;

import tr.brirovex.istanbul.farmasi.APP;

public class MainTabClickListener implements View.OnClickListener {

    public MainTabClickListener(Main context) {
    }

    @Override
    public void onClick(View v) {
        APP.tabHost.setCurrentTab(2);

    }

}
