package app.home.main;

import android.view.LayoutInflater;

public class MenuListAdapter implements h.g.a.a.d_2 {
    public final boolean enabled;
    public final LayoutInflater inflater;
    public final int resourceId;
    public final HomeFragment fragment;

    public MenuListAdapter(HomeFragment fragment2, LayoutInflater inflater2, int i, boolean z) {
        fragment = fragment2;
        inflater = inflater2;
        resourceId = i;
        enabled = z;
    }

}
