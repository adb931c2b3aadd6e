/*
 * Activity base that applies the app language to its own resources in both onCreate and onResume,
 * so a language changed while the screen was away takes effect when it returns. The language
 * string is split on '-' into language and country, e.g. "tr-TR" gives Locale("tr", "TR"), so the
 * value must contain a '-'.
 */
package app.core.screen.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.permission.helper.PermissionActivity;

import java.util.Locale;

import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;

// Base AppCompat activity that applies the app language to its resources.

public abstract class BaseFragmentActivity extends PermissionActivity {

    /**
     * Set to this in onCreate; onResume reads it, so onCreate has to run first.
     */
    public AppCompatActivity activity;
    /**
     * Built in onCreate as a cancelable dialog, ready for subclasses to show.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onResume() {

        String[] languageParts = APP.getLanguage().split("-");
        Locale locale = new Locale(languageParts[0], languageParts[1]);
        Configuration conf = new Configuration();
        conf.locale = locale;
        Context context = activity;
        Resources baseResources = context.getResources();
        DisplayMetrics dm = baseResources.getDisplayMetrics();
        // Updating the Resources configuration changes the locale used for strings this activity
        // loads afterwards.
        baseResources.updateConfiguration(conf, dm);
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        // Needs activity, which is assigned on the line before.
        loadingDialog = new LoadingDialog(activity,true);

        String[] languageParts = APP.getLanguage().split("-");
        Locale locale = new Locale(languageParts[0], languageParts[1]);
        Configuration conf = new Configuration();
        conf.locale = locale;
        Context context = activity;
        Resources baseResources = context.getResources();
        DisplayMetrics dm = baseResources.getDisplayMetrics();
        baseResources.updateConfiguration(conf, dm);

    }

}
