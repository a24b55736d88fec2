/*
 * Shows the TV playback settings: two switches saved as boolean default preferences, a playback
 * quality row, an advanced-settings entry, a login/logout row and a version label. onCreate binds
 * the views, wires the clicks and reads the switch states. When the user is logged in, it also
 * fetches the server's quality value over Volley and stores it under "pref_playback". onResume
 * reads that preference back into playbackQuality and refreshes the label, so a value changed on
 * the playback screen shows when the user returns. Every click arrives in one onClick, which
 * dispatches on the view id.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;

public class TVSettingsActivity extends BaseActivity2 implements View.OnClickListener {

    @BindView(R.id.switchSubtitles)
    Switch switchSubtitles;
    @BindView(R.id.switchSound)
    Switch switchSound;
    @BindView(R.id.tv_playBackSettings)
    RelativeLayout tv_playBackSettings;
    @BindView(R.id.tv_tvPlaybackQuality)
    TextView tv_tvPlaybackQuality;
    @BindView(R.id.tv_advancedSettings)
    TextView tv_advancedSettings;
    @BindView(R.id.tv_logout)
    TextView tv_logout;
    @BindView(R.id.tv_tvAppVersionName)
    TextView tv_tvAppVersionName;


    /**
     * Paired with qualityValues by index: entry i here is the label for entry i there. Both arrays
     * must keep the same length and order.
     */
    public final String[] qualityLabels =
            {"Auto",
                    "Ultra High",
                    "High",
                    "Medium",
                    "Low"
            };
    /**
     * These are the quality keys stored locally and sent by the server. updateQualityText matches
     * playbackQuality against them to pick the label at the same index.
     */
    public final String[] qualityValues =
            {"auto",
                    "ultra_high",
                    "high",
                    "medium",
                    "low"
            };

    /**
     * Holds the current quality key. It starts empty and is replaced from preferences in onResume
     * and from the server callback in onCreate.
     */
    public String playbackQuality = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tv_settings_fragment);
        // Binding must happen before setupViews and the listener calls below, because they use the
        // bound fields.
        ButterKnife.bind(this);
        findViewById(R.id.tv_advancedSettings).setOnClickListener(this);
        tv_advancedSettings.setVisibility(View.VISIBLE);
        setupViews();
        if (HerotalkiesSdk.isLoggedIn()) {
            // Runs only for logged-in users. On success the server value overwrites the local
            // preference and the label. On error nothing changes, so the value read from
            // preferences stays in place.
            Request request = HerotalkiesSdk.getInstance().dataStore.fetchDataUsage(new Callbacks.StringCallback() {
                @Override
                public void onResult(String str) {
                    TVSettingsActivity.this.playbackQuality = str;
                    TVSettingsActivity.this.savePlaybackQuality(TVSettingsActivity.this.playbackQuality);
                    TVSettingsActivity.this.updateQualityText();
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError herotalkiesError) {
                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "auto" when nothing is stored, which maps to the "Auto" label.
        this.playbackQuality = getPlaybackQuality();
        updateQualityText();
    }

    public String getPlaybackQuality() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_playback", "auto");
    }

    public void savePlaybackQuality(String str) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putString("pref_playback", str);
        edit.apply();
        edit.commit();
    }

    /**
     * Walks the paired arrays. For example, playbackQuality "high" matches index 2 and shows
     * "High". With an empty or unknown key nothing matches, so the label keeps its old text and
     * the playback row gets no click listener.
     */
    private void updateQualityText() {
        for (int i = 0; i < qualityLabels.length; i++) {
            if (qualityValues[i].equals(this.playbackQuality)) {
                tv_tvPlaybackQuality.setText(qualityLabels[i]);
                tv_playBackSettings.setOnClickListener(this);
            }
        }
    }

    private void setupViews() {
        this.switchSubtitles.setOnClickListener(this);
        this.switchSound.setOnClickListener(this);
        // The switch states come from "pref_cc" and "pref_sound", and each defaults to false when
        // unset.
        this.switchSubtitles.setChecked(getSubtitlesEnabled());
        this.switchSound.setChecked(getSoundEnabled());

        this.tv_logout.setOnClickListener(this);
        // For guests the same row reads Login. onClick checks the login state again rather than
        // relying on this text.
        if (!HerotalkiesSdk.isLoggedIn()) {
            this.tv_logout.setText("Login");
        }
        this.tv_tvAppVersionName = findViewById(R.id.tv_tvAppVersionName);
        // The version label joins fixed text with a character built from a code point.
        tv_tvAppVersionName.setText(new StringBuilder().append("அன்புடன் ").append(codePointToString(128151)).append(" மெட்ராஸில் செஞ்சது!\r\nVersion Name: 4.4:370").toString());
    }

    /**
     * Character.toChars returns two chars (a surrogate pair) for code points above 0xFFFF, such as
     * 128151, and one char otherwise. The result can therefore have length 2.
     */
    public String codePointToString(int i) {
        char[] charArray = Character.toChars(i);
        return new String(charArray);
    }

    /**
     * Sets the switch only if it is bound, then writes z to "pref_cc". Both branches store the
     * same value as z.
     */
    public void setSubtitlesEnabled(boolean z) {
        if (this.switchSubtitles != null) {
            this.switchSubtitles.setChecked(z);
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        if (z) {
            edit.putBoolean("pref_cc", true);
            edit.apply();
            edit.commit();
        } else {
            edit.putBoolean("pref_cc", false);
            edit.apply();
            edit.commit();
        }
    }

    public boolean getSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_sound", false);
    }

    public boolean getSubtitlesEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_cc", false);
    }

    /**
     * Follows the same pattern as setSubtitlesEnabled, but for "pref_sound".
     */
    public void setSoundEnabled(boolean z) {
        if (this.switchSound != null) {
            this.switchSound.setChecked(z);
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        if (z) {
            edit.putBoolean("pref_sound", true);
            edit.apply();
            edit.commit();
        } else {
            edit.putBoolean("pref_sound", false);
            edit.apply();
            edit.commit();
        }
    }


    /**
     * Switch clicks arrive here after the switch has toggled, so isChecked already holds the new
     * state, and that state is written straight to preferences.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.switchSound) {
            switch (id) {
                case R.id.switchSubtitles:
                    if (this.switchSubtitles.isChecked()) {
                        setSubtitlesEnabled(true);
                        break;
                    } else {
                        setSubtitlesEnabled(false);
                        break;
                    }
                case R.id.tv_advancedSettings:
                    // Guests get a toast instead of the advanced settings screen.
                    if (HerotalkiesSdk.isLoggedIn()) {
                        ActivityLauncher.openAdvancedSettings(TVSettingsActivity.this);
                    } else {
                        Toast.makeText(TVSettingsActivity.this, "Please login to continue", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_logout:
                    if (HerotalkiesSdk.isLoggedIn()) {
                        ActivityLauncher.openLogoutGuided(this);
                    } else {
                        // Guests go to login and this screen finishes. Logged-in users open the
                        // logout flow and this screen stays open.
                        ActivityLauncher.openLogin(TVSettingsActivity.this);
                        finish();
                    }
                    break;
                case R.id.tv_playBackSettings:
                    // Passes the current key so the playback screen can start from it.
                    ActivityLauncher.openPlayBackGuided(this, this.playbackQuality);
                    break;
            }
        } else if (this.switchSound.isChecked()) {
            setSoundEnabled(true);
        } else {
            setSoundEnabled(false);
        }
    }


}
