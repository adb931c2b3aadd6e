/*
 * Hosts the quick order tab: the first time it is created, it adds a quick order fragment, titled
 * from a string resource, to its only container. On back, it pops its own fragment back stack
 * while that has entries. Otherwise it moves the app's tab host to tab 0 instead of finishing.
 */
package tr.brirovex.istanbul.farmasi.app.tab.quick;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.quickorder.QuickOrderFragment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class PARENT_QUICK extends BaseFragmentActivity {

    /**
     * Set on every onCreate, so only the latest instance's manager is kept here.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_fragment_container);


		fragmentManager = getSupportFragmentManager();

		final String title = getResources().getString(R.string.s_quick_order);

        // Restored fragments reappear after recreation, so this return avoids a second one.
        if (savedInstanceState != null) return;
        Fragment fragment = new QuickOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container,fragment,"quickOrderFragment");
        // Unlike commit, this tolerates running after the state is saved, at the risk of losing
        // the add.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            APP.tabHost.setCurrentTab(0);
        }
    }
	
	
}
