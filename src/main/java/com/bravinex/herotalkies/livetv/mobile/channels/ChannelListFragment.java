/*
 * Shows a vertical list of live programmes fetched from the live-programmes API as of the current
 * time, sorted by a swappable channel comparator. Each result replaces the adapter and records the
 * earliest parsed programme end time, which reloadIfStale compares with the clock to decide when
 * to fetch again. A tap either casts the programme, opens it with a track list built from every
 * row in the list, or passes the channel overlay to the host app instance.
 */
package com.bravinex.herotalkies.livetv.mobile.channels;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.TimeUtils;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.android.volley.Request;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.EpgTimeUtils;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.livetv.mobile.adapter.ProgramAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Comparator;

public class ChannelListFragment extends Fragment {
    RecyclerView recyclerView;
    ProgramAdapter adapter;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Raw comparator applied to the adapter, defaulting to channel score; a value set through
     * setComparator before the view exists is kept, because the default is only filled in when
     * this is null.
     */
    private Comparator comparator;
    /**
     * Smallest end time in epoch millis among the programmes in the latest result; 0 means none is
     * known yet, which keeps reloadIfStale from firing.
     */
    private long earliestStart = 0;

    public ChannelListFragment() {
        // Required empty public constructor
    }

    /**
     * Shared by every adapter this fragment builds, so taps behave the same after a reload.
     */
    private ProgramAdapter.OnProgramClickListener itemClickListener = new ProgramAdapter.OnProgramClickListener() {
        @Override
        public void onProgramClick(Programme programme, int position) {

            // Logged in with a castable channel: cast if a cast session is connected, otherwise
            // open the programme with a track list. In any other case the live TV dialog shows the
            // channel overlay through the app instance, which needs the host activity to be a
            // BaseActivity.
            EpgChannel channel = EpgRepository.findChannel(getActivity(), programme.getChannel().getId());

            if( HerotalkiesSdk.isLoggedIn() && channel != null && channel.isCastable()) {
                if(CastManager.getInstance(getActivity()).isConnected2())
                    CastManager.getInstance(getActivity()).castTimed(programme, null);
                else{

                    // Builds one timed item per adapter row in the current sorted order, so the
                    // player can move between neighbouring programmes.
                    ArrayList<ContentItem> audioList = new ArrayList<>();

                    int count = adapter.getItemCount();
                    int trackPosition = 0;

                    for (int i = 0; i < count; i++) {

                        Programme program = adapter.getItem(i);

                        try {
                            // A row whose start time fails to parse throws here and is skipped, so
                            // audioList can be shorter than the adapter.
                            ContentItem item = ContentItem.createTimed(
                                    program.getId(),
                                    program.getChannel().getId(),
                                    program.getChannel().getTimezoneOffset(),
                                    program.getChannel().isTimeshifted(),
                                    EpgTimeUtils.parseMillis(program.getStartAt()),
                                    0L,
                                    "LIVETV",
                                    program.getChannel().getOverlay());
                            item.setEmptyLabels(program.getChannel().getName(), program.getChannel().getName(), null);
                            audioList.add(item);
                            // Maps the clicked adapter position to its index in audioList,
                            // allowing for skipped rows: with rows 0 to 4, a click on row 3 and
                            // row 1 failing, row 3 lands at index 2, so trackPosition is 2.
                            if (i <= position) trackPosition = audioList.size() - 1;
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    TrackList tl = null;
                    // tl stays null when no row could be turned into an item, and openProgramme
                    // then receives null.
                    if(audioList.size() > 0) tl = TrackList.ofTracks(trackPosition, audioList, 5);

                    EpgNavigator.openProgramme(getActivity(), programme, tl);
                }
            }else{
                ((BaseActivity)getActivity()).getAppInstance().onActivityMessage((BaseActivity)getActivity(), programme.getChannel().getOverlay());
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if( context instanceof Activity ) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_livetv_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.pbProgress);

        int toolbarHeight = (int)  getContext().getResources().getDimension(R.dimen.ActionBarSize);
        int tabLayoutHeight = (int)  getContext().getResources().getDimension(R.dimen.TabLayoutHeight);

        // Rows start below the toolbar and tab bar laid over the list, for example 56px + 48px
        // gives 104px of top padding; the bottom padding clears the bottom bar.
        int topPadding = toolbarHeight + tabLayoutHeight;


        // With clipping off, rows scroll through the padded area under the bars instead of being
        // cut off at the padding edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, topPadding, 0, DisplayUtils.getBottomBarHeight(getActivity()));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        if( comparator == null ) comparator = new Channel.ChannelScoreComparator(getActivity());

        // The indicator stays visible until either the result or the error callback hides it.
        loadingIndicator.setVisibility(View.VISIBLE);
        String fromTime = TimeUtils.currentIsoTime();
        // The count is passed as a string together with the ISO start time built just above.
        String count = "1";

        Request<?> request = HerotalkiesSdk.getInstance().apiClient.getLivePrograms(
                    count, fromTime,
                    new Callbacks.BookListCallback() {
                        @Override
                        public void onResult(ArrayList<Programme> programs, String from, String to, boolean fromCache) {
                            // Keeps the minimum end time: end times of 10:30, 10:15 and 10:45
                            // leave earliestStart at 10:15. A programme whose end time fails to
                            // parse is ignored.
                            for (int i = 0; i < programs.size(); i++) {
                                Programme prg = programs.get(i);
                                try {
                                    long timeRemaining = EpgTimeUtils.parseMillis(prg.getEndAt());

                                    if (earliestStart == 0) earliestStart = timeRemaining;
                                    else {
                                        if (timeRemaining < earliestStart) earliestStart = timeRemaining;
                                    }
                                }catch (Exception ex){ex.printStackTrace();}
                            }
                            // A new adapter is built for each result and sorted before it is
                            // attached, so the first frame already shows the chosen order.
                            adapter = new ProgramAdapter(programs, itemClickListener, true);
                            adapter.sortPrograms(comparator);

                            recyclerView.setAdapter(adapter);
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            // On error the list is left without an adapter and only the indicator
                            // is hidden.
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
    }

    /**
     * Stores the order for later loads and re-sorts the current adapter at once if one exists.
     */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
        if( adapter != null ) adapter.sortPrograms(this.comparator);
    }

    /**
     * Resetting earliestStart first means timer ticks that arrive while this request is pending do
     * not trigger another reload. Unlike the first load, it shows no indicator, and on error the
     * old list stays in place.
     */
    public void reload() {
        earliestStart = 0;
        String fromTime = TimeUtils.currentIsoTime();
        String count = "1";

        Request<?> request = HerotalkiesSdk.getInstance().apiClient.getLivePrograms(
                count, fromTime,
                new Callbacks.BookListCallback() {
                    @Override
                    public void onResult(ArrayList<Programme> programs, String from, String to, boolean fromCache) {
                        for (int i = 0; i < programs.size(); i++) {
                            Programme prg = programs.get(i);
                            try {
                                long timeRemaining = EpgTimeUtils.parseMillis(prg.getEndAt());

                                if (earliestStart == 0) earliestStart = timeRemaining;
                                else {
                                    if (timeRemaining < earliestStart) earliestStart = timeRemaining;
                                }
                            }catch (Exception ex){ex.printStackTrace();}
                        }
                        adapter = new ProgramAdapter(programs, itemClickListener, true);
                        adapter.sortPrograms(comparator);
                        // Passing false lets RecyclerView reuse its existing view holders with the
                        // new adapter instead of recycling them all.
                        recyclerView.swapAdapter(adapter, false);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {

                    }
                });

        HerotalkiesSdk.getInstance().requestQueue.add(request);

    }

    // Reloads once the first of the listed programmes has ended
    public void reloadIfStale() {
        // Example: with earliestStart at 10:15:00, a check at 10:16 reloads; a value of 0 from
        // reset or an unset state never does.
        if (earliestStart > 0 && System.currentTimeMillis() > earliestStart) {
            reload();
        }
    }
}
