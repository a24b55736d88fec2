package com.bravinex.herotalkies.epg;

/** Build constants of the live TV guide part. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
