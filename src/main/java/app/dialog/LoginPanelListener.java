/*
 * Animation listener that swaps two SlideMenuDialog layouts. The login layout becomes visible as
 * the animation starts, and the hello layout is removed once it ends.
 */
package app.dialog;

import android.view.animation.Animation;
import android.widget.LinearLayout;

public class LoginPanelListener implements Animation.AnimationListener {
    public final SlideMenuDialog dialog;

    public LoginPanelListener(SlideMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.dialog.loginLayout.setVisibility(LinearLayout.VISIBLE);

    }
    @Override
    public void onAnimationRepeat(Animation animation) {	}
    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the hello layout stops taking space after the transition.
        this.dialog.helloLayout.setVisibility(LinearLayout.GONE);
    }

}
