/*
 * Ties StatusDialog's lay_status to an animation. At the start the panel is made visible, flagged
 * visible and made unclickable. At the end it is enabled and clickable again, so taps during the
 * animation are ignored.
 */
package app.dialog;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimationListener implements Animation.AnimationListener {
    public final StatusDialog dialog;

    public ViewAnimationListener(StatusDialog statusDialog) {
        this.dialog = statusDialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.dialog.lay_status.setVisibility(View.VISIBLE);
        this.dialog.visible = true;
        this.dialog.lay_status.setClickable(false);
        this.dialog.lay_status.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.dialog.lay_status.setEnabled(true);
        this.dialog.lay_status.setClickable(true);
    }

    /**
     * Repeats change nothing.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
