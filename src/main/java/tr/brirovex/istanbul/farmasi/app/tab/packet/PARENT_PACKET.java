/*
 * Hosts the packets tab: on first creation, it adds a packet list fragment, titled from a string
 * resource, to its only container. Back presses are left to the base class.
 */
package tr.brirovex.istanbul.farmasi.app.tab.packet;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.packet.list.PacketListFragment;

import tr.brirovex.istanbul.farmasi.R;

public class PARENT_PACKET extends BaseFragmentActivity {

    /**
     * Reassigned on every onCreate; it refers to the newest instance's manager.
     */
    public static FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_fragment_container);

        fragmentManager = getSupportFragmentManager();

        final String title = getResources().getString(R.string.s_packets);

        // On recreation the earlier fragment comes back from saved state, so adding again would
        // duplicate it.
        if (savedInstanceState != null) return;
        Fragment fragment = new PacketListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container,fragment,"packetsFragment");
        // commit throws if the state has already been saved.
        transaction.commit();


    }
	
	
}
