// Stand-in for the Algolia search client's AlgoliaException: a failed search, with the HTTP status
// when the server answered.
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
    final int statusCode;

    public AlgoliaException(String message) {
        this(message, 0);
    }

    public AlgoliaException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public AlgoliaException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }
}
