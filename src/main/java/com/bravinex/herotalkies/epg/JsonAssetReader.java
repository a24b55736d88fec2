/*
 * Reads an asset fully into memory in 8 KB chunks, decodes it as UTF-8 and parses it as a JSON
 * array. The stream is closed even when reading or parsing throws.
 */
package com.bravinex.herotalkies.epg;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/** Reads a JSON array from a file in the app's assets. */
public final class JsonAssetReader {

    private JsonAssetReader() {
    }

    public static JSONArray readJsonArray(Context context, String assetName) throws IOException, JSONException {
        InputStream in = context.getAssets().open(assetName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Top-level text that is not an array throws JSONException.
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
