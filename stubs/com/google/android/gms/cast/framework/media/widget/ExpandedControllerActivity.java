/*
 * Stand-in for the Google Cast framework's ExpandedControllerActivity: a plain screen for the
 * media playing on the Cast device, with its title and position, play/pause and a button that
 * ends the session.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Locale;

/**
 * Concrete here and built in code from two labels and two buttons, whereas the real
 * ExpandedControllerActivity is abstract, meant to be subclassed by the app, and inflates its own
 * layout with a seek bar and artwork.
 */
public class ExpandedControllerActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView titleView;
    private TextView positionView;
    private Button playPauseButton;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        positionView = new TextView(this);
        playPauseButton = new Button(this);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = client();
                if (client != null) {
                    client.togglePlayback();
                }
                refresh();
            }
        });
        Button stopButton = new Button(this);
        stopButton.setText("Stop casting");
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastContext.getSharedInstance(ExpandedControllerActivity.this).getSessionManager().endCurrentSession(true);
                finish();
            }
        });
        layout.addView(titleView);
        layout.addView(positionView);
        layout.addView(playPauseButton);
        layout.addView(stopButton);
        setContentView(layout);
    }

    private RemoteMediaClient client() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private void refresh() {
        RemoteMediaClient client = client();
        MediaInfo info = client == null ? null : client.getMediaInfo();
        MediaMetadata metadata = info == null ? null : info.getMetadata();
        String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
        titleView.setText(title != null ? title : "Nothing is casting");
        long seconds = client == null ? 0 : client.getApproximateStreamPosition() / 1000;
        positionView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        playPauseButton.setText(client != null && client.isPlaying() ? "Pause" : "Play");
        playPauseButton.setEnabled(info != null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(update);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(update);
        super.onPause();
    }
}
