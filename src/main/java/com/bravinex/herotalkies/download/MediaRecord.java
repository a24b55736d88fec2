/*
 * Realm model that holds, in one object, a media item's metadata and an offline download's
 * bookkeeping. The first group of fields is reached through single-letter accessors, each
 * assigning or returning one field, and public getters and setters forward to them. The second
 * group uses plain accessors on the fields. Letter names are overloaded by parameter type and
 * reused between getters and setters, so the field a call touches depends on the argument's static
 * type and on whether it takes an argument, not on the letter alone.
 */
package com.bravinex.herotalkies.download;

import io.realm.RealmObject;
import io.realm.k;

public class MediaRecord extends RealmObject implements k {
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String description;
    private String sourceUrl;
    private String thumbnailUrl;
    private String filePath;
    private float progress;
    private Integer width;
    private Integer height;
    private String dateAdded;
    private long fileSize;
    private long durationMillis;
    private boolean favorite;
    private String status;
    private String quality;
    private int position;
    private boolean loaded;
    private boolean pinned;
    private boolean synced;
    private String owner;
    private String tag;
    private String checksum;
    private String extension;
    private String encoding;
    private String notes;

    /**
     * The literal 0 is an int, so overload resolution picks c(int), which writes position, not
     * c(long) for fileSize or c(Integer) for height. Position and fileSize both start at 0 anyway.
     */
    public MediaRecord() {
        c(0);
    }

    @Override
    public void s(String artist) {
        this.artist = artist;
    }
    @Override
    public void t(String album) {
        this.album = album;
    }

    public void storeTitle(String title) { this.title = title; }
    @Override
    public void x(String sourceUrl) { this.sourceUrl = sourceUrl; }
    @Override
    public void y(String description) { this.description = description; }
    @Override
    public void w(String dateAdded) { this.dateAdded = dateAdded; }
    /**
     * c is overloaded three ways: c(long) writes fileSize, c(int) writes position and c(Integer)
     * writes height. An int-typed argument therefore reaches position, never fileSize, unless it
     * is widened to long first.
     */
    @Override
    public void c(long fileSize) { this.fileSize = fileSize; }
    @Override
    public void z(String genre) { this.genre = genre; }
    @Override
    public void A(String extension) { this.extension = extension; }
    @Override
    public void B(String checksum) { this.checksum = checksum; }
    @Override
    public void C(String encoding) { this.encoding = encoding; }
    @Override
    public void d(long durationMillis) { this.durationMillis = durationMillis; }
    @Override
    public void e(boolean favorite) { this.favorite = favorite; }
    @Override
    public void D(String status) { this.status = status; }
    @Override
    public void E(String quality) { this.quality = quality; }
    @Override
    public void c(int position) { this.position = position; }
    @Override
    public void f(boolean loaded) { this.loaded = loaded; }
    @Override
    public void g(boolean pinned) { this.pinned = pinned; }
    @Override
    public void h(boolean synced) { this.synced = synced; }
    @Override
    public void F(String owner) { this.owner = owner; }
    @Override
    public void u(String s) { this.thumbnailUrl = s; }
    @Override
    public void b(float v) { this.progress = v; }
    @Override
    public void v(String s) { this.filePath = s; }
    /**
     * With b also taking a float, a plain int such as b(1920) would widen to float and set
     * progress to 1920.0f, leaving width untouched.
     */
    @Override
    public void b(Integer width) { this.width = width; }
    @Override
    public void c(Integer height) { this.height = height; }
    @Override
    public void G(String tag) { this.tag = tag; }
    @Override
    public void H(String notes) { this.notes = notes; }

    /**
     * Getter letters never match setter letters: x() returns title while x(String) writes
     * sourceUrl. Likewise y through H pair different fields, for example F() returns dateAdded
     * while F(String) writes owner, so rely on the public accessor names below.
     */
    @Override
    public String x() { return title; }

    public String getTitle() { return x(); }

    /**
     * Goes through storeTitle, the only writer of title and not an override.
     */
    public void setTitle(String title) { this.storeTitle(title); }

