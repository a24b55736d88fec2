/*
 * Plays a sample stream behind three buttons and saves the user's pick in the pref_sound
 * preference before closing. onCreate marks the first run as done, keeps the screen on, adds the
 * player fragment with two stream URLs and requests audio focus. Giving focus to tv_bt_twopointone
 * calls restartStream, and giving focus to tv_bt_fivepointone calls restartPlayback. Each click or
 * back press releases audio, saves pref_sound and finishes. pref_sound is false only when
 * tv_bt_twopointone is clicked; back, skip and tv_bt_fivepointone all store true.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.htplayer.player.TvVideoFragment;

import tv.com.bravinex.herotalkies.fragment.VideoPlayerFragment;

public class TVSampleAVTestingVideoActivity extends BaseActivity2 implements VideoPlayerFragment.ControlsListener  {
    private VideoPlayerFragment videoFragment;
    /**
     * Passed as the second URL to VideoPlayerFragment.newInstance, after aacUrl.
     */
    final String stereoUrl = "https://vod1.example/video_assets/preview_clips/VV/2_0/masters.m3u8";
    final String aacUrl = "https://vod1.example/video_assets/preview_clips/VV/AAC/masters.m3u8";
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_bt_twopointone)
    Button tv_bt_twopointone;
    @BindView(R.id.tv_bt_fivepointone)
    Button tv_bt_fivepointone;
    @BindView(R.id.tv_bt_skipSample)
    Button tv_bt_skipSample;
    /**
     * Kept so releaseAudio can abandon the same listener; reset to null afterwards, so a later
     * release skips the abandon call.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen decorations; it is set
        // only from KitKat on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.tv_activity_sample_av_testing);
        ButterKnife.bind(this);
        // is_first_time is cleared as soon as this screen opens, before any choice, so every exit
        // path leaves it false.
        markFirstTimeDone();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(View.GONE);
        setupPlayer();
        requestAudioFocus();
    }

    /**
     * Requests lasting focus on the music stream. On a permanent loss the listener abandons focus
     * itself; transient losses, ducking and regains are passed over.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS: {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        am.abandonAudioFocus(focusListener);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_GAIN:{
                        break;
                    }
                    default:
                }
            }
        };

        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        }
    }

    @Override
    public void onControlsShown() {

    }

    @Override
    public void onControlsHidden() {

    }

    /**
     * Back counts as the same choice as skip: pref_sound becomes true.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseAudio();
        saveSoundPreference(true);
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the static position hooks on both player fragment classes, then abandons audio focus
     * if it is still held.
     */
    public void releaseAudio() {
        TvVideoFragment.playbackPositionSource = null;
        com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment.positionProvider = null;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        }
    }

    private void setupPlayer() {
        videoFragment = VideoPlayerFragment.newInstance(aacUrl,stereoUrl);
        // The commit is queued, not run at once, so the listener below is set on a fragment that
        // may not be attached yet.
        getFragmentManager().beginTransaction().replace(R.id.tv_brightcove_player_fragment, videoFragment, "videoFragment").commit();
        videoFragment.setControlsListener(this);
        tv_bt_twopointone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    videoFragment.restartStream();
                }
            }
        });
        tv_bt_fivepointone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    videoFragment.restartPlayback();
                }
            }
        });
        // Every click path releases audio before it saves the preference and finishes, so focus is
        // dropped before the activity closes.
        tv_bt_fivepointone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseAudio();
                saveSoundPreference(true);
                finish();

            }
        });
        tv_bt_twopointone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseAudio();
                saveSoundPreference(false);
                finish();

            }
        });
        tv_bt_skipSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseAudio();
                saveSoundPreference(true);
                finish();

            }
        });
    }

    /**
     * Writes pref_sound into the app's default shared preferences.
     */
    private void saveSoundPreference(boolean bol){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("pref_sound", bol); // value to store
        editor.apply();
        editor.commit();
    }

    /**
     * Stores is_first_time as false in the same default preferences.
     */
    public void markFirstTimeDone(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean("is_first_time", false); // value to store
        editor.apply();
        editor.commit();
    }
}
