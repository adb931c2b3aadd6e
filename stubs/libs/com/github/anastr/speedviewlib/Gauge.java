// Stand-in for SpeedView's Gauge (com.github.anastr:speedviewlib, not served by any registry).
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/** The gauge view's base: only the locale its label formatters read. */
public class Gauge extends View {
    private Locale locale = Locale.getDefault();

    public Gauge(Context context) {
        super(context);
    }

    public Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
