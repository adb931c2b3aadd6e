/*
 * Animation listener for closing a SlideMenuDialog panel. Panel input is blocked while the
 * animation runs, and at its end the panel is hidden, the shown flag cleared, input restored and
 * the dialog dismissed.
 */
package app.dialog;

import android.view.animation.Animation;
import android.widget.LinearLayout;

public class MenuHideListener implements Animation.AnimationListener {
    public final SlideMenuDialog dialog;

    public MenuHideListener(SlideMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //	block panel input while animating
        this.dialog.panel.setEnabled(false);
        this.dialog.panel.setClickable(false);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {	}
    @Override
    public void onAnimationEnd(Animation animation) {
        this.dialog.menuShown = false;
        this.dialog.panel.setVisibility(LinearLayout.GONE);
        // Input is restored here so the panel accepts touches again when next shown.
        this.dialog.panel.setEnabled(true);
        this.dialog.panel.setClickable(true);
        this.dialog.dismiss();
    }
}
