package unnamed;

import java.util.Arrays;

import k.h.b.d_2;

public final class SingleLabelFormatter extends d_2 implements k.h.a.a<Float, String> {
    public final int precision;

    public final Object localeSource;


    public SingleLabelFormatter(int precision, Object localeSource) {
        super(1);
        this.precision = precision;
        this.localeSource = localeSource;
    }

    @Override
    public final Object b(Object p1) {
        switch (precision) {
            case 0:
                float value = ((Number) p1).floatValue();
                String label = String.format(((h.e.a.a.a) localeSource).getLocale(), "%.0f", Arrays.copyOf(new Object[]{Float.valueOf(value)}, 1));
                k.h.b.c.b(label, "java.lang.String.format(locale, this, *args)");
                return label;
            case 1:
                float f = ((Number) p1).floatValue();
                String format = String.format(((h.e.a.a.a) localeSource).getLocale(), "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
                k.h.b.c.b(format, "java.lang.String.format(locale, this, *args)");
                return format;
            default:
                throw null;
        }
    }
}
