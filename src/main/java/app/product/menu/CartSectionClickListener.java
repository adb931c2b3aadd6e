package app.product.menu;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

import app.data.BranchItem;
import app.data.Question;
import app.dialog.SelectionDialog;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;

public class CartSectionClickListener implements View.OnClickListener {
    public final CartDetails.BranchAdapter cartHolder;
    public final BranchItem cartSection;
    public final int position;

    @Override
    public void onClick(View v) {
        if (cartSection.branchSelectors.size() > 0) {
            ArrayList<String> e = new ArrayList<>();
            for (int i = 0; i < cartSection.branchSelectors.size(); i++) {
                e.add((cartSection.branchSelectors.get(i).optionValue));
            }
            SelectionDialog selectionDialog = new SelectionDialog(cartHolder.cartDetails.context, e, cartHolder.cartDetails.getString(R.string.s_select_branch).replaceAll("\n", " "), 0);
            selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (selectionDialog.selectedIndex > -1) {
                        Question q = cartHolder.cartDetails.questions.get(0);
                        q.startIndex = position;
                        q.endIndex = selectionDialog.selectedIndex;
                        cartHolder.cartDetails.questions.set(0, q);
                        cartHolder.a_4.b();
                        cartHolder.cartDetails.orderNote = cartSection.branchSelectors.get(selectionDialog.selectedIndex).optionText;
                        cartHolder.cartDetails.recipientName = cartSection.optionText;
                        cartHolder.cartDetails.recipientPhone = cartSection.optionFormat;
                        cartHolder.cartDetails.cargoAddress = cartSection.optionHint;
                        cartHolder.cartDetails.cargoDistrict = cartSection.optionText2;
                        cartHolder.cartDetails.progressDialog.show();
                        cartHolder.cartDetails.new UpdateDeliveryTask().execute();
                    }
                }
            });
            selectionDialog.show();
        } else {
            Question q = cartHolder.cartDetails.questions.get(0);
            q.startIndex = position;
            cartHolder.cartDetails.questions.set(0, q);
            cartHolder.a_4.b();
            cartHolder.cartDetails.recipientName = cartSection.optionText;
            cartHolder.cartDetails.recipientPhone = cartSection.optionFormat;
            cartHolder.cartDetails.cargoAddress = cartSection.optionHint;
            cartHolder.cartDetails.cargoDistrict = cartSection.optionText2;
            cartHolder.cartDetails.orderNote = "";
            cartHolder.cartDetails.progressDialog.show();
            cartHolder.cartDetails.new UpdateDeliveryTask().execute();
        }
    }

    public CartSectionClickListener(CartDetails.BranchAdapter cartHolder, BranchItem cartSection, int position) {
        this.cartHolder = cartHolder;
        this.cartSection = cartSection;
        this.position = position;
    }
}
