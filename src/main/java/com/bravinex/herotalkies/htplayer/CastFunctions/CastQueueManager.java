/*
 * Keeps one shared list of MediaQueueLoader items and the index of the item already playing, and
 * appends every other item to the Cast remote media client's queue. Callers set the items and
 * current index first, then call appendAllToQueue. getInstance replaces the stored context on each
 * call. appendAllToQueue casts that context to Activity to run its callbacks on the UI thread, so
 * the last caller must pass an Activity.
 */
package com.bravinex.herotalkies.htplayer.CastFunctions;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

/*
 *
 * Creating singleton cast manager
 *
 * */
public class CastQueueManager {

    private static CastQueueManager instance;
    private static Context context;
    private ArrayList<MediaQueueLoader> items = new ArrayList<>();
    private int currentIndex = 0;

    private CastQueueManager() {
    }

    public static CastQueueManager getInstance(Context context) {
        // Overwritten on every call, even when the instance already exists.
        CastQueueManager.context = context;
        if (instance == null) {
            instance = new CastQueueManager();
        }
        return instance;
    }

    public void setItems(ArrayList<MediaQueueLoader> msc) {
        items = msc;
    }

    public void setCurrentIndex(int i) {
        currentIndex = i;
    }

    /**
     * Appends every item except the one at currentIndex. Items load asynchronously, but are
     * appended in list order.
     */
    public void appendAllToQueue() {
        final RemoteMediaClient remoteClient = CastManager.getInstance(context).getRemoteMediaClient2();
        // Each slot holds the loaded item for the same list index. next is a one-element array so
        // the callbacks can move a shared cursor.
        final MediaQueueItem[] loaded = new MediaQueueItem[items.size()];
        final int[] next = {0};
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).load(new MediaQueueLoader.QueueItemCallback() {
                @Override
                public void onQueueItemReady(final MediaQueueItem queueItem) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaded[index] = queueItem;
                            // The cursor steps past the current item and any filled slot, and
                            // stops at the first slot still empty, so appends follow list order.
                            // Example with four items and currentIndex 1: if item 2 arrives first,
                            // the cursor stays at 0. When item 0 arrives, it appends 0, skips 1,
                            // appends 2 and stops at 3.
                            while (next[0] < loaded.length
                                    && (next[0] == currentIndex || loaded[next[0]] != null)) {
                                if (next[0] != currentIndex)
                                    remoteClient.queueAppendItem(loaded[next[0]], null);
                                next[0]++;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads item i and passes the result on if a callback was given. An i outside the list makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public void getItemReady(int i, @Nullable final MediaQueueLoader.QueueItemCallback callback) {
        items.get(i).load(new MediaQueueLoader.QueueItemCallback() {
            @Override
            public void onQueueItemReady(MediaQueueItem queueItem) {
                if (callback != null)
                    callback.onQueueItemReady(queueItem);
            }
        });
    }


}
