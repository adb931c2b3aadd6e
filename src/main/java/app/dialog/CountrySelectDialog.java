/*
 * Lets the user pick an entry from a dropdown of Path names shown over a muted, looping background
 * video, then records the choice and closes itself. An entry with more than one step first opens a
 * popup list of its step names. The result is two public indices: selectedIndex for the Path and
 * selectedPosition for the step, with selectedIndex staying -1 until an entry is chosen.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;
import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import app.data.Path;
import app.network.LoadingDialog;
import tr.brirovex.istanbul.farmasi.R;

public class CountrySelectDialog extends Dialog {
    public ArrayList<Path> countries = new ArrayList<>();
    public AppCompatActivity activity;
    /**
     * Index into countries of the chosen entry, or -1 while none has been picked.
     */
    public int selectedIndex = -1;
    /**
     * Index of the chosen step within that entry; stays 0 when the entry has one step or none.
     */
    public int selectedPosition = 0;
    public ScalableVideoView videoView;
    public BetterSpinner countrySpinner;

    public CountrySelectDialog(AppCompatActivity activity, ArrayList<Path> countries, String hint) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.activity = activity;
        this.countries = countries;
        new LoadingDialog(activity, true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.a_my_select_country_dialog);

        videoView = (ScalableVideoView) findViewById(R.id.video_view);
        try {
            videoView.setRawData(R.raw.video_init);
            videoView.setVolume(0, 0);
            videoView.setLooping(true);
            // Playback starts only from the prepared callback, after prepare() has loaded the
            // muted, looping clip.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.prepare();
        } catch (IOException ioe) {

        }

        // Spinner labels are built in list order, so a clicked position maps straight back to
        // countries.get(position).
        final String[] countryName = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            countryName[i] = countries.get(i).pathName;

        }

        countrySpinner = (BetterSpinner) findViewById(R.id.spinner1);
        countrySpinner.setCompoundDrawables(null, null, null, null);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_dropdown_item_1line, countryName);
        countrySpinner.setAdapter(dataAdapter);
        countrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Entries with two or more steps need a second choice; for example, three steps
                // produce a popup with action ids 0, 1 and 2.
                if ((CountrySelectDialog.this.countries.get(position).steps.size()) > 1) {

                    // Reset before the popup opens so a stale step index is not kept.
                    selectedPosition = 0;
                    QuickAction picker = new QuickAction(CountrySelectDialog.this.activity, 1);
                    int textColor = ContextCompat.getColor(activity, R.color.a_white13);


                    picker.setColor(textColor);
                    picker.setEnabledDivider(true);
                    picker.setAnimStyle(QuickAction.Animation.REFLECT);


                    int i = 0;
                    for (i = 0; i < countries.get(position).steps.size(); i++) {

                        // The action id is the step's index, which is how selectedPosition is
                        // recovered in the click handler.
                        ActionItem option = new ActionItem(i, CountrySelectDialog.this.countries.get(position).steps.get(i).holderName);
                        option.setSticky(false);
                        picker.addActionItem(option);

                    }

                    picker.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(ActionItem item) {
                            selectedPosition = item.getActionId();
                            // selectedIndex is set only once a step is picked, so closing the
                            // popup without a choice leaves it unchanged.
                            selectedIndex = position;
                            // Closing is deferred by 250 ms on the current looper rather than done
                            // inside the click callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 250);

                        }
                    });
                    picker.show(CountrySelectDialog.this.countrySpinner);
                } else {
                    // A single-step or step-less entry is final on its own, with selectedPosition
                    // left at 0.
                    selectedIndex = position;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 250);

                }
            }
        });
        countrySpinner.setHint(hint);
        selectedIndex = -1;
        selectedPosition = 0;
        // These are static setters on QuickAction, so they act on the class rather than one popup,
        // and they run before any click can build a picker.
        QuickAction.setDefaultColor(ResourcesCompat.getColor(this.activity.getResources(), R.color.a_gray21, null));
        QuickAction.setDefaultTextColor(Color.WHITE);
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
