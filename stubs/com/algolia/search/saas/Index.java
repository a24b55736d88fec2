// Stand-in for the Algolia search client's Index. searchAsync sends
// GET ApiUrls.SEARCH_URL + index name + "?" + query parameters to the app's backend replacement on
// a background thread, and hands the JSON reply ({"hits","nbHits","nbPages","page","facets"}) or
// an AlgoliaException to the handler on the main thread.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.com.bravinex.herotalkies.ApiUrls;

public class Index {
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "search");
        t.setDaemon(true);
        return t;
    });

    private final Client client;
    private final String indexName;

    Index(Client client, String indexName) {
        this.client = client;
        this.indexName = indexName;
    }

    public Request searchAsync(final Query query, final CompletionHandler handler) {
        final Request request = new Request();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        request.setFuture(executor.submit(() -> {
            JSONObject content = null;
            AlgoliaException error = null;
            try {
                content = search(query);
            } catch (AlgoliaException e) {
                error = e;
            }
            final JSONObject c = content;
            final AlgoliaException err = error;
            mainHandler.post(() -> {
                request.finish();
                if (!request.isCancelled() && handler != null) handler.requestCompleted(c, err);
            });
        }));
        return request;
    }

    /** Runs the query on the calling thread. */
    public JSONObject search(Query query) throws AlgoliaException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ApiUrls.SEARCH_URL + URLEncoder.encode(indexName, "UTF-8") + "?" + query.build());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("X-Algolia-Application-Id", client.getApplicationID());
            connection.setRequestProperty("X-Algolia-API-Key", client.getApiKey());
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (status >= 400) {
                throw new AlgoliaException(body.isEmpty() ? "HTTP " + status : body, status);
            }
            return new JSONObject(body);
        } catch (IOException | org.json.JSONException e) {
            // The real Algolia client retries a failed request on its other hosts before it
            // reports an error; this stub makes a single attempt against the one backend URL and
            // turns any I/O or JSON failure into an AlgoliaException with the cause attached.
            throw new AlgoliaException(e.getMessage(), e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
