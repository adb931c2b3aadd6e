/*
 * Shows a full-screen status panel with a transparent window background, coloured and titled for
 * success, error or warning, with the caller's message. The constructor fills the panel and starts
 * an opening animation. A tap on the panel or a 3 s timer then calls hideStatus, which plays a
 * closing animation and dismisses the dialog. The visible flag gates hideStatus, so only the first
 * close request takes effect. Dismissing a status-0 dialog also finishes the given activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.R;

public class StatusDialog extends Dialog {
    public TextView tv_status_baslik;
    public TextView tv_status_message;
    public ImageView v_img_status;
    public LinearLayout lay_status;
    public Context c;
    public Activity activity;
    public boolean visible = false;

    public StatusDialog(final Context context, final Activity act, final int status, String message) {
        // Full-screen theme without a title bar; with the transparent window background set below,
        // only the layout's own views show.
        super(context, android.R.style.Theme_Black_NoTitleBar);

        // Back presses and taps outside the dialog don't close it; the built-in ways to close it
        // are the panel tap and the timer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        c = context;
        activity = act;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.a_my_status_dialog);


        tv_status_baslik = (TextView) findViewById(R.id.tv_status_baslik);
        tv_status_message = (TextView) findViewById(R.id.tv_status_message);
        v_img_status = (ImageView) findViewById(R.id.img_status);
        lay_status = (LinearLayout) findViewById(R.id.lay_status);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only status 0 ends the calling activity, so after an error or warning the user
                // stays on the screen. This runs on any dismiss, not just the one from hideStatus.
                if (status == 0) activity.finish();
            }
        });

        lay_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStatus();
            }
        });

        // Any status other than 1 or 2 gets the success look; for example, status 5 shows the
        // success icon, colour and title, though only status 0 finishes the activity.
        if (status == 0) {
            v_img_status.setImageResource(R.drawable.status_success);
            lay_status.setBackgroundColor(context.getResources().getColor(R.color.a_success11));
            tv_status_baslik.setText(context.getString(R.string.s_successful));
        } else if (status == 1) {
            v_img_status.setImageResource(R.drawable.status_error);
            lay_status.setBackgroundColor(context.getResources().getColor(R.color.a_error11));
            tv_status_baslik.setText(context.getString(R.string.s_error));
        } else if (status == 2) {
            v_img_status.setImageResource(R.drawable.status_warning);
            lay_status.setBackgroundColor(context.getResources().getColor(R.color.a_warning11));
            tv_status_baslik.setText(context.getString(R.string.s_warning));
        } else {
            v_img_status.setImageResource(R.drawable.status_success);
            lay_status.setBackgroundColor(context.getResources().getColor(R.color.a_success11));
            tv_status_baslik.setText(context.getString(R.string.s_successful));
        }

        tv_status_message.setText(message);

        Animation bottomUp = AnimationUtils.loadAnimation(c, R.anim.a_grow_from_bottom);

        bottomUp.setAnimationListener(new ViewAnimationListener(this));
        lay_status.setVisibility(View.INVISIBLE);
        lay_status.startAnimation(bottomUp);


        // The no-argument Handler binds to the constructing thread's looper, so the dialog must be
        // built on a looper thread such as the UI thread. The callback is never removed; if a tap
        // already closed the panel, visible is false and this call does nothing.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                hideStatus();
            }
        }, 3000);
    }

    // Plays the closing animation and dismisses the dialog when it ends.
    public void hideStatus() {
        // Skipped while visible is false, which keeps one close from running twice.
        if (visible) {

            final Animation topDown = AnimationUtils.loadAnimation(c, R.anim.a_grow_from_top);

            topDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // Blocking clicks while closing stops a tap from starting a second closing
                    // animation.
                    lay_status.setEnabled(false);
                    lay_status.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    // Clearing the flag makes the pending timer call a no-op. The panel is then
                    // restored to clickable before dismiss fires the constructor's dismiss
                    // listener.
                    visible = false;

                    lay_status.setVisibility(View.GONE);
                    lay_status.setEnabled(true);
                    lay_status.setClickable(true);

                    dismiss();

                }
            });

            // Made visible so the closing animation is drawn for its whole run.
            lay_status.setVisibility(View.VISIBLE);
            lay_status.startAnimation(topDown);
        }
    }


    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

}
