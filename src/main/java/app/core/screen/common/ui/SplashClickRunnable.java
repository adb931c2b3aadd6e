/*
 * When run, sets the welcome dialog's skip listener so a skip tap calls openMainScreen on the
 * splash screen that owns the intro task. Running it only assigns the listener; nothing opens
 * until the dialog invokes skipListener.
 */
package app.core.screen.common.ui;

import android.view.View;

import app.dialog.WelcomeDialog;

import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Sets the welcome dialog's skip action to open the main screen.
public class SplashClickRunnable implements Runnable {
    public final SplashScreen.IntroItemsTask task;
    public final WelcomeDialog dialog;

    public SplashClickRunnable(SplashScreen.IntroItemsTask task, WelcomeDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashClickRunnable.this.task.outer.openMainScreen();
            }
        };
    }
}
