package com.bravinex.herotalkies.epg.tvinput;

import android.content.Context;
import android.media.tv.TvInputManager;
import android.os.Build;

/**
 * Helper class to check if TV Input logic is supported or not.
 */
public class TvInputHelper {

    private final Context context;
    private TvInputManager tvInputManager = null;

    public TvInputHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tvInputManager = (TvInputManager) this.context.getSystemService(Context.TV_INPUT_SERVICE);
        }
    }

    /**
     * Check if TV Input is supported
     * @return always false
     */
    public boolean isSupported() {
        return false;
    }

}
