/*
 * Keeps Main's currentTab in step with its tab host, and marks the center tab button as selected
 * only while tab index 2 is showing.
 */
package app.core.screen.common.ui;

import android.widget.TabHost;

import tr.brirovex.istanbul.farmasi.app.Main;

// Listener for main tab changes

public class MainTabChangeListener implements TabHost.OnTabChangeListener {

    public final Main mainActivity;

    public MainTabChangeListener(Main activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {

        mainActivity.getTabHost().getCurrentView();
        mainActivity.currentTab = mainActivity.getTabHost().getCurrentTab();

        mainActivity.centerTabButton.setSelected(mainActivity.currentTab == 2);

    }

}
