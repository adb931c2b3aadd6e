/*
 * Shows an intro pager that builds one page per Comment in slides, with a circle indicator bound
 * to the pager. Each page maps Comment fields onto two images and two texts. The last page also
 * reveals a skip button carrying skipListener. Building the dialog writes "welcome" = false to the
 * app preferences.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import app.data.Comment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class WelcomeDialog extends Dialog {
    public Context context;

    public CirclePageIndicator indicator;

    public ViewPager pager;

    public TextView skipView;
    /**
     * Pages read this as they are built, so a listener assigned later does not reach pages already
     * created.
     */
    public View.OnClickListener skipListener;

    public ArrayList<Comment> slides;

    public class WelcomePagerAdapter extends PagerAdapter {
        public LayoutInflater inflater = LayoutInflater.from(WelcomeDialog.this.context);

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so plain equality
            // identifies it.
            return view.equals(obj);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept: saveState returns null and restoreState ignores its input.
            return null;
        }

        @Override
        public int getCount() {
            return WelcomeDialog.this.slides.size();
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Removes the same view object that instantiateItem returned as the key.
            viewGroup.removeView((View) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            View inflate = this.inflater.inflate(R.layout.a_my_welcome_dialog_row, viewGroup, false);
            Comment comment = WelcomeDialog.this.slides.get(i);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) inflate.findViewById(R.id.img_back);
            SimpleDraweeView simpleDraweeView2 = (SimpleDraweeView) inflate.findViewById(R.id.img);
            TextView textView = (TextView) inflate.findViewById(R.id.title);
            TextView textView2 = (TextView) inflate.findViewById(R.id.desc);
            // Overwritten by every page built, so this field holds the skip view of the most
            // recently built page, which the pager may build ahead of the visible one.
            WelcomeDialog.this.skipView = (TextView) inflate.findViewById(R.id.tv_skip);
            WelcomeDialog.this.skipView.setOnClickListener(WelcomeDialog.this.skipListener);
            // Fields are used by position rather than meaning: replyTo is the background image
            // URI, timestamp the front image URI, author the title and body the description.
            simpleDraweeView.setImageURI(comment.replyTo);
            simpleDraweeView2.setImageURI(comment.timestamp);
            textView.setText(comment.author);
            textView2.setText(comment.body);
            // The skip button is only shown on the last page
            if (i == WelcomeDialog.this.slides.size() - 1) {
                // With three slides only index 2 shows the button, labelled with that slide's
                // author text.
                WelcomeDialog.this.skipView.setText(comment.author);
                WelcomeDialog.this.skipView.setVisibility(View.VISIBLE);
            } else {
                WelcomeDialog.this.skipView.setVisibility(View.GONE);
            }
            // Index 0 places the page first among the pager's children.
            viewGroup.addView(inflate, 0);
            return inflate;
        }
    }

    public WelcomeDialog(Context context, ArrayList<Comment> arrayList) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        setCancelable(true);
        // Back dismisses the dialog, but a touch outside does not.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.color.a_black12);
        setContentView(R.layout.a_my_welcome_dialog);
        this.context = context;
        this.slides = arrayList;
        this.indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setAdapter(new WelcomePagerAdapter());
        this.indicator.setViewPager(this.pager);
        // commit writes synchronously, and it runs at construction even if show is never called.
        APP.prefsEditor.putBoolean("welcome", false);
        APP.prefsEditor.commit();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
