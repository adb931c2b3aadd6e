/*
 * Animation listener for opening a SlideMenuDialog panel. The panel is made visible and marked
 * shown when the animation starts, with input held off until it ends.
 */
package app.dialog;

import android.view.animation.Animation;
import android.widget.LinearLayout;

public class MenuShowListener implements Animation.AnimationListener {
    public final SlideMenuDialog dialog;

    public MenuShowListener(SlideMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //	set views visible...
        this.dialog.panel.setVisibility(LinearLayout.VISIBLE);
        // The flag is set at the start, not the end, so it already reads true during the slide-in.
        this.dialog.menuShown = true;
        this.dialog.panel.setClickable(false);
        this.dialog.panel.setEnabled(false);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {	}
    @Override
    public void onAnimationEnd(Animation animation) {
        //	re-enable panel input
        dialog.panel.setEnabled(true);
        dialog.panel.setClickable(true);
    }
}
