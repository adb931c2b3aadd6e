package tr.brirovex.istanbul.farmasi.app.tab.quick;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import e.k.a.i_2;
import e.k.a.j_2;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.quickorder.QuickOrderFragment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class PARENT_QUICK extends BaseFragmentActivity {

    public static i_2 fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_fragment_container);


		fragmentManager = n();

		final String title = getResources().getString(R.string.s_quick_order);

        Fragment fragment = new QuickOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        e.k.a.a transaction
                = new e.k.a.a((j_2) fragmentManager);
        transaction.g(R.id.container,fragment,"quickOrderFragment");
        transaction.j();

    }

    @Override
    public void onBackPressed() {
        i_2 fragmentManager = n();
        if (fragmentManager.b() > 0) {
            fragmentManager.c();
        } else {
            APP.tabHost.setCurrentTab(0);
        }
    }
	
	
}
