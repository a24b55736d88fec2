/*
 * Reloads the repository whenever the provider's channel table changes, and turns each load into
 * listener callbacks. The callbacks arrive in this order: load started, then per-channel updates
 * and replacements, then whether the list changed, then load finished. start and stop both test
 * channelObserver for null, so calling either twice does nothing. Removing the last listener stops
 * the controller. Listeners are always notified from a copy of the list, so a callback may add or
 * remove listeners safely.
 */
package com.bravinex.herotalkies.epg;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.epg.data.LiveTVContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an EpgRepository in step with the provider: once started, every change the sync writes to
 * the channel table reloads the repository, and the listeners hear what changed.
 */
public class EpgController {

    /** Callbacks of the controller; each does nothing unless overridden. */
    public static abstract class EpgControllerListener {
        /**
         * Called when the repository begins a load, before any change callbacks.
         */
        public void onLoadStarted() {
        }

        /**
         * Called after every load, whether or not anything changed.
         */
        public void onLoadFinished() {
        }

        /** A channel kept its id and changed a stored value. */
        public void onChannelUpdated(EpgChannel channel) {
        }

        /** The channel at a guide position is now another channel. */
        public void onChannelReplaced(EpgChannel channel, EpgChannel other) {
        }

        /** Channels were added or removed. */
        public void onBrowsableChannelListChanged() {
        }

        public void onCurrentChannelUnavailable(EpgChannel channel) {
        }

        public void onChannelChanged(EpgChannel channel, EpgChannel fromChannel) {
        }
    }

    private final EpgRepository repository;
    /**
     * Kept in the order added and without duplicates, because addListener checks contains first.
     */
    private final List<EpgControllerListener> listeners = new ArrayList<>();
    private final Context context;
    /**
     * Non-null exactly while the controller is started.
     */
    private ContentObserver channelObserver;

    private final EpgRepository.ChannelsObserver repositoryObserver = new EpgRepository.ChannelsObserver() {
        @Override
        public void onLoadStarted() {
            // Iterates a copy so a listener can remove itself, which may call stop, without
            // breaking the loop.
            for (EpgControllerListener listener : new ArrayList<>(listeners)) {
                listener.onLoadStarted();
            }
        }

        @Override
        public void onChannelsLoaded(List<EpgChannel> before, List<EpgChannel> after) {
            dispatchChanges(before, after);
        }
    };

    public EpgController(EpgRepository repository) {
        this.repository = repository;
        // The repository's context is used, so registering and unregistering the observer always
        // go through the same resolver owner.
        this.context = repository.getContext();
    }

    public EpgRepository getRepository() {
        return repository;
    }

    public void addListener(EpgControllerListener listener) {
        // contains uses equals, so a listener added twice is still notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removing the last listener stops the controller. */
    public void removeListener(EpgControllerListener listener) {
        listeners.remove(listener);
        // stop returns at once if the controller was never started.
        if (listeners.isEmpty()) {
            stop();
        }
    }

    public void start() {
        if (channelObserver != null) {
            return;
        }
        // The repository observer is attached before the content observer, so the first reload a
        // change triggers already reaches the listeners.
        repository.addObserver(repositoryObserver);
        // A Handler on the main looper makes onChange, and so repository.load, run on the main
        // thread.
        channelObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                repository.load();
            }
        };
        // Passing true also reloads on changes to URIs below the channel table URI.
        context.getContentResolver().registerContentObserver(
                LiveTVContract.ChannelsTable.CONTENT_URI, true, channelObserver);
    }

    public void stop() {
        if (channelObserver == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(channelObserver);
        channelObserver = null;
        repository.removeObserver(repositoryObserver);
    }

    /**
     * Compares one load's before and after lists. For example, with before [A, B] and after [A,
     * C']: A is found unchanged, C' is not found, so the list counts as changed, and position 1
     * now holds another id, so onChannelReplaced(B, C') is called. Then
     * onBrowsableChannelListChanged and onLoadFinished follow.
     */
    private void dispatchChanges(List<EpgChannel> before, List<EpgChannel> after) {
        List<EpgControllerListener> targets = new ArrayList<>(listeners);
        // A size change alone marks the list as changed, which covers removals where every
        // remaining channel is still found.
        boolean listChanged = before.size() != after.size();
        for (int i = 0; i < after.size(); i++) {
            EpgChannel channel = after.get(i);
            EpgChannel old = findById(before, channel.getId());
            if (old == null) {
                listChanged = true;
            } else if (!old.sameValues(channel)) {
                for (EpgControllerListener listener : targets) {
                    listener.onChannelUpdated(channel);
                }
            }
            // Positions are compared by index, and only positions that existed before; the old
            // channel is passed first.
            if (i < before.size() && !channel.hasId(before.get(i).getId())) {
                for (EpgControllerListener listener : targets) {
                    listener.onChannelReplaced(before.get(i), channel);
                }
            }
        }
        if (listChanged) {
            for (EpgControllerListener listener : targets) {
                listener.onBrowsableChannelListChanged();
            }
        }
        for (EpgControllerListener listener : targets) {
            listener.onLoadFinished();
        }
    }

    /**
     * A linear scan that returns the first channel for which hasId is true, or null.
     */
    private static EpgChannel findById(List<EpgChannel> channels, String id) {
        for (EpgChannel channel : channels) {
            if (channel.hasId(id)) {
                return channel;
            }
        }
        return null;
    }
}
