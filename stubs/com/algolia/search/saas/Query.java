// Stand-in for the Algolia search client's Query: the search parameters the app sets, sent as URL
// query parameters (query, hitsPerPage, page, filters, and facets, facetFilters, numericFilters
// as JSON arrays).
package com.algolia.search.saas;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Query {
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public Query(String query) {
        setQuery(query);
    }

    public Query setQuery(String query) {
        return set("query", query);
    }

    public Query setHitsPerPage(Integer hitsPerPage) {
        return set("hitsPerPage", hitsPerPage == null ? null : hitsPerPage.toString());
    }

    public Query setPage(Integer page) {
        return set("page", page == null ? null : page.toString());
    }

    public Query setFilters(String filters) {
        return set("filters", filters);
    }

    public Query setFacets(String... facets) {
        return set("facets", facets == null ? null : new JSONArray(java.util.Arrays.asList(facets)).toString());
    }

    public Query setFacetFilters(JSONArray facetFilters) {
        return set("facetFilters", facetFilters == null ? null : facetFilters.toString());
    }

    public Query setNumericFilters(JSONArray numericFilters) {
        return set("numericFilters", numericFilters == null ? null : numericFilters.toString());
    }

    private Query set(String name, String value) {
        if (value == null) parameters.remove(name);
        else parameters.put(name, value);
        return this;
    }

    /** The parameters as a URL query string, e.g. "query=love&hitsPerPage=33". */
    public String build() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
