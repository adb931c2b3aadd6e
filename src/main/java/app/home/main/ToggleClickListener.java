package app.home.main;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final MenuListAdapter holder;

    public final h.g.a.a.b item;

    public ToggleClickListener(MenuListAdapter holder2, h.g.a.a.b item2) {
        holder = holder2;
        item = item2;
    }

    @Override
    public void onClick(View view) {
        // flip the node's expanded state, then refresh the list
        item.d ^= true;
        h.g.a.a.a adapter = (h.g.a.a.a) holder.fragment.categoryListView.getAdapter();
        h.g.a.a.a.a_2 row = adapter.new a_2();
        row.new a_3().execute(new Void[0]);
    }
}
