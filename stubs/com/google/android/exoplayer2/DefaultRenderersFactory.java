/*
 * Stand-in for ExoPlayer v2's DefaultRenderersFactory. The stand-in player renders nothing, so
 * it takes its arguments (DRM session manager, extension renderer mode) and makes nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
