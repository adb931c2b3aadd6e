package app.ui.user.listeners;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class NewUserImagePickListener implements h.b.a.c.b {

    public final NewUser user;

    public NewUserImagePickListener(NewUser user) {
        this.user = user;
    }

    @Override
    public void a(h.b.a.c fragment, int position) {
        h.e.d.a.b picker;
        switch(position) {
            case 0:
                picker = new h.e.d.a.b(user.activity);
                picker.a_4 = h.e.d.a.c.a.CAMERA;
                break;
            case 1:
                picker = new h.e.d.a.b(user.activity);
                picker.a_4 = h.e.d.a.c.a.GALLERY;
                break;
            default:
                return;
        }

        picker.e = true;
        picker.a(1024);
        picker.f = 1080;
        picker.g = 1080;
        picker.b();
    }

    @Override
    public void b(h.b.a.c fragment, boolean byUser) {

    }

}
