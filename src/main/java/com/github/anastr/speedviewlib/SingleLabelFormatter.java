/*
 * Turns a single float into label text, formatted with the locale of the Gauge held in
 * localeSource, with zero or one decimal place depending on the precision given at construction.
 */
package com.github.anastr.speedviewlib;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SingleLabelFormatter extends Lambda<String> implements Function1<Float, String> {
    public final int precision;

    /**
     * This must be a Gauge, because it is cast on every call and its locale is read each time, so
     * later labels pick up a changed locale.
     */
    public final Object localeSource;


    public SingleLabelFormatter(int precision, Object localeSource) {
        super(1);
        this.precision = precision;
        this.localeSource = localeSource;
    }

    @Override
    public final String invoke(Float p1) {
        switch (precision) {
            case 0:
                float value = ((Number) p1).floatValue();
                String label = String.format(((Gauge) localeSource).getLocale(), "%.0f", Arrays.copyOf(new Object[]{Float.valueOf(value)}, 1));
                Intrinsics.checkNotNullExpressionValue(label, "java.lang.String.format(locale, this, *args)");
                return label;
            case 1:
                float f = ((Number) p1).floatValue();
                // With precision 1, 7.46f becomes "7.5" in an English locale.
                String format = String.format(((Gauge) localeSource).getLocale(), "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, this, *args)");
                return format;
            default:
                // Any other precision ends here, and throwing null raises a NullPointerException.
                throw null;
        }
    }
}
