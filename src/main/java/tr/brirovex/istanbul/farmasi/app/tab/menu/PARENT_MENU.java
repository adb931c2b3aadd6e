/*
 * Hosts the menu tab: on first creation, it adds a home fragment to its only container, passing it
 * no arguments and so no title.
 */
package tr.brirovex.istanbul.farmasi.app.tab.menu;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.home.main.HomeFragment;

import tr.brirovex.istanbul.farmasi.R;

public class PARENT_MENU extends BaseFragmentActivity {

    /**
     * Overwritten by each new instance's onCreate.
     */
    public static FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.z_fragment_container);

		fragmentManager = getSupportFragmentManager();

		// On recreation the restored fragment is already in place, and adding again would
		// duplicate it.
		if (savedInstanceState != null) return;
		HomeFragment fragment = new HomeFragment();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragment, "menuFragment");
        transaction.commit();

	}
	
	
}
