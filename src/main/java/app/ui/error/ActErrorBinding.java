/*
 * Binds the error screen layout: it inflates act_error, looks up the restart text view and wraps
 * both in one holder. A missing view fails at once with an exception that names the resource.
 */
package app.ui.error;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import tr.brirovex.istanbul.farmasi.R;

public final class ActErrorBinding {
  public final LinearLayout rootView;

  public final AppCompatTextView restartButton;

  public ActErrorBinding(LinearLayout rootView, AppCompatTextView restartButton) {
    this.rootView = rootView;
    this.restartButton = restartButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActErrorBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not resolved against a container;
    // the caller attaches getRoot() itself.
    View root = inflater.inflate(R.layout.act_error, null, false);
    AppCompatTextView restartButton = (AppCompatTextView) root.findViewById(R.id.tvRestart);
    if (restartButton == null) {
      // The resource name is looked up only on failure, to build the exception message.
      String missingId = root.getResources().getResourceName(R.id.tvRestart);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
    return new ActErrorBinding((LinearLayout) root, restartButton);
  }
}
