/*
 * Hosts the orders tab: the first time it is created, it adds an order history fragment, titled
 * from a string resource, to its only container. On back, it pops its own fragment back stack when
 * that has entries. With an empty stack it switches the app's tab host to tab 0 rather than
 * finishing.
 */
package tr.brirovex.istanbul.farmasi.app.tab.order;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.order.detail.OrderHistoryFragment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class PARENT_ORDER extends BaseFragmentActivity {

    /**
     * Each onCreate overwrites this, so it tracks the most recently created instance only.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_fragment_container);

		fragmentManager = getSupportFragmentManager();

        final String title = getResources().getString(R.string.s_my_orders);


        // The fragment manager restores the earlier fragment after recreation, so skipping the add
        // keeps a single copy.
        if (savedInstanceState != null) return;
        Fragment fragment = new OrderHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragment, "myOrdersFragment");
        transaction.commit();


    }

    @Override
    public void onBackPressed() {
        // This local manager shadows the static field, so it always reads this instance's own back
        // stack.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            APP.tabHost.setCurrentTab(0);
        }
    }
	
	
}
