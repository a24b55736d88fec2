// Stand-in for the Algolia search client's Request: a running search that can be cancelled.
package com.algolia.search.saas;

import java.util.concurrent.Future;

public class Request {
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile Future<?> future;

    void setFuture(Future<?> future) {
        this.future = future;
    }

    void finish() {
        finished = true;
    }

    /** The completion handler is not called after cancel. */
    public void cancel() {
        cancelled = true;
        Future<?> f = future;
        if (f != null) f.cancel(true);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }
}
