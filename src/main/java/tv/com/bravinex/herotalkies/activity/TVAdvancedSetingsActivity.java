/*
 * Fetches the stream URLs of one fixed video and lets the user play them on either of two player
 * fragments. onCreate places an ExoPlayer fragment through the support fragment manager and a
 * Brightcove fragment through the platform manager, then requests the video. The buttons are wired
 * only after a successful answer, so a click cannot reach videoInfo while it is null. The player
 * buttons show one fragment, stop and hide the other, and store the choice under
 * "prefered_player". The stream buttons store a track name and play its URL on whichever player
 * that preference names.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Video2;

import com.android.volley.Request;
import com.brightcove.player.media.DeliveryType;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.htplayer.player.BrightcovePlayerFragment2;
import com.bravinex.herotalkies.htplayer.player.ExoPlayerFragment;

import timber.log.Timber;

public class TVAdvancedSetingsActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Shown while the video request is pending and hidden by every callback.
     */
    FrameLayout progressBarContainer;
    /**
     * Stays null until onVideo runs; the stream cases in onClick read it, and they become
     * reachable only after initPlayerButtons wires the buttons.
     */
    Video2 videoInfo;

    private ExoPlayerFragment exoPlayerFragment;
    private BrightcovePlayerFragment2 brightcovePlayerFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvadvanced_setings);
        progressBarContainer = (FrameLayout)findViewById(R.id.progressBarContainer);
        // A support fragment goes through the support manager, while the Brightcove fragment below
        // goes through the platform manager. Each commit is applied later, not during this call.
        exoPlayerFragment = ExoPlayerFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.exo2_player_fragment, exoPlayerFragment, "Exo2")
                .commit();
        brightcovePlayerFragment = BrightcovePlayerFragment2.newInstance();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.brightcove_player_fragment, brightcovePlayerFragment, "Brightcove")
                .commit();
        loadVideoInfo();
    }
    private void loadVideoInfo() {
        progressBarContainer.setVisibility(View.VISIBLE);
        // All identifying arguments are fixed literals, so this screen always asks for the same
        // content.
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchVideoContentUrl(
                "2218",
                "2218",
                "testing",
                "Pandigai",
                "0",
                new Callbacks.VideoUrlCallback() {

                    @Override
                    public void onVideo(base.com.bravinex.herotalkies.model.Video2 contents) {
                        progressBarContainer.setVisibility(View.GONE);
                        videoInfo = contents;
                        initPlayerButtons();
                    }

                    @Override
                    public void onVideoUnavailable() {

                        // When the video is unavailable, the progress container is hidden but the
                        // buttons are never wired, so nothing on screen responds.
                        progressBarContainer.setVisibility(View.GONE);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // This is an exact match on the server's message text. Both branches
                        // hide the progress container.
                        if(error.getDefaultMessage().equals("Not subscribed"))
                        {
                            Toast.makeText(TVAdvancedSetingsActivity.this,"Please renew the account",Toast.LENGTH_LONG).show();
                            progressBarContainer.setVisibility(View.GONE);
                        }
                        else {
                            Toast.makeText(TVAdvancedSetingsActivity.this,error.getDefaultMessage(),Toast.LENGTH_LONG).show();
                            progressBarContainer.setVisibility(View.GONE);
                        }
                    }
                });

        // fetchVideoContentUrl may return null. In that case nothing is queued, no callback runs,
        // and the progress container stays visible.
        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            Timber.d("Some error here");
        }
    }


    private void initPlayerButtons(){
        // Player 1 is selected, and saved as the preferred player, every time the video loads, so
        // it replaces any earlier stored choice before the Exo player is prepared.
        selectPlayer1();
        if (exoPlayerFragment != null) {
            exoPlayerFragment.preparePlayer();
        }
        findViewById(R.id.btPlayer1).setOnClickListener(this);
        findViewById(R.id.btPlayer2).setOnClickListener(this);
        findViewById(R.id.btPMD).setOnClickListener(this);
        findViewById(R.id.bt2PMD).setOnClickListener(this);
        findViewById(R.id.bt5AACPMD).setOnClickListener(this);
        findViewById(R.id.bt5AC3PMD).setOnClickListener(this);
    }
    /**
     * The track name is saved before playback starts. The player is chosen from the stored
     * preference rather than from the button state; the two agree because both select methods save
     * their choice.
     */
    private void playVideo(String url,DeliveryType type ,String videTrack) {
        savePreferredVideoTrack(videTrack);
        if(isPlayer1Preferred()) {
            exoPlayerFragment.playVideo(url,type);
        } else {
            brightcovePlayerFragment.playVideo(url,type);
        }
    }
    private void savePreferredVideoTrack(String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("prefered_video_track", value);
        editor.apply();
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids not listed here are ignored.
        switch (v.getId()){
            case R.id.btPlayer1: {
                selectPlayer1();
                selectButton(R.id.btPlayer1);
                break;
            }
            case R.id.btPlayer2: {
                selectPlayer2();
                selectButton(R.id.btPlayer2);
                break;
            }
            case R.id.btPMD: {
                selectButton(R.id.btPMD);
                playVideo(videoInfo.pmd,DeliveryType.MP4,"PMD");
                break;
            }
            case R.id.bt2PMD: {
                selectButton(R.id.bt2PMD);
                playVideo(videoInfo.twoChannelPmd,DeliveryType.MP4,"TWO_CHANNEL_PMD");
                break;
            }
            case R.id.bt5AACPMD: {
                selectButton(R.id.bt5AACPMD);
                playVideo(videoInfo.fiveChannelAacPmd,DeliveryType.MP4,"FIVE_CHANNEL_AAC_PMD");
                break;
            }
            case R.id.bt5AC3PMD: {
                selectButton(R.id.bt5AC3PMD);
                playVideo(videoInfo.fiveChannelAc3Pmd,DeliveryType.MP4,"FIVE_CHANNEL_AC3_PMD");
                break;
            }
        }
    }

    /**
     * Only the four stream buttons are cleared; the selection of the player buttons is managed by
     * selectPlayer1 and selectPlayer2.
     */
    private void selectButton(int id){
        findViewById(R.id.btPMD).setSelected(false);
        findViewById(R.id.bt2PMD).setSelected(false);
        findViewById(R.id.bt5AACPMD).setSelected(false);
        findViewById(R.id.bt5AC3PMD).setSelected(false);
        findViewById(id).setSelected(true);
    }
    private void selectPlayer2(){

        findViewById(R.id.btPlayer1).setSelected(false);
        findViewById(R.id.btPlayer2).setSelected(true);

        // The Exo player is stopped before it is hidden, so it does not keep playing behind the
        // Brightcove view.
        if (exoPlayerFragment != null) {
            exoPlayerFragment.stopPlayback();
            exoPlayerFragment.getView().setVisibility(View.GONE);


        }

        if (brightcovePlayerFragment != null) {
            brightcovePlayerFragment.getView().setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvPlayerLabel)).setText("Player2");

        }

        savePreferredPlayer("player2");
    }

    private void selectPlayer1(){

        findViewById(R.id.btPlayer1).setSelected(true);
        findViewById(R.id.btPlayer2).setSelected(false);

        if (exoPlayerFragment != null){
            exoPlayerFragment.getView().setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tvPlayerLabel)).setText("Player1 (Exo)");
        }


        // The same stop-then-hide order is used for the Brightcove player when switching back to
        // player 1.
        if (brightcovePlayerFragment != null){
            brightcovePlayerFragment.stopPlayback();
            brightcovePlayerFragment.getView().setVisibility(View.GONE);
        }
        savePreferredPlayer("player1");
    }

    private void savePreferredPlayer(String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("prefered_player", value);
        editor.apply();
        editor.commit();
    }

    public String getPreferredPlayer() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Returns "player1" when nothing has been stored yet.
        return sharedPreferences.getString("prefered_player", "player1");
    }
    public boolean isPlayer1Preferred() {
        // The match ignores case, and any other stored value, including "player2", routes playback
        // to the Brightcove fragment.
        return (getPreferredPlayer().equalsIgnoreCase("player1"))?true:false;
    }

}
