/*
 * Hosts a Brightcove video view that plays a single stream, chosen by build flavor. The "tvlow"
 * flavor plays videoUrl as MP4; other flavors play HLS from videoUrl or fallbackUrl, depending on
 * primarySource. onCreateView inflates the layout, registers event listeners for control
 * visibility, the buffering spinner and error logging, then adds the video, starts it and
 * publishes the view in sharedVideoView. newInstance or setUrls must run before the view is
 * created, because onCreateView reads the URLs. restartStream and restartPlayback switch sources
 * on the running view.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayerFragment;
import com.bravinex.herotalkies.BuildConfig;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.htplayer.widget.TVSampleAVBaseVideoView;

import common.logging.Logger;

public class VideoPlayerFragment extends BrightcovePlayerFragment {

    /**
     * Static reference to the most recently created video view, assigned at the end of
     * onCreateView.
     */
    public static com.brightcove.player.view.BaseVideoView sharedVideoView = null;
    public static String HLS_URL_KEY = "com.bravinex.herotalkies.HLS_URL";
    public ProgressBar progressBar;
    /**
     * Picks the HLS URL when the view is first created, and is flipped by restartStream and
     * restartPlayback.
     */
    public boolean primarySource = true;

    private String videoUrl;
    private String fallbackUrl;
    private ControlsListener controlsListener = null;

    public void setControlsListener(ControlsListener listener) {
        controlsListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_sample_av_video, container, false);

        // baseVideoView is assigned before super.onCreateView runs, and every event registration
        // below uses it.
        baseVideoView = (BaseVideoView) view.findViewById(R.id.brightcove_video_view);
        super.onCreateView(inflater, container, savedInstanceState);
        // Emits an "enterFullScreen" event on the view's emitter before any listeners are
        // attached.
        baseVideoView.getEventEmitter().emit("enterFullScreen");
        progressBar = (ProgressBar) view.findViewById(R.id.pbVideoProgress);

        baseVideoView.getEventEmitter().on("didShowMediaControls", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (controlsListener != null) controlsListener.onControlsShown();

                // Each time the controls appear, the fast-forward, rewind and play buttons are
                // hidden again.
                baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id
                        .fast_forward).getButton().setVisibility(View.GONE);
                baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id
                        .rewind).getButton().setVisibility(View.GONE);
                baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id
                        .play).getButton().setVisibility(View.GONE);


            }
        });
        baseVideoView.getEventEmitter().on("didHideMediaControls", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (controlsListener != null) controlsListener.onControlsHidden();
                // After the hidden callback, the media controller is shown again straight away.
                baseVideoView.getBrightcoveMediaController().show();
            }
        });

        baseVideoView.getEventEmitter().on("error", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.log(event.toString());
            }
        });

        // The spinner shows while buffering and is hidden when buffering completes or when a video
        // is set.
        baseVideoView.getEventEmitter().on("bufferingCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });
        baseVideoView.getEventEmitter().on("didSetVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });

        baseVideoView.getEventEmitter().on("bufferingStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Wildcard listener registered for every event; its body is empty.
        baseVideoView.getEventEmitter().on("*", new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        // Source choice: "tvlow" plays videoUrl as MP4; any other flavor plays HLS from videoUrl
        // when primarySource is true and from fallbackUrl otherwise.
        if(BuildConfig.FLAVOR.equals("tvlow"))
        {
            Video vid = Video.createVideo(videoUrl, DeliveryType.MP4);
            baseVideoView.add(vid);
        } else {
            if (primarySource) {
                Video vid = Video.createVideo(videoUrl, DeliveryType.HLS);
                baseVideoView.add(vid);
            } else {
                Video vid = Video.createVideo(fallbackUrl, DeliveryType.HLS);
                baseVideoView.add(vid);
            }
        }

        baseVideoView.getEventEmitter().on("controlBarCreated", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Only for a TVSampleAVBaseVideoView: the three buttons lose focusability and the
                // control bar is hidden. Any exception is swallowed, so a missing control does not
                // stop setup.
                if(baseVideoView instanceof TVSampleAVBaseVideoView)
                {
                    try {
                        baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id.fast_forward).getButton().setFocusable(false);
                        baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id.rewind).getButton().setFocusable(false);
                        baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id.play).getButton().setFocusable(false);

                        ((BrightcoveControlBar) (baseVideoView).findViewById(com.brightcove.player.R.id.brightcove_control_bar)).setVisibility(View.GONE);
                    }catch(Exception ex)
                    {}
                }
            }
        });


        // Playback starts right after the video is added, before the view is returned.
        baseVideoView.start();

        sharedVideoView = baseVideoView;
        return view;
    }

    /**
     * The URLs are stored in fields rather than in the arguments Bundle.
     */
    public static VideoPlayerFragment newInstance(String url, String fallbackUrl) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setUrls(url, fallbackUrl);
        return videoPlayerFragment;
    }

    public void setUrls(String url, String fallbackUrl) {
        videoUrl = url;
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * Switches to the fallback source and stops and clears the view only if it is playing. On
     * "tvlow" it replays videoUrl as MP4, since that flavor has no fallback path.
     */
    public void restartStream() {
        primarySource = false;
        if (baseVideoView.isPlaying()) {
            baseVideoView.stopPlayback();
            baseVideoView.clear();
        }
        Video vid = BuildConfig.FLAVOR.equals("tvlow") ? Video.createVideo(videoUrl, DeliveryType.MP4)
                : Video.createVideo(fallbackUrl, DeliveryType.HLS);
        baseVideoView.add(vid);
        baseVideoView.start();
    }

    /**
     * Returns to the primary URL, using the same stop, clear and start sequence as restartStream.
     */
    public void restartPlayback() {
        primarySource = true;
        if (baseVideoView.isPlaying()) {
            baseVideoView.stopPlayback();
            baseVideoView.clear();
        }
        Video vid = Video.createVideo(videoUrl,
                BuildConfig.FLAVOR.equals("tvlow") ? DeliveryType.MP4 : DeliveryType.HLS);
        baseVideoView.add(vid);
        baseVideoView.start();
    }

    /**
     * Called from the media-control show and hide events registered in onCreateView.
     */
    public interface ControlsListener {
        void onControlsShown();

        void onControlsHidden();
    }
}
