// Stand-in for library SparkButton (com.varunest:sparkbutton), not served.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A checkable heart: a tap flips its state and tells the listener; the spark animation is left out. */
public class SparkButton extends FrameLayout {
    private final ImageView image;
    private boolean checked;
    private SparkEventListener listener;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setImageResource(android.R.drawable.btn_star_big_off);
        addView(image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (listener != null) listener.onEvent(image, checked);
            }
        });
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        image.setImageResource(checked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public boolean isChecked() {
        return checked;
    }

    public void playAnimation() {
        if (listener != null) {
            listener.onEventAnimationStart(image, checked);
            listener.onEventAnimationEnd(image, checked);
        }
    }
}
