/*
 * Fetches the full channel list through the SDK's request queue and shows it in a grid whose
 * column count comes from resources, sorted by a comparator that defaults to the channel score
 * order. A tap opens the channel through EpgNavigator. Loading starts when the view is created,
 * and again when the fragment becomes menu-visible while no adapter exists yet. setSortOrder can
 * change the order before or after the list arrives.
 */
package com.bravinex.herotalkies.livetv.mobile.channels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.model2.Channel;

import com.android.volley.Request;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.livetv.mobile.adapter.ChannelAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Comparator;

public class ChannelGridFragment extends Fragment {

    RecyclerView channelList;
    AVLoadingIndicatorView loadingIndicator;

    ChannelAdapter adapter = null;
    /**
     * Replaced in onViewCreated by the channels_grid_size resource; the 2 only holds until then.
     */
    private int gridSize = 2;
    private Comparator sortOrder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_livetv_recycler, container, false);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        channelList = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        loadingIndicator = (AVLoadingIndicatorView) fragmentView.findViewById(R.id.pbProgress);
        gridSize = getContext().getResources().getInteger(R.integer.channels_grid_size);
        channelList.setBackgroundColor(Color.parseColor("#111111"));
        // Top padding is action bar plus tab bar height; with clipToPadding off the first row
        // starts below those bars while rows still scroll beneath them, and the bottom padding
        // does the same for the bottom bar.
        int topPadding = (int) getContext().getResources().getDimension(R.dimen.ActionBarSize) + (int) getContext().getResources().getDimension(R.dimen.TabLayoutHeight);
        channelList.setClipToPadding(false);
        channelList.setPadding(0, topPadding, 0, DisplayUtils.getBottomBarHeight(getActivity()));
        channelList.setLayoutManager(new GridLayoutManager(getContext(), gridSize));
        loadingIndicator.setVisibility(View.VISIBLE);
        // Only set when still null, so an order passed to setSortOrder before the view existed is
        // kept.
        if (sortOrder == null)
            sortOrder = new Channel.ChannelScoreComparator(getActivity());
        loadChannels();
    }

    public void loadChannels() {
        // Each result builds a new adapter, replacing any earlier one; on error only the spinner
        // is hidden and adapter stays null, so becoming menu-visible again retries the load.
        Request request = HerotalkiesSdk.getInstance().apiClient.getAllChannels("1", new Callbacks.PageListCallback() {

            @Override
            public void onResult(ArrayList<Channel> channels, String backLink, String forwardLink, boolean moreAvailable) {
                adapter = new ChannelAdapter(getActivity(), channels, gridSize, new ChannelAdapter.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(Channel channel) {
                        EpgNavigator.openChannel((BaseActivity) getActivity(), channel);

                    }
                });
                adapter.sortChannels(sortOrder);
                channelList.setAdapter(adapter);
                loadingIndicator.setVisibility(View.GONE);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError herotalkiesError) {
                loadingIndicator.setVisibility(View.GONE);
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && adapter == null) {
            loadChannels();
        }
    }

    public void setSortOrder(Comparator order) {
        this.sortOrder = order;
        // Without an adapter the order is only stored and is applied when loadChannels builds one.
        if (adapter != null)
            adapter.sortChannels(this.sortOrder);
    }
}
