package unnamed;

import h.e.a.a.e_2;

import java.util.Arrays;

import k.h.b.d_2;

public final class RangeLabelFormatter extends d_2 implements k.h.a.b<Integer, Float, String> {

    public final int precision;

    public final Object localeSource;

    public RangeLabelFormatter(int precision, Object localeSource) {
        super(2);
        this.precision = precision;
        this.localeSource = localeSource;
    }

    @Override
    public final Object a(Object p1, Object p2) {
        switch (precision) {
            case 0:
                // the first argument is unboxed but not used
                ((Number) p1).intValue();
                float f = ((Number) p2).floatValue();
                String format;
                String format2 = String.format(((e_2) localeSource).getLocale(), "%.0f", Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
                k.h.b.c.b(format2, "java.lang.String.format(locale, this, *args)");
                return format2;
            case 1:
                ((Number) p1).intValue();
                float y = ((Number) p2).floatValue();
                format = String.format(((e_2) localeSource).getLocale(), "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(y)}, 1));
                k.h.b.c.b(format, "java.lang.String.format(locale, this, *args)");
                return format;
            default:
                throw null;
        }
    }
}
