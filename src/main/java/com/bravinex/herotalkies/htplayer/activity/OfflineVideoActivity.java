package com.bravinex.herotalkies.htplayer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinex.herotalkies.htplayer.R;
import com.bravinex.herotalkies.htplayer.player.PlayerHolder;
import com.bravinex.herotalkies.offlineDownload.DownloadRepository;
import com.bravinex.herotalkies.offlineDownload.OfflineDownloads;
import com.bravinex.herotalkies.offlineDownload.OfflinePlayerSource;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;

/**
 * Plays a downloaded item, found by the "download_id" extra in the offline store, from the
 * position where it was left. OfflinePlayerSource checks that the signed-in account made the
 * download, readies the local file and tracks the position while it plays.
 */
public class OfflineVideoActivity extends AppCompatActivity {

    private BaseVideoView videoView;
    private OfflinePlayerSource source;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoView = (BaseVideoView) findViewById(R.id.offline_video_view);
        // Set before the source starts its position tracker, which reads it.
        PlayerHolder.videoView = videoView;

        String downloadId = getIntent().getStringExtra("download_id");
        if (downloadId == null) {
            finish();
            return;
        }
        // The source reads the download manager's record of the id: an id never downloaded has none.
        if (OfflineDownloads.findByExtraData(this, downloadId) == null) {
            notAvailable();
            return;
        }
        source = new OfflinePlayerSource(this, downloadId);
        if (!source.isSelected()) {
            // The source has already told the user and finished this activity.
            return;
        }
        source.prepare();
        if (source.getDescription() == null) {
            notAvailable();
            return;
        }
        ((TextView) findViewById(R.id.offline_title)).setText(DownloadRepository.findDownload(downloadId).getTitle());
        videoView.add(Video.createVideo(source.getDescription(), DeliveryType.MP4));
        videoView.start();
        // The saved position is in seconds.
        if (source.getIndex() > 0) {
            seekToResumePosition(source.getIndex() * 1000);
        }
    }

    private void notAvailable() {
        Toast.makeText(this, "This download is not available offline", Toast.LENGTH_LONG).show();
        finish();
    }

    // Polls until playback has started, then seeks, as the online players do.
    private void seekToResumePosition(final int positionMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.seekTo(positionMs);
                } else {
                    seekToResumePosition(positionMs);
                }
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying() && videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (source != null && source.isSelected() && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (source != null && source.isSelected()) {
            // Stops the tracker and locks the file again.
            videoView.stopPlayback();
            source.play();
            source.release();
        }
        if (PlayerHolder.videoView == videoView) {
            PlayerHolder.videoView = null;
        }
        super.onDestroy();
    }
}
