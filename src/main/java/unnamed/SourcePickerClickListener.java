package unnamed;

import android.view.View;

import e.b.c.g_2;

public final class SourcePickerClickListener implements View.OnClickListener {

    // 0 picks the camera, 1 the gallery
    public final int kind;

    public final Object picker;
    public final Object dialog;

    public SourcePickerClickListener(int kind, Object picker, Object dialog) {
        this.kind = kind;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((h.e.d.a.d.a) this.picker).a(h.e.d.a.c.a.CAMERA);
                ((g_2) this.dialog).dismiss();
                break;
            case 1:
                ((h.e.d.a.d.a) this.picker).a(h.e.d.a.c.a.GALLERY);
                ((g_2) this.dialog).dismiss();
                break;
            default:
                throw null;
        }
    }
}
