/*
 * Shows a product's reviews, which come as one delimited string in the "comment_data" extra rather
 * than from the network. onCreate builds the header with a back button and the review title,
 * styles the list, splits the string into Rating objects and then binds CommentAdapter to that
 * list. The list is built once and does not change while the screen is open. Each row shows a
 * name, a date, the comment text and a star bar filled after a short delay.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import app.data.Rating;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.R;

public class ProductComment extends BaseFragmentActivity {

    public String commentData;

    public JazzyListView listView;
    public ArrayList<Rating> comments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_layout_listview2);

        // The extra must be supplied; an empty string gives an empty list.
        commentData = getIntent().getStringExtra("comment_data");

        //------------------------------------------------------------------------------------------//
        // Init the Title & Left Element
        // Img for Left, Big Text Title & Empty Right
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        // Set Left Button
        ImageView img = (ImageView) findViewById(R.id.img_left);
        img.setImageResource(R.drawable.b_ic_prew_white);
        img.setColorFilter(getResources().getColor(R.color.a_black11));

        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set TextView Title
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setTextColor(getResources().getColor(R.color.a_black11));

        title.setText(getString(R.string.s_review));

        //------------------------------------------------------------------------------------------//
        // Layout Type & Empty View
        listView = (JazzyListView) findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);

        // A transparent divider five dp high leaves a gap between the review rows.
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp5));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Review rows do nothing when tapped.
        listView.setOnItemClickListener(null);

        //------------------------------------------------------------------------------------------//
        comments = new ArrayList<>();

        if (!commentData.contentEquals("")) {
            // Reviews are separated by "[--]" and their fields by "[-]". There are up to seven
            // fields, and missing ones become "", so a record "n[-]d" fills the first two and
            // leaves five empty.
            String comment_list[] = commentData.split("\\[--\\]");

            String comment_details[];
            for (int i = 0; i < comment_list.length; i++) {
                comment_details = comment_list[i].split("\\[-\\]");

                Rating comment = new Rating(
                        comment_details.length > 0 ? comment_details[0] : "",
                        comment_details.length > 1 ? comment_details[1] : "",
                        comment_details.length > 2 ? comment_details[2] : "",
                        comment_details.length > 3 ? comment_details[3] : "",
                        comment_details.length > 4 ? comment_details[4] : "",
                        comment_details.length > 5 ? comment_details[5] : "",
                        comment_details.length > 6 ? comment_details[6] : ""
                );

                comments.add(comment);
            }
        }

        // Built after comments is filled, so the first layout pass already shows every review.
        ListAdapter adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    public class CommentAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public CommentAdapter() {
            inflater = LayoutInflater.from(ProductComment.this.activity);
        }

        public int getCount() {
            return comments.size();
        }

        public Object getItem(int position) {
            return comments.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi;

            // Rows are inflated once and their views cached in the tag; a recycled row reuses
            // convertView and its holder.
            final Rating item = comments.get(position);

            CommentViewHolder holder = null;
            if (convertView == null) {
                holder = new CommentViewHolder();

                vi = inflater.inflate(R.layout.c_item_product_comment, null);

                holder.name = (TextView) vi.findViewById(R.id.tv_name);
                holder.date = (TextView) vi.findViewById(R.id.tv_date);
                holder.commentText = (TextView) vi.findViewById(R.id.tv_comment);
                holder.rating = (MaterialRatingBar) vi.findViewById(R.id.rating);

                vi.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();

                vi = convertView;
            }

            holder.name.setText(item.ratingValue);                  // Name
            holder.date.setText(item.ratingNote);                   // Date
            holder.commentText.setText(item.ratingSource);          // Comment

            // A score that fails to parse leaves 0, so the bar shows no stars.
            float ratingx = 0;
            try {
                ratingx = Float.parseFloat(item.ratingScale);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            final CommentViewHolder holderRef = holder;
            final float progress = ratingx;

            // Five stars over a maximum of 50 means progress is the score times ten: a score of
            // 3.5 gives 35, drawn as three and a half stars.
            holderRef.rating.setNumStars(5);
            holderRef.rating.setMax(50);
            // Apply the rating progress after a short delay
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holderRef.rating.setProgress((int) (progress * 10), true);
                    } else {
                        holderRef.rating.setProgress((int) (progress * 10));
                    }
                }
            }, 250);

            // Clears any listener so that no row, new or recycled, responds to taps.
            vi.setOnClickListener(null);

            return vi;
        }

        public class CommentViewHolder {
            public TextView name;
            public TextView date;
            public TextView commentText;
            public MaterialRatingBar rating;
        }
    }
}
