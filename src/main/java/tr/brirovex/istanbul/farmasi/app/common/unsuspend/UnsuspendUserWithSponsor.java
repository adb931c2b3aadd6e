/*
 * Shows the sponsor path of the user unsuspend flow, filled from the second [---] section of the
 * mainPart3 extra. That section is split on [--] into up to four parts. The first [-] item of the
 * first part labels both title1 and tv_sponsor, the second part is the code text, the third is
 * HTML for title2 and the fourth labels title3. Each view falls back to an empty string when its
 * part is missing.
 */
package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.R;

public class UnsuspendUserWithSponsor extends BaseFragmentActivity {

    public String sponsorName = "", sponsorCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String mainPart3 = getIntent().getStringExtra("mainPart3");
        final String[] sections = mainPart3.split("\\[---\\]");

        setContentView(R.layout.z_layout_unsuspend_user_with_sponsor);

        ViewStub viewStub = (ViewStub) findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_img_img);
        viewStub.inflate();

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout linLeft = (LinearLayout) findViewById(R.id.top_left);
        linLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgCenter = (ImageView) findViewById(R.id.img_center);
        imgCenter.setImageResource(R.drawable.logo_top);

        /*///////////////////////////////////////////////////////////////////////////////////////
         * Create Items
         */
        String items = sections.length > 1 ? sections[1] : "";

        // Example: a second section of N[-]x[--]C[--]<b>T</b>[--]L sets title1 and tv_sponsor to
        // N, tv_code to C, title2 to a bold T and title3 to L; the x after [-] is not shown.
        String[] sc = items.split("\\[--\\]");
        String firstPart = sc[0];

        String[] firstSections = firstPart.split("\\[-\\]");

        TextView title1 = (TextView) findViewById(R.id.title1);
        title1.setText(firstSections.length > 0 ? firstSections[0] : "");

        TextView title2 = (TextView) findViewById(R.id.title2);
        // Only title2 is rendered as HTML; the other labels are set as plain text.
        title2.setText(Html.fromHtml(sc.length > 2 ? sc[2] : ""));

        TextView tvSponsor = (TextView) findViewById(R.id.tv_sponsor);
        tvSponsor.setText(firstSections.length > 0 ? firstSections[0] : "");
        tvSponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // always fails with a NullPointerException
                Objects.requireNonNull(UnsuspendUserWithSponsor.this);
                throw null;
            }
        });

        TextView tvCode = (TextView) findViewById(R.id.tv_code);
        tvCode.setText(sc.length > 1 ? sc[1] : "");
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // always fails with a NullPointerException
                Objects.requireNonNull(UnsuspendUserWithSponsor.this);
                throw null;
            }
        });

        TextView title3 = (TextView) findViewById(R.id.title3);
        title3.setText(sc.length > 3 ? sc[3] : "");
        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // always fails with a NullPointerException
                Objects.requireNonNull(UnsuspendUserWithSponsor.this);
                throw null;
            }
        });
    }
}
