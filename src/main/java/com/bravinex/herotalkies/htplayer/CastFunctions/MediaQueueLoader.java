/*
 * Turns one media id into a Cast MediaQueueItem on demand. The first load asks HerotalkiesSdk's
 * data store for the track's video, builds metadata from the title and image URL given at
 * construction, caches the item and reports it to the callback. Later loads hand back the cached
 * item straight away.
 */
package com.bravinex.herotalkies.htplayer.CastFunctions;

import android.net.Uri;

import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.Callbacks.TrackVideoCallback;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Video2;

import com.android.volley.Request;
import com.brightcove.player.media.DeliveryType;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;

public class MediaQueueLoader {

    int mediaId;
    int index;
    String title = "";
    String imageUrl = "";
    boolean loaded = false;

    MediaQueueItem queueItem = null;

    public MediaQueueLoader(int media_id, String media_title, String url, int ind) {
        mediaId = media_id;
        title = media_title;
        imageUrl = url;
        loaded = false;
        index = ind;
    }

    public interface QueueItemCallback {
        void onQueueItemReady(MediaQueueItem queueItem);
    }

    public void load(final QueueItemCallback callback) {
        // The cached path calls back at once on the caller's thread. A fresh load calls back later
        // from the response handler. Each call made before the first response arrives sends its
        // own request.
        if (loaded) {
            if (callback != null && queueItem != null) {
                callback.onQueueItemReady(queueItem);
            }
            return;
        }

        Request request = HerotalkiesSdk.getInstance().dataStore.fetchTrackVideoUrl(mediaId, "tracks/", new TrackVideoCallback() {
            @Override
            public void onTrackVideo(Video2 media) {
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                if (title != null)
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                // An image is added only for URLs starting with "http". The 930 by 523 values are
                // the image's width and height hint.
                if ( imageUrl != null && imageUrl.startsWith("http")) {
                    WebImage webImage = new WebImage(Uri.parse(imageUrl), 930, 523);
                    movieMetadata.addImage(webImage);
                    movieMetadata.addImage(webImage);
                }
                movieMetadata.putString("content_id",media.title);
                movieMetadata.putString("content_type",media.contentType);

                // The stream URL is the video's fiveChannelAacHls field, sent as a buffered stream
                // with the content type string of DeliveryType.MP4.
                MediaInfo.Builder builder = new MediaInfo.Builder(media.fiveChannelAacHls)
                        .setContentType(DeliveryType.MP4.toString()).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(movieMetadata);

                // With autoplay on, the Cast receiver starts this item by itself, preloading it 20
                // seconds before the item ahead of it ends.
                queueItem = new MediaQueueItem.Builder(builder.build())
                        .setAutoplay(true).setPreloadTime(20).build();
                // Set only after queueItem is assigned, so the cached path always finds an item.
                loaded = true;
                if (callback != null)
                    callback.onQueueItemReady(queueItem);
            }

        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {

            }
        });
        // When the data store returns no request, nothing is sent and the callback is never
        // called.
        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }
}
