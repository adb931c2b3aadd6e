/*
 * Shows a list of titles, optionally with an image on each row, and stores the tapped row's
 * position in selectedIndex before dismissing. Images appear only when the images list is
 * non-empty, and each row then reads the image at its own position. Callers read selectedIndex
 * after the dialog closes; it stays -1 if the user cancels.
 */
package app.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import tr.brirovex.istanbul.farmasi.R;

public class ImageSelectionDialog extends Dialog {

    public AppCompatActivity activity;
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<String> images = new ArrayList<>();

    /**
     * -1 until a row is tapped. After that it is a position in titles.
     */
    public int selectedIndex = -1;

    public ImageSelectionDialog(AppCompatActivity activity, ArrayList<String> titles, ArrayList<String> images, boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);

        this.activity = activity;
        this.titles = titles;
        this.images = images;

        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        setContentView(R.layout.a_my_bottom_selection_dialog);

        this.selectedIndex = -1;

        ListView list = (ListView) this.findViewById(R.id.list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Rows show titles in order, so the position is also the index into titles.
                selectedIndex = position;

                dismiss();
            }
        });

        // Images are shown whenever the list has any entry, so a non-empty images list needs an
        // entry for every title. For example, with 3 titles and 2 images, row 2 has no image to
        // read.
        list.setAdapter(new BottomSelectionAdapter(this.titles, this.images, this.images.size() > 0));

    }

    public class BottomSelectionAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ArrayList<String> items;
        public boolean showImages = false;

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The images argument is not stored here; getView reads the outer dialog's images list
         * instead.
         */
        public BottomSelectionAdapter(ArrayList<String> items, ArrayList<String> images, boolean showImages) {
            this.showImages = showImages;
            this.items = items;

            this.inflater = LayoutInflater.from(activity);
        }

        public class ViewHolder {
            public SimpleDraweeView imageView;
            public TextView titleView;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled. A row is inflated only when none is passed in, and its views are
            // cached in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.a_my_bottom_selection_dialog_row, null);

                holder.imageView = (SimpleDraweeView) view.findViewById(R.id.img);
                holder.titleView = (TextView) view.findViewById(R.id.title);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.titleView.setText(this.items.get(position));

            // Visibility is set in both branches so a recycled row's image view is always set to
            // match showImages.
            if (this.showImages) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageURI(ImageSelectionDialog.this.images.get(position));
            } else
                holder.imageView.setVisibility(View.GONE);

            return view;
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
