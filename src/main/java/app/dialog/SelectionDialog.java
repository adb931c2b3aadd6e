/*
 * Shows a searchable list of strings. Typing in the search field narrows the rows shown, and
 * tapping a row stores that item's index in the full list in selectedIndex, then closes the
 * dialog. FilterAdapter keeps its own filtered copy, and the dialog's items list never changes, so
 * a selection maps back to its original position. The top-left area closes the dialog without a
 * selection, leaving selectedIndex at -1. rightIcon only sets the right image; no click handler is
 * attached to it.
 */
package app.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tr.brirovex.istanbul.farmasi.R;

public class SelectionDialog extends Dialog {

    public AppCompatActivity activity;
    public FilterAdapter adapter;
    public ArrayList<String> items = new ArrayList<>();

    /**
     * -1 until a row is tapped. After that it is an index into items, not into the filtered list.
     */
    public int selectedIndex = -1;

    public SelectionDialog(AppCompatActivity activity, ArrayList<String> items, String title, int rightIcon) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);

        this.activity = activity;
        this.items = items;

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        this.setContentView(R.layout.a_my_filter_dialog);

        TextView titleText = (TextView) this.findViewById(R.id.tv_title);
        titleText.setTextColor(this.activity.getResources().getColor(R.color.a_black11));
        titleText.setText(title);

        ImageView leftImg = (ImageView) this.findViewById(R.id.img_left);
        leftImg.setImageResource(R.drawable.b_ic_close_white);
        leftImg.setColorFilter(this.activity.getResources().getColor(R.color.a_black11));

        ImageView rightImg = (ImageView) this.findViewById(R.id.img_right);
        rightImg.setImageResource(rightIcon);
        rightImg.setColorFilter(this.activity.getResources().getColor(R.color.a_black11));

        LinearLayout topLeft = (LinearLayout) this.findViewById(R.id.top_left);
        topLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectionDialog.this.dismiss();
            }
        });

        EditText searchText = (EditText) this.findViewById(R.id.et_search);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable paramEditable) {

            }

            @Override
            public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
                // The watcher reads the adapter field when it fires. That field is assigned
                // further down in this constructor.
                adapter.filter(paramCharSequence.toString());
            }
        });

        this.selectedIndex = -1;

        ListView list = (ListView) this.findViewById(R.id.list);

        this.adapter = new FilterAdapter();
        list.setAdapter(this.adapter);
    }

    public class FilterAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        /**
         * Starts as a copy of every item and is replaced with a fresh list on each filter call.
         */
        public List<String> filteredItems = null;

        public FilterAdapter() {
            this.inflater = LayoutInflater.from(SelectionDialog.this.activity);

            this.filteredItems = new ArrayList<>();
            this.filteredItems.addAll(SelectionDialog.this.items);
        }

        public int getCount() {
            return this.filteredItems.size();
        }

        public Object getItem(int position) {
            return this.filteredItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class FilterViewHolder {
            public TextView titleView;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            FilterViewHolder holder;
            if (view == null) {
                holder = new FilterViewHolder();
                view = this.inflater.inflate(R.layout.a_my_filter_dialog_row, null);
                holder.titleView = (TextView) view.findViewById(R.id.title);

                view.setTag(holder);
            } else {
                holder = (FilterViewHolder) view.getTag();
            }

            holder.titleView.setText(this.filteredItems.get(position));

            // A new listener is set on every bind so a recycled row selects the item at its
            // current position.
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // indexOf maps the filtered item back to the full list. With duplicate strings
                    // it returns the first match; for example, tapping the second "a" in [a, b, a]
                    // gives 0.
                    SelectionDialog.this.selectedIndex =
                            SelectionDialog.this.items.indexOf(filteredItems.get(position));

                    SelectionDialog.this.dismiss();
                }
            });

            return view;
        }

        /**
         * Keeps the items whose lowercase form, in the default locale, contains the lowercase
         * query. For example, "an" keeps "Ankara" and "Istanbul" but drops "Izmir". An empty query
         * restores every item.
         */
        private void filter(String charText) {
            final String text = charText.toLowerCase(Locale.getDefault());

            this.filteredItems = new ArrayList<>();
            if (charText.length() == 0) {
                this.filteredItems.addAll(items);
            } else {
                for (String item : items) {

                    final String name = item.toLowerCase(Locale.getDefault());
                    if (name.contains(text)) {
                        this.filteredItems.add(item);
                    }
                }
            }

            // Makes the ListView rebind its rows from the new filtered list.
            this.notifyDataSetChanged();

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
