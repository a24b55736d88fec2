/*
 * Stand-in for the Brightcove player SDK's Source: one stream URL and how it is delivered.
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

public class Source {

    private final String url;
    private final DeliveryType deliveryType;

    public Source(String url, DeliveryType deliveryType) {
        this.url = url;
        this.deliveryType = deliveryType;
    }

    public String getUrl() {
        return url;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    @Override
    public String toString() {
        return "Source{" + deliveryType + " " + url + "}";
    }
}
