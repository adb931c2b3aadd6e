/*
 * Shows one team member's details full screen, mixing fields of a TeamMember with the positional
 * strings in details. The header's back area closes the dialog. The order button opens
 * TeamManagementOrder for the member's customerId. All views are filled once in the constructor,
 * so later changes to member or details are not shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.TeamMember;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.left_side.TeamManagementOrder;

public class TeamMemberDetailDialog extends Dialog {
    public AppCompatActivity activity;
    /**
     * Read by position: 0 and 1 joined by a space form the name, then 3 mail, 4 phone, 5 address,
     * 6 register date, with index 2 not read here. Any index past the array's end yields "", so
     * {"A"} gives the name "A " and empty mail, phone, address and date rather than an exception.
     */
    public String[] details;
    public TeamMember member;

    public TeamMemberDetailDialog(AppCompatActivity activity, TeamMember member, String[] details) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.activity = activity;
        this.member = member;
        this.details = details;
        new LoadingDialog(activity, true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.a_my_team_member_detail_dialog);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setTextColor(this.activity.getResources().getColor(R.color.a_black11));
        textView.setText(this.activity.getString(R.string.s_detail));
        ImageView imageView = (ImageView) findViewById(R.id.img_left);
        imageView.setImageResource(R.drawable.b_ic_prew_white);
        imageView.setColorFilter(this.activity.getResources().getColor(R.color.a_black11));
        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header's left area only closes this dialog.
                TeamMemberDetailDialog.this.dismiss();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(String.format(this.activity.getString(R.string.s_name_and_level), new Object[]{new StringBuilder(String.valueOf(this.details.length > 0 ? this.details[0] : "")).append(" ").append(this.details.length > 1 ? this.details[1] : "").toString(), this.member.instantLevel})));
        ((TextView) findViewById(R.id.number)).setText(this.member.consultantNo);
        ((TextView) findViewById(R.id.mail)).setText(Html.fromHtml(String.format(this.activity.getString(R.string.s_mail_x), new Object[]{this.details.length > 3 ? this.details[3] : ""})));
        ((TextView) findViewById(R.id.phone)).setText(Html.fromHtml(String.format(this.activity.getString(R.string.s_phone_x), new Object[]{this.details.length > 4 ? this.details[4] : ""})));
        ((TextView) findViewById(R.id.address)).setText(Html.fromHtml(String.format(this.activity.getString(R.string.s_address_x), new Object[]{this.details.length > 5 ? this.details[5] : ""})));
        ((TextView) findViewById(R.id.date)).setText(Html.fromHtml(String.format(this.activity.getString(R.string.s_register_date_x), new Object[]{this.details.length > 6 ? this.details[6] : ""})));
        ((TextView) findViewById(R.id.point1)).setText(new StringBuilder("P:").append(this.member.personalOrderPoint).toString());
        ((TextView) findViewById(R.id.point2)).setText(new StringBuilder("G:").append(this.member.groupOrderPoint).toString());
        ((TextView) findViewById(R.id.order)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a localized "title" and the member's customerId as "member_id"; the
                // dialog stays open behind the started activity.
                TeamMemberDetailDialog.this.activity.startActivity(new Intent(TeamMemberDetailDialog.this.activity, TeamManagementOrder.class).putExtra("title", TeamMemberDetailDialog.this.activity.getString(R.string.s_orders)).putExtra("member_id", TeamMemberDetailDialog.this.member.customerId));
            }
        });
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
