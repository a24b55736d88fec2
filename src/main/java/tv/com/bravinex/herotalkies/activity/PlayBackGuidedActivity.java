/*
 * Lets the user pick a video playback quality on a leanback guided-step screen. The activity
 * copies the "quality" intent extra into a static field, and the fragment reads that field to
 * check the matching option among five radio-style actions. Picking an option sends the chosen
 * value to the SDK's data store. Only on success is that action checked and the returned string
 * saved to the default shared preferences. The three arrays run in parallel: one index gives a
 * label, a value and a description, and that index is also the action id.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidanceStylist.Guidance;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.android.volley.Request;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.R;

import java.util.List;

public class PlayBackGuidedActivity extends FragmentActivity {
    /**
     * The three arrays must keep the same length and order, because the option loop is bounded by
     * this array while QUALITY_DESCRIPTIONS and QUALITY_VALUES are read at the same index.
     */
    private static final String[] QUALITY_LABELS = new String[] {
            "Auto (recommended)",
            "Ultra High",
            "High",
            "Medium",
            "Low"
    };
    public static final String[] QUALITY_VALUES = new String[] {
            "auto",
            "ultra_high",
            "high",
            "medium",
            "low"
    };
    private static final String[] QUALITY_DESCRIPTIONS = new String[] {
            "We choose the best for you",
            "3 GB/hour",
            "1.5 GB/hour",
            "0.7GB GB/hour",
            "0.3 GB/hour"
    };
    private static int DEFAULT_INDEX = 0;
    /**
     * This field is static so that the static fragment class can read it; the activity sets it in
     * onCreate. If the extra is absent, getStringExtra returns null, equals then fails for every
     * value, and no option starts checked.
     */
    private static String selectedQuality = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including re-creation, so a restored fragment still sees the
        // current extra.
        selectedQuality = getIntent().getStringExtra("quality");
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this,
                    new PlayBackGuidedFragment(), android.R.id.content);
        }
   }

    // all quality options share one check set, so they behave as radio buttons
    private static void  addQualityAction(List<GuidedAction> actions,Context context,String title,String description,boolean Ischecked,long id) {
        // The id is the array index, which onGuidedActionClicked casts back to int to choose the
        // value to send.
        GuidedAction guided = new GuidedAction.Builder(context)
                .title(title)
                .id(id)
                .description(description)
                .checkSetId(10)
                .build();
        // The initial checked state is set on the built action, since it depends on the value
        // stored in the activity.
        guided.setChecked(Ischecked);
        actions.add(guided);
    }

    public static class PlayBackGuidedFragment extends GuidedStepSupportFragment {

        @Override
        public @NonNull
        Guidance onCreateGuidance(Bundle savedInstanceState) {
            IconicsDrawable  icon = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_play_circle_filled)
                    .sizeDp(70);
            String title = "Change Video Quality" ;
            String breadcrumb = "Select a video quality or let it be \"Auto\" and " +
                    "Chumma irunga dude" ;
            String description = "";
            Guidance guidance = new Guidance(title,
                    breadcrumb, description, icon);
            return guidance;
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guidedstep_second_guidance;
                }
            };
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            return new GuidedActionsStylist() {
                @Override
                public int onProvideItemLayoutId() {
                    return (Build.VERSION.SDK_INT < 21)? R.layout.tv_lb_guided_actions_items : super.onProvideItemLayoutId();
                }
            };
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            // An info-only, disabled, unfocusable header row sits above the five options.
            GuidedAction action = new GuidedAction.Builder(getActivity())
                    .title("Playback settings")
                    .description("")
                    .multilineDescription(true)
                    .infoOnly(true)
                    .enabled(false)
                    .focusable(false)
                    .build();

            actions.add(action);
            // Example: with selectedQuality "high", only index 2 matches, so "High" starts checked
            // and actions 0 to 4 get ids 0 to 4.
            for (int index = 0; index < QUALITY_LABELS.length; index++) {
                addQualityAction(actions,getActivity(),QUALITY_LABELS[index],QUALITY_DESCRIPTIONS[index],
                        (QUALITY_VALUES[index].equals(selectedQuality))?true:false,index);
            }



        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Casting the long id back gives the array index set in onCreateActions; for example,
            // id 3 sends "medium".
            selectQuality((int)action.getId(),action);
        }

        private void selectQuality(int index,GuidedAction action){
            // Nothing is changed locally until the server answers, and an error leaves both the
            // check marks and the saved preference as they were.
            Request request = HerotalkiesSdk.getInstance().dataStore.updateDataUsage(
                    new Callbacks.StringCallback() {

                        @Override
                        public void onResult(String contents) {
                            action.setChecked(true);
                            // Stores the string the server returns, not QUALITY_VALUES[index]
                            // itself.
                            savePlaybackQuality(contents);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {

                        }
                    },
                    QUALITY_VALUES[index]);
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }

        /**
         * Saved under "pref_playback". apply() queues the write in the background, and commit()
         * then writes it synchronously on this thread. The app's context is used, since the
         * answer may come after the user has left this screen.
         */
        public void savePlaybackQuality(String value) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HerotalkiesSdk.getInstance().context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pref_playback", value);
            editor.apply();
            editor.commit();
        }
    }
}
