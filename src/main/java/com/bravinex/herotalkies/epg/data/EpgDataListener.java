package com.bravinex.herotalkies.epg.data;

/** Told when EpgSettings has read the channel it was asked about. */
public interface EpgDataListener {
    void onChannelLoaded(String id, Channel channel);
}
