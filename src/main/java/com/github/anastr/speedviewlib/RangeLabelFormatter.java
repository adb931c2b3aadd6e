/*
 * Turns a range value into label text, taking an integer and a float and returning only the float,
 * formatted with the locale of the Speedometer held in localeSource. The precision given at
 * construction picks zero or one decimal place, and the integer argument has no effect on the
 * result.
 */
package com.github.anastr.speedviewlib;

import java.util.Arrays;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RangeLabelFormatter extends Lambda<String> implements Function2<Integer, Float, String> {

    public final int precision;

    /**
     * This must be a Speedometer, because it is cast on every call and its locale is read again
     * each time.
     */
    public final Object localeSource;

    public RangeLabelFormatter(int precision, Object localeSource) {
        super(2);
        this.precision = precision;
        this.localeSource = localeSource;
    }

    @Override
    public final String invoke(Integer p1, Float p2) {
        switch (precision) {
            case 0:
                // the first argument is unboxed but not used
                ((Number) p1).intValue();
                float f = ((Number) p2).floatValue();
                String format;
                // With "%.0f" the value is rounded to a whole number, so 12.6f becomes "13".
                String format2 = String.format(((Speedometer) localeSource).getLocale(), "%.0f", Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
                Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(locale, this, *args)");
                return format2;
            case 1:
                ((Number) p1).intValue();
                float y = ((Number) p2).floatValue();
                // One decimal is kept, so 12.34f becomes "12.3", and the locale chooses the
                // decimal separator.
                format = String.format(((Speedometer) localeSource).getLocale(), "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(y)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, this, *args)");
                return format;
            default:
                // Only precision 0 or 1 is handled, and throwing null here raises a
                // NullPointerException.
                throw null;
        }
    }
}
