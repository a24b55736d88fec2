package com.bravinex.herotalkies.htplayer.player;

import com.brightcove.player.view.BaseVideoView;

/**
 * The video view of the offline player while it is on screen, or null. DownloadProgressTracker
 * reads the position of a downloaded item from it; OfflineVideoActivity sets and clears it.
 */
public class PlayerHolder {
    public static BaseVideoView videoView = null;
}
