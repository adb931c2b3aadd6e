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
        this.dialog.statusLayout.setVisibility(View.VISIBLE);
        this.dialog.visible = true;
        this.dialog.statusLayout.setClickable(false);
        this.dialog.statusLayout.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.dialog.statusLayout.setEnabled(true);
        this.dialog.statusLayout.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
