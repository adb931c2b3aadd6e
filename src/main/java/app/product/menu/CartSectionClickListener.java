/*
 * Handles a tap on a branch row in CartDetails: it marks the row as selected in the first
 * extraItems Question, copies the branch's fields into the cart's recipient and cargo fields, and
 * starts CargoInfoTask behind the loading dialog. When the branch carries scores, the user first
 * picks one from a SelectionDialog, and that pick supplies orderNote and the Question's endIndex;
 * otherwise orderNote is cleared.
 */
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
        // Branches with scores need a second choice before loading, while branches without them go
        // straight to the task.
        if (cartSection.scores.size() > 0) {
            ArrayList<String> e = new ArrayList<>();
            for (int i = 0; i < cartSection.scores.size(); i++) {
                e.add((cartSection.scores.get(i).scoreValue));
            }
            // Newlines in the title resource are replaced with spaces so a multi-line string shows
            // as one line.
            SelectionDialog selectionDialog = new SelectionDialog(cartHolder.cartDetails.activity, e, cartHolder.cartDetails.getString(R.string.s_select_branch).replaceAll("\n", " "), 0);
            selectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A negative selectedIndex means no choice was made, so neither the row
                    // selection nor the cart fields change.
                    if (selectionDialog.selectedIndex > -1) {
                        // extraItems slot 0 holds the branch selection: startIndex is the branch
                        // row and endIndex the chosen score, and notifyDataSetChanged redraws the
                        // rows after the change.
                        Question q = cartHolder.cartDetails.extraItems.get(0);
                        q.startIndex = position;
                        q.endIndex = selectionDialog.selectedIndex;
                        cartHolder.cartDetails.extraItems.set(0, q);
                        cartHolder.notifyDataSetChanged();
                        cartHolder.cartDetails.orderNote = cartSection.scores.get(selectionDialog.selectedIndex).scoreName;
                        cartHolder.cartDetails.recipientName = cartSection.id;
                        cartHolder.cartDetails.recipientPhone = cartSection.fileUrl;
                        cartHolder.cartDetails.cargoAddress = cartSection.validity;
                        cartHolder.cartDetails.cargoDistrict = cartSection.additionalUrl;
                        // The loading dialog is shown before the task starts so it is already up
                        // while the request runs.
                        cartHolder.cartDetails.loadingDialog.show();
                        cartHolder.cartDetails.new CargoInfoTask().execute();
                    }
                }
            });
            selectionDialog.show();
        } else {
            Question q = cartHolder.cartDetails.extraItems.get(0);
            q.startIndex = position;
            cartHolder.cartDetails.extraItems.set(0, q);
            cartHolder.notifyDataSetChanged();
            cartHolder.cartDetails.recipientName = cartSection.id;
            cartHolder.cartDetails.recipientPhone = cartSection.fileUrl;
            cartHolder.cartDetails.cargoAddress = cartSection.validity;
            cartHolder.cartDetails.cargoDistrict = cartSection.additionalUrl;
            cartHolder.cartDetails.orderNote = "";
            cartHolder.cartDetails.loadingDialog.show();
            cartHolder.cartDetails.new CargoInfoTask().execute();
        }
    }

    public CartSectionClickListener(CartDetails.BranchAdapter cartHolder, BranchItem cartSection, int position) {
        this.cartHolder = cartHolder;
        this.cartSection = cartSection;
        this.position = position;
    }
}
