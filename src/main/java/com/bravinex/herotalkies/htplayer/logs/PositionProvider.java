/*
 * Supplies the playback position that the log timers divide by 1000 on each tick.
 */
package com.bravinex.herotalkies.htplayer.logs;

public interface PositionProvider {
    long getPosition();
}
