/*
 * Stand-in for the Brightcove player SDK's resource ids (its R class; no SDK resources are
 * packaged here): the control bar id the app looks up. The stand-in media controller gives its
 * control bar this id.
 */
package com.brightcove.player;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int brightcove_control_bar = 0x7e0b0001;

        private id() {
        }
    }
}
