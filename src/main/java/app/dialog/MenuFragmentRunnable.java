package app.dialog;

import app.home.main.HomeFragment;

import tr.brirovex.istanbul.farmasi.app.tab.menu.PARENT_MENU;

// After the side menu has closed: asks the home tab for the consultant-number recovery form.
public final class MenuFragmentRunnable implements Runnable {
    public final SlideMenuDialog dialog;

    public MenuFragmentRunnable(SlideMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        HomeFragment homeFragment = PARENT_MENU.fragmentManager == null ? null
                : (HomeFragment) PARENT_MENU.fragmentManager.findFragmentByTag("menuFragment");
        if (homeFragment != null) {
            homeFragment.loadingDialog.show();
            homeFragment.new ConsultantNumberTask().execute(new String[0]);
        }
    }
}
