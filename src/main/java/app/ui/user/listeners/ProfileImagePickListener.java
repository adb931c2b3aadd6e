package app.ui.user.listeners;

import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

public class ProfileImagePickListener implements h.b.a.c.b {

    public final UpdateProfile profile;

    public ProfileImagePickListener(UpdateProfile profile)
    {
        this.profile = profile;
    }

    @Override
    public void a(h.b.a.c fragment, int position) {
        h.e.d.a.b picker = null;
        switch (position)
        {
            case 0:
                picker = new h.e.d.a.b(profile.activity);
                picker.a_4 = h.e.d.a.c.a.CAMERA;
                break;
            case 1:
                picker = new h.e.d.a.b(profile.activity);
                picker.a_4 = h.e.d.a.c.a.GALLERY;
                break;
            default:
                return;
        }

        picker.c_3 = 1.0F;
        picker.d = 1.0F;
        picker.e = true;
        picker.a(1024);
        picker.f = 144;
        picker.g = 144;
        picker.b();
    }

    @Override
    public void b(h.b.a.c fragment, boolean byUser) {

    }

}
