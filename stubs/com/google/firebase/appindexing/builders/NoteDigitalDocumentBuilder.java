/*
 * Stand-in for Firebase App Indexing's NoteDigitalDocumentBuilder: name, text, url and image of a
 * document offered to the index.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class NoteDigitalDocumentBuilder {

    private String name;
    private String text;
    private String url;
    private String image;

    public NoteDigitalDocumentBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public NoteDigitalDocumentBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public NoteDigitalDocumentBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public NoteDigitalDocumentBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public Indexable build() {
        return new Document(name, text, url, image);
    }

    private static final class Document implements Indexable {
        final String name;
        final String text;
        final String url;
        final String image;

        Document(String name, String text, String url, String image) {
            this.name = name;
            this.text = text;
            this.url = url;
            this.image = image;
        }
    }
}
