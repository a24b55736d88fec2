/*
 * Stand-in for the Brightcove player SDK's Video: one playable item with its source and free-form
 * properties (a known "duration" in milliseconds among them).
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.HashMap;
import java.util.Map;

public class Video {

    public static final String DURATION = "duration";

    private final Source source;
    private final Map<String, Object> properties = new HashMap<>();

    private Video(Source source) {
        this.source = source;
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        return new Video(new Source(url, deliveryType));
    }

    public Source getSource() {
        return source;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public int getDuration() {
        Object value = properties.get(DURATION);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    @Override
    public String toString() {
        return "Video{" + source + "}";
    }
}
