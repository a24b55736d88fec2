/*
 * Chooses the stream URL and delivery type for a video, then hands both to a callback. LIVETV
 * always uses the HLS AAC stream. Otherwise the choice follows the "prefered_video_track"
 * preference, and under AUTO it also depends on BaseApplication.sessionKey and the night-mode
 * flag. Several branches fall back to another field when the preferred one is empty. The result is
 * delivered synchronously through SourceCallback, and nothing is delivered when the callback is
 * null.
 */
package com.bravinex.herotalkies.htplayer;

import android.content.Context;
import android.preference.PreferenceManager;

import base.com.bravinex.herotalkies.model.Video2;

import com.brightcove.player.media.DeliveryType;
import com.bravinex.herotalkies.component.BaseApplication;

public class VideoSourceSelector {

    /**
     * type is compared case-insensitively and must be non-null, and the track preference defaults
     * to AUTO when it is unset.
     */
    public static void chooseSource(Context context, Video2 video, boolean isNightModeEnabled, String type, SourceCallback sourceCallback){
        DeliveryType deliveryType = DeliveryType.HLS;
        String url = "";
        String preferredVideoTrack = VideoSourceSelector.getPreferredTrack(context);

        if (type.equalsIgnoreCase("LIVETV")) {
            url = video.fiveChannelAacHls;
            deliveryType = DeliveryType.HLS;
        } else if (preferredVideoTrack.equalsIgnoreCase("AUTO")) {
            // In AUTO mode, a session key ending in "mp4" forces the five-channel AAC MP4 file,
            // whatever the night-mode setting.
            if(BaseApplication.sessionKey.endsWith("mp4")) {
                url = video.fiveChannelAacPmd;
                deliveryType = DeliveryType.MP4;
            }else{
                // Example: with night mode on, session key "dolby" and an AC3 URL present, the
                // result is fiveChannelAc3Pmd over MP4; with night mode off, it is twoChannelHls
                // over HLS.
                if(isNightModeEnabled) {
                    if(BaseApplication.sessionKey.equals("dolby")){
                        if(video.fiveChannelAc3Pmd != null && !video.fiveChannelAc3Pmd.equals("")) {
                            url = video.fiveChannelAc3Pmd;
                            deliveryType = DeliveryType.MP4;
                        }else{
                            url = video.fiveChannelAacHlsV4;
                            deliveryType = DeliveryType.HLS;
                        }
                    }else{
                        url = video.fiveChannelAacHlsV4;
                        deliveryType = DeliveryType.HLS;
                    }
                }else{
                    url = video.twoChannelHls;
                    deliveryType = DeliveryType.HLS;
                }

            }

            if(url.equalsIgnoreCase("")) {}
        } else if (preferredVideoTrack.equalsIgnoreCase("PMD")) {
            url = video.pmd;
            deliveryType = DeliveryType.MP4;
        } else if (preferredVideoTrack.equalsIgnoreCase("TWO_CHANNEL_PMD")) {
            // equals is called on twoChannelPmd directly, so that field must be non-null for this
            // preference.
            if(!video.twoChannelPmd.equals("")) {
                url = video.twoChannelPmd;
                deliveryType = DeliveryType.MP4;
            }else {
                url = video.twoChannelHls;
                deliveryType = DeliveryType.HLS;
            }
        } else if (preferredVideoTrack.equalsIgnoreCase("FIVE_CHANNEL_AAC_PMD")) {
            if(video.fiveChannelAacPmd != null && !video.fiveChannelAacPmd.equals("")) {
                url = video.fiveChannelAacPmd;
                deliveryType = DeliveryType.MP4;
            }else{
                // Falls back to the AC3 file, which is passed on as is even if it is also empty.
                url = video.fiveChannelAc3Pmd;
                deliveryType = DeliveryType.MP4;
            }

        } else if (preferredVideoTrack.equalsIgnoreCase("FIVE_CHANNEL_AC3_PMD")) {
            if(video.fiveChannelAc3Pmd != null && !video.fiveChannelAc3Pmd.equals("")) {
                url = video.fiveChannelAc3Pmd;
                deliveryType = DeliveryType.MP4;
            }else{
                url = video.fiveChannelAacPmd;
                deliveryType = DeliveryType.MP4;
            }

        } else {
            // Any unrecognised preference value ends up on the five-channel AAC MP4 file.
            url = video.fiveChannelAacPmd;
            deliveryType = DeliveryType.MP4;
        }

        if(sourceCallback != null)
            sourceCallback.onSourceChosen(url, deliveryType);
    }

    public static String getPreferredTrack(Context context){
        // The preference is read through the application context, and the key spelling must match
        // wherever the preference is stored.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
                getString("prefered_video_track", "AUTO");
    }

    /**
     * Receives the chosen URL and the delivery type the player should use to fetch it.
     */
    public interface SourceCallback{
        void onSourceChosen(String url, DeliveryType deliveryType);
    }


}
