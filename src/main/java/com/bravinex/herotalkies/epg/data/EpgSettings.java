package com.bravinex.herotalkies.epg.data;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Settings of a guide screen: whether it is enabled and which channel it follows. load() reads
 * that channel from the provider and hands it to the listener; a channel the provider does not hold
 * is not reported.
 */
public class EpgSettings {

    private final Context context;
    private String channelId;
    private EpgDataListener listener;
    private boolean enabled;

    public EpgSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(String channelId, EpgDataListener listener) {
        this.channelId = channelId;
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void load() {
        if (!enabled || listener == null || channelId == null) {
            return;
        }
        final String id = channelId;
        final EpgDataListener target = listener;
        new AsyncTask<Void, Void, EpgChannel>() {
            @Override
            protected EpgChannel doInBackground(Void... params) {
                return EpgRepository.findChannel(context, id);
            }

            @Override
            protected void onPostExecute(EpgChannel channel) {
                if (channel != null && enabled) {
                    target.onChannelLoaded(id, channel);
                }
            }
        }.execute();
    }
}
