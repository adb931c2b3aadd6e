/*
 * Shows the first screen of the user unsuspend flow, built from the mainPart3 intent extra, and
 * lets the user choose between the sponsor path and the individual path. The extra is split into
 * sections on [---], and the first section is split on [-] into up to four labels for title1 to
 * title4. Tapping title3 opens UnsuspendUserWithSponsor and tapping title4 opens
 * UnsuspendUserIndividual; each receives the full mainPart3 string and picks out its own section.
 */
package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.R;

public class UnsuspendUser extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String mainPart3 = getIntent().getStringExtra("mainPart3");
        // The brackets and dashes are escaped because split takes a regular expression, so only
        // the literal [---] separates sections.
        final String[] sections = mainPart3.split("\\[---\\]");

        setContentView(R.layout.z_layout_unsuspend_user);

        ViewStub viewStub = (ViewStub) findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_img_img);
        viewStub.inflate();
        findViewById(R.id.tv_left_label).setVisibility(View.GONE);

        ImageView imgCenter = (ImageView) findViewById(R.id.img_center);
        imgCenter.setImageResource(R.drawable.logo_top);

        /*///////////////////////////////////////////////////////////////////////////////////////
         * Create Items
         */
        String items = sections.length > 0 ? sections[0] : "";
        // Example: a first section of A[-]B[-]C[-]D sets title1 to A and so on through title4 to
        // D; any missing item leaves its label empty.
        String[] itemValues = items.split("\\[-\\]");

        TextView title1 = (TextView) findViewById(R.id.title1);
        title1.setText(itemValues.length > 0 ? itemValues[0] : "");

        TextView title2 = (TextView) findViewById(R.id.title2);
        title2.setText(itemValues.length > 1 ? itemValues[1] : "");

        TextView title3 = (TextView) findViewById(R.id.title3);
        title3.setText(itemValues.length > 2 ? itemValues[2] : "");
        title3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, UnsuspendUserWithSponsor.class).putExtra("mainPart3", mainPart3));
            }
        });

        TextView title4 = (TextView) findViewById(R.id.title4);
        title4.setText(itemValues.length > 3 ? itemValues[3] : "");
        title4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, UnsuspendUserIndividual.class).putExtra("mainPart3", mainPart3));
            }
        });
    }
}
