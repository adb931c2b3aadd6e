/*
 * Shows a titled list of strings with two buttons; tapping a row marks it with a tick and stores
 * its index in selectedIndex. The inner adapter reads the outer dialog's context and selectedIndex
 * directly, so a row tap updates the dialog's state and then redraws the list. Both buttons only
 * dismiss the dialog, and selectedIndex remains -1 if no row was tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import tr.brirovex.istanbul.farmasi.R;

public class ListAlertDialog extends Dialog {
    public Context context;
    public ListView listView;
    public TextView positiveButton, negativeButton;
    /**
     * Position of the ticked row, shared with the adapter; -1 means no row chosen yet.
     */
    public int selectedIndex = -1;

    public ListAlertDialog(Context context, String title, final String positive, final String negative, String[] items, boolean isCancellable) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.a_black12)));

        setContentView(R.layout.a_my_list_alert_dialog);
        setCancelable(isCancellable);
        setCanceledOnTouchOutside(isCancellable);

        // Must be assigned before the adapter is created below, since its constructor builds the
        // inflater from this context.
        this.context = context;
        selectedIndex = -1;

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);

        negativeButton = (TextView) findViewById(R.id.negative);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        positiveButton = (TextView) findViewById(R.id.positive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        listView = (ListView) findViewById(R.id.listview);
        // The array is copied into a new ArrayList; a null items array would fail here in
        // Arrays.asList.
        ListAdapter adapter = new ListAdapter(new ArrayList(Arrays.asList(items)));
        listView.setAdapter(adapter);




    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }


    public class ListAdapter extends BaseAdapter {

        public class ViewHolder {
            public TextView titleView;
            public ImageView iconView;
        }

        public ArrayList<String> items;

        public LayoutInflater inflater = null;

        @Override
        public Object getItem(int item) {
            return items.get(item);
        }

        public ListAdapter(ArrayList<String> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when convertView is null, and its
            // ViewHolder is stored in the tag so later binds skip the findViewById lookups.
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.a_my_list_alert_dialog_row, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.titleView.setText(items.get(position));


            // Resource 0 clears the image, so any recycled row other than the selected one loses
            // an old tick.
            holder.iconView.setImageResource(selectedIndex == position ? R.drawable.ic_tick_white1 : 0);




            // The listener is reattached on each bind so it captures the row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    // Redrawing every visible row moves the tick: after tapping row 2 with row 0
                    // ticked, selectedIndex becomes 2 and only row 2 shows the icon.
                    notifyDataSetChanged();



                }
            });

            return convertView;

        }


    }

}
