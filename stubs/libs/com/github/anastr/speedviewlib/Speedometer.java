// Stand-in for SpeedView's Speedometer (com.github.anastr:speedviewlib, not served by any registry).
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;

/** A round gauge; its tick labels are formatted in the gauge's locale. */
public class Speedometer extends Gauge {
    public Speedometer(Context context) {
        super(context);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
