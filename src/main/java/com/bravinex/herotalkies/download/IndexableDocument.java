/*
 * Realm model that keeps two groups of string fields in one object. The document group is read and
 * written through single-letter accessor methods, each returning or assigning one field, and most
 * public document accessors forward to one of them. The index and recommendation group uses plain
 * getters and setters on its fields. Some fields are write-only through the public API: category
 * and tags are read back only through l() and m(), and keywords, description, releaseDate and
 * genre have no getter.
 */
package com.bravinex.herotalkies.download;

import io.realm.RealmObject;
import io.realm.c_2;

/**
 * Realm model of a document made of eight string fields.
 */
public class IndexableDocument extends RealmObject implements c_2 {

    private String documentId;
    private String title;
    private String path;
    private String summary;
    private String content;
    private String author;
    private String category;
    private String tags;

    // ── Getters / Setters ─────────────────────────────────────────────────────

    public String getDocumentId() { return f(); }
    public void setDocumentId(String documentId) { storeDocumentId(documentId); }

    /**
     * Forwards to j(String), which writes title. The same letter without arguments, j(), reads
     * content, so two methods sharing a letter do not share a field.
     */
    public void setTitle(String title) { j(title); }

    public String getPath() { return h(); }
    public void setPath(String path) { k(path); }

    public String getSummary() { return i(); }
    public void setSummary(String summary) { l(summary); }

    public String getContent() { return j(); }
    public void setContent(String content) { m(content); }

    public String getAuthor() { return k(); }
    public void setAuthor(String author) { n(author); }

    public void setCategory(String category) { o(category); }

    public void setTags(String tags) { p(tags); }

    // ── Realm proxy accessors ─────────────────────────────────────────────────

    @Override
    public String f() {
        return documentId;
    }

    @Override
    public String g() {
        return title;
    }

    @Override
    public String h() {
        return path;
    }

    @Override
    public String i() {
        return summary;
    }

    @Override
    public String j() {
        return content;
    }

    @Override
    public String k() {
        return author;
    }

    @Override
    public String l() {
        return category;
    }

    @Override
    public String m() {
        return tags;
    }

    /**
     * Unlike its neighbours this is not an override. It is the only path by which setDocumentId
     * reaches documentId.
     */
    public void storeDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /**
     * Setter letters are offset from getter letters: j, k, l and m with a String assign title,
     * path, summary and content, while j(), k(), l() and m() return content, author, category and
     * tags.
     */
    @Override
    public void j(String title) {
        this.title = title;
    }

    @Override
    public void k(String path) {
        this.path = path;
    }

    @Override
    public void l(String summary) {
        this.summary = summary;
    }

    @Override
    public void m(String content) {
        this.content = content;
    }

    @Override
    public void n(String author) {
        this.author = author;
    }

    @Override
    public void o(String category) {
        this.category = category;
    }

    @Override
    public void p(String tags) {
        this.tags = tags;
    }

    // ── App index and recommendation rows ─────────────────────────────────────
    // Queried by field name "id" and "category".

    private String id;
    private String name;
    private String text;
    private String url;
    private String imageUrl;
    private String keywords;
    private String description;
    private String link;
    private String releaseDate;
    private String genre;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public void setDescription(String description) { this.description = description; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    /**
     * Reads title through the letter accessor g(), while the other getters in this group read
     * their fields directly.
     */
    public String getTitle() { return g(); }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }
    public void setGenre(String genre) { this.genre = genre; }
}
