package tr.brirovex.istanbul.farmasi.app.tab.menu;

import android.os.Bundle;

import e.k.a.i_2;
import e.k.a.j_2;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.home.main.HomeFragment;

import tr.brirovex.istanbul.farmasi.R;

public class PARENT_MENU extends BaseFragmentActivity {

    public static i_2 fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.z_fragment_container);

		fragmentManager = n();

		HomeFragment fragment = new HomeFragment();

        e.k.a.a transaction = new e.k.a.a((j_2) fragmentManager);
        transaction.g(R.id.container, fragment, "menuFragment");
        transaction.i();

	}
	
	
}
