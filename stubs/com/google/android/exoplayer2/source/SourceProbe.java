/*
 * Part of the ExoPlayer v2 stand-in: what the stand-in player learns when it prepares a source.
 * An HLS playlist is read for its duration, a progressive HTTP stream is checked for a good
 * response (its status only) and a file for its presence. Runs off the main thread.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SourceProbe {

    private SourceProbe() {
    }

    /** The source's duration in milliseconds, or C.TIME_UNSET when it can't be known. */
    public static long durationMs(MediaSource source) throws IOException {
        if (source instanceof HlsMediaSource) {
            return hlsDurationMs(((HlsMediaSource) source).getUri().toString(), 2);
        }
        // Progressive streams are only checked, so their duration stays unknown, whereas ExoPlayer
        // reads it from the media.
        if (source instanceof ExtractorMediaSource) {
            check(((ExtractorMediaSource) source).uri);
            return C.TIME_UNSET;
        }
        if (source instanceof SingleSampleMediaSource) {
            long us = ((SingleSampleMediaSource) source).durationUs;
            return us == C.TIME_UNSET ? C.TIME_UNSET : us / 1000;
        }
        if (source instanceof MergingMediaSource) {
            MediaSource[] sources = ((MergingMediaSource) source).sources;
            return sources.length == 0 ? C.TIME_UNSET : durationMs(sources[0]);
        }
        if (source instanceof ConcatenatingMediaSource) {
            long total = 0;
            for (MediaSource child : ((ConcatenatingMediaSource) source).sources) {
                long d = durationMs(child);
                if (d == C.TIME_UNSET) {
                    total = C.TIME_UNSET;
                } else if (total != C.TIME_UNSET) {
                    total += d;
                }
            }
            return total;
        }
        return C.TIME_UNSET;
    }

    private static void check(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            if (!new File(uri.getPath()).exists()) {
                throw new FileNotFoundException(uri.getPath());
            }
            return;
        }
        if (!scheme.startsWith("http")) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            // a GET that reads no body: some servers refuse HEAD
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpDataSource.InvalidResponseCodeException(code);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static long hlsDurationMs(String url, int depth) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpDataSource.InvalidResponseCodeException(code);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            double seconds = 0;
            boolean variantNext = false;
            boolean endList = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    endList = true;
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && line.length() > 0 && !line.startsWith("#")) {
                    reader.close();
                    return depth > 0 ? hlsDurationMs(new URL(new URL(url), line).toString(), depth - 1) : C.TIME_UNSET;
                }
            }
            reader.close();
            // a playlist without an end tag is live: it has no fixed duration
            return endList && seconds > 0 ? Math.round(seconds * 1000) : C.TIME_UNSET;
        } finally {
            connection.disconnect();
        }
    }
}
