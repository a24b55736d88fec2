/*
 * Stand-in for the novoda download-manager's Query: which downloads to list and in what order.
 */
package com.novoda.downloadmanager.lib;

public class Query {

    Long batchId;
    String extraData;
    boolean orderByLiveness;

    public Query setFilterByBatchId(long batchId) {
        this.batchId = batchId;
        return this;
    }

    public Query setFilterByExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    /** Running downloads first, then queued, paused, failed and finished ones. */
    public Query orderByLiveness() {
        this.orderByLiveness = true;
        return this;
    }
}
