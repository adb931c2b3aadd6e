package tr.brirovex.istanbul.farmasi.app.tab.category;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import e.k.a.i_2;
import e.k.a.j_2;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.category.fragment.CategoryFragment;

import tr.brirovex.istanbul.farmasi.R;

public class PARENT_CATEGORY extends BaseFragmentActivity {

    public static i_2 fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_fragment_container);

		fragmentManager = n();

		final String title = getResources().getString(R.string.s_category);


        Fragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        e.k.a.a transaction
                = new e.k.a.a((j_2) fragmentManager);
        transaction.g(R.id.container,fragment,"categoryFragment");
        transaction.i();


    }
	
	
}
