// Stand-in for the Algolia search client's CompletionHandler: receives the reply or the error.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {
    void requestCompleted(JSONObject content, AlgoliaException error);
}
