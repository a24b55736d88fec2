/*
 * Stand-in for the Brightcove player SDK's BrightcoveCaptionStyle: the caption look the app
 * builds (colours, opacities, edge, window, preset, typeface, font size).
 */
package com.brightcove.player.captioning;

public class BrightcoveCaptionStyle {

    private final Builder values;

    private BrightcoveCaptionStyle(Builder builder) {
        values = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int backgroundColor;
        int backgroundOpacity;
        int edgeColor;
        int foregroundColor;
        int foregroundOpacity;
        int edgeType;
        int windowColor;
        int windowOpacity;
        int preset;
        String typeface;
        String fontSize;

        public Builder backgroundColor(int value) {
            backgroundColor = value;
            return this;
        }

        public Builder backgroundOpacity(int value) {
            backgroundOpacity = value;
            return this;
        }

        public Builder edgeColor(int value) {
            edgeColor = value;
            return this;
        }

        public Builder foregroundColor(int value) {
            foregroundColor = value;
            return this;
        }

        public Builder foregroundOpacity(int value) {
            foregroundOpacity = value;
            return this;
        }

        public Builder edgeType(int value) {
            edgeType = value;
            return this;
        }

        public Builder windowColor(int value) {
            windowColor = value;
            return this;
        }

        public Builder windowOpacity(int value) {
            windowOpacity = value;
            return this;
        }

        public Builder preset(int value) {
            preset = value;
            return this;
        }

        public Builder typeface(String value) {
            typeface = value;
            return this;
        }

        public Builder fontSize(String value) {
            fontSize = value;
            return this;
        }

        public BrightcoveCaptionStyle build() {
            return new BrightcoveCaptionStyle(this);
        }
    }
}
