package com.bravinex.herotalkies.download;

import io.realm.RealmObject;
import io.realm.m;

/**
 * Simple Realm object representing a stored file.
 */
public class OfflineFile extends RealmObject implements m {
    private String fileName;

    private byte[] previewBytes;
    private byte[] dataBytes;

    private boolean completed;

    private String checksum;

    public byte[] getData() { return e(); }

    public void setData(byte[] data) { c(data); }

    public byte[] getPreview() { return f(); }

    public void setPreview(byte[] preview) { d(preview); }

    public boolean isCompleted() { return g(); }

    public void setCompleted(boolean completed) { b(completed); }

    public void setFileName(String name) { storeFileName(name); }

    public void setChecksum(String checksum) { d(checksum); }

    @Override
    public byte[] f() {
        return previewBytes;
    }

    @Override
    public void d(byte[] preview) {
        this.previewBytes = preview;
    }

    @Override
    public String h() {
        return checksum;
    }

    @Override
    public byte[] e() {
        return dataBytes;
    }

    @Override
    public void c(byte[] data) {
        this.dataBytes = data;
    }

    @Override
    public boolean g() {
        return completed;
    }

    @Override
    public void b(boolean completed) {
        this.completed = completed;
    }

    public void storeFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * d is overloaded three ways: d(byte[]) sets the preview, d(String) sets the checksum and d()
     * reads the file name. A bare d(null) matches both setters and does not compile without a
     * cast.
     */
    @Override
    public void d(String checksum) {
        this.checksum = checksum;
    }
    /**
     * fileName has no public getter. This method is its only reader, as h() is for checksum.
     */
    @Override
    public String d() { return fileName; }

    // ── Masked head of a downloaded file ──────────────────────────────────────
    // Queried by field name "download_id".

    private String id;
    private String download_id;
    private byte[] originalBytes;
    private byte[] maskBytes;
    private boolean encrypted;

    public void setId(String id) { this.id = id; }
    public void setDownloadId(String downloadId) { this.download_id = downloadId; }
    /** The file's first bytes as downloaded. */
    public byte[] getOriginalBytes() { return originalBytes; }
    public void setOriginalBytes(byte[] originalBytes) { this.originalBytes = originalBytes; }
    /** The random bytes written over the file's head while it is not playing. */
    public byte[] getMaskBytes() { return maskBytes; }
    public void setMaskBytes(byte[] maskBytes) { this.maskBytes = maskBytes; }
    /** True while the mask, not the original head, is on disk. */
    public boolean isEncrypted() { return encrypted; }
    public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }
}
