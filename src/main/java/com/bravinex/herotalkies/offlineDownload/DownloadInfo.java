/*
 * Mutable holder for four strings: a name, a text, a URL and an image URL, each with a getter and
 * setter. The fields are package-private, so code in this package can also use them directly.
 */
package com.bravinex.herotalkies.offlineDownload;

public class DownloadInfo {
    String name;
    String text;
    String url;
    String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
