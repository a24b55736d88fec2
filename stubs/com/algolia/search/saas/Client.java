// Stand-in for the Algolia search client's Client. Search runs on the app's backend replacement
// instead of Algolia's service: each index sends its queries to ApiUrls.SEARCH_URL + index name.
package com.algolia.search.saas;

import java.util.HashMap;
import java.util.Map;

public class Client {
    private final String applicationID;
    private final String apiKey;
    private final Map<String, Index> indices = new HashMap<>();

    public Client(String applicationID, String apiKey) {
        this.applicationID = applicationID;
        this.apiKey = apiKey;
    }

    public synchronized Index initIndex(String indexName) {
        Index index = indices.get(indexName);
        if (index == null) {
            index = new Index(this, indexName);
            indices.put(indexName, index);
        }
        return index;
    }

    public String getApplicationID() {
        return applicationID;
    }

    String getApiKey() {
        return apiKey;
    }
}
