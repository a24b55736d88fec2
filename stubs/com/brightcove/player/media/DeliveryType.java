/*
 * Stand-in for the Brightcove player SDK's DeliveryType: how a source is delivered.
 */
package com.brightcove.player.media;

public enum DeliveryType {
    HLS,
    MP4,
    DASH,
    UNKNOWN
}
