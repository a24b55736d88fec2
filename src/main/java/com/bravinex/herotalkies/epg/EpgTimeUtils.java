package com.bravinex.herotalkies.epg;

/**
 * The guide's TimeUtils under a name that does not clash with base TimeUtils, for the files that
 * import both.
 */
public final class EpgTimeUtils extends TimeUtils {

    private EpgTimeUtils() {
    }
}
