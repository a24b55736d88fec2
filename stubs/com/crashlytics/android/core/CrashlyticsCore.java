// Stand-in for Crashlytics' CrashlyticsCore: only the builder the app calls.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    /**
     * Stored but never read, unlike Crashlytics, where it disables reporting.
     */
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static final class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