    @Override
    public String H() { return sourceUrl; }

    public String getSourceUrl() { return H(); }

    public void setSourceUrl(String v) { this.x(v); }
    @Override
    public String I() { return description; }
    public void setDescription(String v) { this.y(v); }

    @Override
    public String F() { return dateAdded; }

    public String getDateAdded() { return F(); }

    public void setDateAdded(String v) { this.w(v); }

    /**
     * fileSize, durationMillis, description and checksum have public setters but are read back
     * only through G(), N(), I() and L().
     */
    @Override
    public long G() { return fileSize; }

    /**
     * The long parameter makes c(v) resolve to c(long). Calling c directly with an int-typed size
     * would write position instead.
     */
    public void setFileSize(long v) { this.c(v); }

    @Override
    public String J() { return genre; }

    public String getGenre() { return J(); }

    public void setGenre(String v) { this.z(v); }
    @Override
    public String K() { return extension; }

    public String getExtension() { return K(); }

    public void setExtension(String v) { this.A(v); }

    @Override
    public String L() { return checksum; }

    public void setChecksum(String v) { this.B(v); }

    @Override
    public String M() { return encoding; }

    public String getEncoding() { return M(); }

    public void setEncoding(String v) { this.C(v); }

    @Override
    public long N() { return durationMillis; }

    public void setDurationMillis(long v) { this.d(v); }

    @Override
    public boolean O() { return favorite; }

    public boolean isFavorite() { return O(); }

    public void setFavorite(boolean v) { this.e(v); }

    @Override
    public String P() { return status; }

    public String getStatus() { return P(); }

    public void setStatus(String v) { this.D(v); }

    @Override
    public String Q() { return quality; }

    public String getQuality() { return Q(); }

    public void setQuality(String v) { this.E(v); }

    @Override
    public int R() { return position; }

    public int getPosition() { return R(); }

    public void setPosition(int position) { this.c(position); }

    @Override
    public boolean S() { return loaded; }

    public boolean getLoaded() { return S(); }

    public void setLoaded(boolean loaded) { this.f(loaded); }

    @Override
    public boolean T() { return pinned; }

    public boolean isPinned() { return T(); }

    public void setPinned(boolean pinned) { this.g(pinned); }

    @Override
    public boolean U() { return synced; }

    public boolean isSynced() { return U(); }

    public void setSynced(boolean synced) { this.h(synced); }

    @Override
    public String V() { return owner; }

    public String getOwner() { return V(); }

    public void setOwner(String owner) { this.F(owner); }

    @Override
    public String y() { return artist; }

    public String getArtist() { return y(); }

    public void setArtist(String artist) { this.s(artist); }

    @Override
    public String z() { return album; }

    public String getAlbum() { return z(); }

    public void setAlbum(String album) { this.t(album); }

    @Override
    public String A() { return thumbnailUrl; }

    public String getThumbnailUrl() { return A(); }

    public void setThumbnailUrl(String url) { this.u(url); }

    @Override
    public float B() { return progress; }

    public float getProgress() { return B(); }

    /**
     * A float argument resolves to b(float). Passing an Integer to b would select b(Integer) and
     * write width instead.
     */
    public void setProgress(float progress) { this.b(progress); }

    @Override
    public String C() { return filePath; }

    public String getFilePath() { return C(); }

    public void setFilePath(String path) { this.v(path); }

    @Override
    public Integer D() { return width; }

    /**
     * Null while no width is set, as getHeight is.
     */
    public Integer getWidth() { return D(); }

    // Boxed explicitly so the Integer setter is chosen over b(float)
    public void setWidth(int width) { this.b(Integer.valueOf(width)); }

    @Override
    public Integer E() { return height; }

    public Integer getHeight() { return E(); }

    /**
     * Unlike setWidth, this takes an Integer, so null can be stored. The boxed argument matches
     * c(Integer) exactly, so it is chosen over c(int) and c(long), which would need unboxing.
     */
    public void setHeight(Integer height) { this.c(height); }

    @Override
    public String W() { return tag; }

    public String getTag() { return W(); }

