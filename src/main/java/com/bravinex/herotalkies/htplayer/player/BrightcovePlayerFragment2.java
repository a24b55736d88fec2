/*
 * Extends Brightcove's player fragment with its own layout and a progress bar that shows while
 * buffering. onCreateView inflates the layout, points baseVideoView at its video view before the
 * parent's setup runs, and wires buffering events to the bar. playVideo swaps in one stream and
 * starts it; stopPlayback halts it.
 */
package com.bravinex.herotalkies.htplayer.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bravinex.herotalkies.R;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayerFragment;

/**
 * "Player2" of the TV advanced settings screen: a bare Brightcove player that plays the stream
 * the user picks there, so the two players can be compared.
 */
public class BrightcovePlayerFragment2 extends BrightcovePlayerFragment {

    private ProgressBar progressBar;

    public static BrightcovePlayerFragment2 newInstance() {
        return new BrightcovePlayerFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_sample_av_video, container, false);
        // Assigned before the super call, and the view returned is this inflated layout, not the
        // parent's result.
        baseVideoView = (BaseVideoView) view.findViewById(R.id.brightcove_video_view);
        super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.pbVideoProgress);
        // Hidden until buffering starts; BUFFERING_COMPLETED and DID_SET_VIDEO both hide it again.
        progressBar.setVisibility(View.GONE);

        baseVideoView.getEventEmitter().on(EventType.BUFFERING_STARTED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        baseVideoView.getEventEmitter().on(EventType.BUFFERING_COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });
        baseVideoView.getEventEmitter().on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }

    /**
     * Replaces whatever was queued with the given stream and starts it.
     */
    public void playVideo(String url, DeliveryType deliveryType) {
        // Clearing first leaves the new video as the only entry, so start plays it rather than an
        // earlier one.
        baseVideoView.clear();
        baseVideoView.add(Video.createVideo(url, deliveryType));
        baseVideoView.start();
    }

    public void stopPlayback() {
        // Null before onCreateView has run, in which case there is nothing to stop.
        if (baseVideoView != null) {
            baseVideoView.stopPlayback();
        }
    }
}
