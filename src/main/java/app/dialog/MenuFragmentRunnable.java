package app.dialog;

import app.home.main.HomeFragment;

public final class MenuFragmentRunnable implements Runnable {
    public final MenuDialog.ActivityRef homeActivity;

    public MenuFragmentRunnable(MenuDialog.ActivityRef homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void run() {
        MenuDialog.ActivityRef homeActivity = this.homeActivity;
        try {
            // Reloads the menu fragment if it is currently attached
            HomeFragment homeFragment = (HomeFragment) homeActivity.outer.activity.n().a("menuFragment");
            if (homeFragment != null) {
                homeFragment.loadingDialog.show();
                homeFragment.new LoadMenuTask().execute(new String[0]);
            }
        } catch (Exception e) {
        }
    }
}