    public void setTag(String tag) { this.G(tag); }

    public void setNotes(String n) { this.H(n); }
    @Override
    public String X() { return notes; }

    public String getNotes() { return X(); }

    // ── Offline download record ───────────────────────────────────────────────
    // Queried by field name: "id", "download_id", "downloadCompleted",
    // "downloadCompletedMarkedInServer", "markedDelete", "SubtitleDownloadStatus", "Cc".

    private String id;
    /**
     * Realm derives stored field names from these declarations, so renaming one such as
     * download_id or Cc would stop string queries that use the old name from matching.
     */
    private String download_id;
    private long batchId;
    private String contentId;
    private String imageUrl;
    private String posterUrl;
    private String category;
    private String type;
    private boolean Cc;
    private String subtitleUrl;
    private String subtitleFileName;
    /**
     * A plain int, so a record whose setter was never called reads 0, not null.
     */
    private int SubtitleDownloadStatus;
    private float rating;
    private String releaseDate;
    private int sequence;
    private String duration;
    private String format;
    /**
     * Boxed Long, so it stays null until setTimestamp, its only writer, autoboxes a long into it.
     */
    private Long downloadDate;
    private String userId;
    private Integer lastPosition;
    private boolean downloadCompleted;
    private boolean downloadCompletedMarkedInServer;
    private boolean markedDelete;
    private boolean completedMarkCancelled;
    private String estimatedSize;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDownloadId() { return download_id; }
    public void setDownloadId(String downloadId) { this.download_id = downloadId; }
    public void setBatchId(long batchId) { this.batchId = batchId; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getPosterUrl() { return posterUrl; }
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    /** The content's type, e.g. "Movies": the browse section whose tab lists it. */
    public String getCategory() { return category; }
    /**
     * Returns the same category field as getCategory under a second name.
     */
    public String getGroupName() { return category; }
    public void setCategory(String category) { this.category = category; }
    /** "Main Content" or "Sub Content". */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setCcEnabled(boolean cc) { this.Cc = cc; }
    public String getSubtitleUrl() { return subtitleUrl; }
    public void setSubtitleUrl(String subtitleUrl) { this.subtitleUrl = subtitleUrl; }
    public String getSubtitleFileName() { return subtitleFileName; }
    public void setSubtitleFileName(String subtitleFileName) { this.subtitleFileName = subtitleFileName; }
    public int getSubtitleDownloadStatus() { return SubtitleDownloadStatus; }
    public void setSubtitleDownloadStatus(int status) { this.SubtitleDownloadStatus = status; }
    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setFormat(String format) { this.format = format; }
    /** When the download was added, in milliseconds. */
    public Long getDownloadDate() { return downloadDate; }
    public void setTimestamp(long timestamp) { this.downloadDate = timestamp; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    /** Resume position in seconds, or null before playback has been tracked. */
    public Integer getLastPosition() { return lastPosition; }
    public void setLastPosition(Integer lastPosition) { this.lastPosition = lastPosition; }
    /**
     * Independent of markedDelete and completedMarkCancelled: each flag has its own setter, and
     * none of them resets another.
     */
    public boolean isDownloadCompleted() { return downloadCompleted; }
    public void setDownloadCompleted(boolean completed) { this.downloadCompleted = completed; }
    /**
     * Write-only here, as are the Cc flag, batchId, releaseDate and format; none of them has a
     * getter in this class.
     */
    public void setDownloadCompletedMarkedInServer(boolean marked) { this.downloadCompletedMarkedInServer = marked; }
    public boolean isMarkedDelete() { return markedDelete; }
    /**
     * Sets the markedDelete flag that isMarkedDelete reads and changes no other field.
     */
    public void setDeleted(boolean deleted) { this.markedDelete = deleted; }
    public boolean isCompletedMarkCancelled() { return completedMarkCancelled; }
    public void setCompletedMarkCancelled(boolean cancelled) { this.completedMarkCancelled = cancelled; }
    /** Expected size in bytes as text, or null when the backend gave none. */
    public String getSize() { return estimatedSize; }
}
