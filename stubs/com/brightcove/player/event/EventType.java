/*
 * Stand-in for the Brightcove player SDK's EventType: the event names the app listens to and
 * emits (the same names the app also writes out as strings).
 */
package com.brightcove.player.event;

public final class EventType {

    public static final String ANY = "*";
    public static final String ERROR = "error";
    public static final String PLAY = "play";
    public static final String DID_PLAY = "didPlay";
    public static final String PAUSE = "pause";
    public static final String DID_PAUSE = "didPause";
    public static final String STOP = "stop";
    public static final String DID_STOP = "didStop";
    public static final String SEEK_TO = "seekTo";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String COMPLETED = "completed";
    public static final String PROGRESS = "progress";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String VIDEO_DURATION_CHANGED = "videoDurationChanged";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String BUFFERING_COMPLETED = "bufferingCompleted";
    public static final String SHOW_MEDIA_CONTROLS = "showMediaControls";
    public static final String HIDE_MEDIA_CONTROLS = "hideMediaControls";
    public static final String DID_SHOW_MEDIA_CONTROLS = "didShowMediaControls";
    public static final String DID_HIDE_MEDIA_CONTROLS = "didHideMediaControls";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String CONTROL_BAR_CREATED = "controlBarCreated";

    private EventType() {
    }
}
