// Stand-in for library SparkButton (com.varunest:sparkbutton), not served.
package com.varunest.sparkbutton;

import android.widget.ImageView;

/** Told when the button is tapped (with its new state) and around its animation. */
public interface SparkEventListener {
    void onEvent(ImageView button, boolean buttonState);

    void onEventAnimationEnd(ImageView button, boolean buttonState);

    void onEventAnimationStart(ImageView button, boolean buttonState);
}
