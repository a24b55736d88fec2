/*
 * Shows one day's programmes of a channel as a vertical list and plays a tapped programme. The
 * host activity must implement DayListener: the fragment asks it for data when created as today's
 * tab or when it becomes the visible tab, asks for the next page when scrolled to the end, and
 * asks it to prefetch the following day. The activity answers by calling setPrograms. Tapping a
 * started programme plays it inside a track list of all started programmes in the list, while a
 * future one only shows a notice.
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

import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model2.Programme;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.EndlessScrollListener;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.livetv.mobile.adapter.ProgramAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class DayFragment extends Fragment {


    RecyclerView programList;
    LinearLayoutManager layoutManager;
    ProgramAdapter programAdapter;
    AVLoadingIndicatorView loadingIndicator;
    int dayIndex = 0;// 0 - today, 1 - yesterday, ...
    DayListener listener = null;
    /**
     * Position of the running programme in the latest list given to setPrograms, or -1 when that
     * list was not positioned or nothing is running.
     */
    int currentProgramIndex = -1;

    /**
     * The index travels in the arguments under fragmentNumber and must equal the day's key in the
     * activity's dayPrograms.
     */
    public static DayFragment newInstance(int index) {
        DayFragment day = new DayFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentNumber", index);
        day.setArguments(args);
        return day;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws if the host activity does not implement DayListener; a non-activity
            // context leaves listener null, and every data request is then skipped.
            listener = (DayListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_livetv_recycler, container, false);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.pbProgress);
        dayIndex = getArguments().getInt("fragmentNumber");
        programList = (RecyclerView) v.findViewById(R.id.recyclerView);
        int topPadding = (int) getContext().getResources().getDimension(R.dimen.ActionBarSize) + (int) getContext().getResources().getDimension(R.dimen.TabLayoutHeight);
        programList.setClipToPadding(false);
        programList.setPadding(0, topPadding, 0, DisplayUtils.getBottomBarHeight(getActivity()));
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        programList.setLayoutManager(layoutManager);
        programAdapter = new ProgramAdapter(new ArrayList<Programme>(), new ProgramAdapter.OnProgramClickListener() {
            @Override
            public void onProgramClick(Programme programme, int adapterIndex) {
                long now = System.currentTimeMillis();
                // A programme starting exactly now counts as started and plays; only later starts
                // show the dialog.
                if (programme.getStartMillis() <= now) {
                    playProgram(programme, adapterIndex);
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title("Future Program")
                            .content("Grab your bowl of popcorn! We''ll stream the future in a short bit.")
                            .positiveText("Ok")
                            .show();
                }
            }
        }, false);
        programList.setAdapter(programAdapter);
        // The page numbers passed to onLoadMore are ignored, because the activity's
        // ChannelPrograms keeps its own paging state.
        programList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (listener != null)
                    listener.preloadDayData(DayFragment.this, dayIndex);
            }
        });
        return v;
    }

    /**
     * Applies the same login, EPG entry and playability checks as the activity, and casts the
     * programme when a cast session is connected. The adapterIndex passed in is discarded and
     * recomputed as the tapped programme's position in items, which differs from its list position
     * when earlier entries are skipped.
     */
    private void playProgram(Programme programme, int adapterIndex) {
        EpgChannel envEpgChannel = EpgRepository.findChannel(getActivity(), programme.getChannel().getId());
        if (!HerotalkiesSdk.isLoggedIn() || envEpgChannel == null || !envEpgChannel.isPlayable()) {
            ((BaseActivity) getActivity()).getAppInstance().onActivityMessage((BaseActivity) getActivity(), programme.getChannel().getOverlay());
            return;
        }
        if (CastManager.getInstance(getActivity()).isConnected2()) {
            CastManager.getInstance(getActivity()).castTimed(programme, null);
        } else {
            ArrayList<ContentItem> items = new ArrayList<>();
            adapterIndex = -1;
            if (programAdapter != null) {
                int itemCount = programAdapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    Programme eachProgramme = programAdapter.getItem(i);
                    long sm, em;
                    try {
                        sm = TimeUtils.parseMillis(eachProgramme.getStartAt());
                        em = TimeUtils.parseMillis(eachProgramme.getEndAt());
                        // Example: list A (ended), B (running), C (future), tap on A: items are A
                        // and B, B with end 0, C is left out, and adapterIndex becomes 0 through
                        // the identity check below.
                        if (eachProgramme.getStartMillis() < System.currentTimeMillis()) {
                            // past show time
                            if (eachProgramme.getEndMillis() > System.currentTimeMillis()) {
                                // still live
                                em = 0;
                            }
                            ContentItem item = ContentItem.createTimed(eachProgramme.getId(),
                                    eachProgramme.getChannel().getId(),
                                    eachProgramme.getChannel().getTimezoneOffset(),
                                    eachProgramme.getChannel().isTimeshifted(), sm, em, "LIVETV", eachProgramme.getImage());
                            item.setTimedLabels(eachProgramme.getTitle(), eachProgramme.getChannel().getName(), null);
                            items.add(item);
                            if (programme == eachProgramme) {
                                adapterIndex = items.size() - 1;
                            }
                        }
                        // else ignore future programs if any
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            TrackList trackList = null;
            // When the tapped programme was not added, for instance because its times failed to
            // parse, no track list is built and only the programme itself is passed on.
            if (items.size() > 0 && adapterIndex >= 0) {
                trackList = TrackList.ofTracks(adapterIndex, items, 0);
            }
            EpgNavigator.playProgramme(getActivity(), programme, trackList);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only today's tab asks eagerly here; other tabs ask once they become menu-visible, and a
        // non-empty adapter means data already arrived.
        if (dayIndex == 0 && programAdapter != null && programAdapter.getItemCount() == 0 && listener != null) {
            listener.requestDayData(this, dayIndex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            dayIndex = savedInstanceState.getInt("fragmentNumber");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentNumber", dayIndex);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // programAdapter is null before onCreateView, so early calls do nothing; an empty list
        // shows the spinner and requests data, while a filled one only prefetches the next day.
        if (menuVisible && programAdapter != null) {
            if (programAdapter.getItemCount() == 0 && listener != null) {
                loadingIndicator.setVisibility(View.VISIBLE);
                listener.requestDayData(this, dayIndex);
            } else if (listener != null) {
                listener.loadDay(dayIndex + 1);
            }
        }
    }

    public void setPrograms(ArrayList<Programme> programs) {
        boolean positionList = false;
        int oldSize = programAdapter.getItemCount();
        // Only today's first fill jumps to the running programme; later pages and other days keep
        // their scroll position.
        if (dayIndex == 0 && oldSize == 0) {
            positionList = true;
        }
        currentProgramIndex = positionList ? findCurrentProgramIndex(programs) : -1;
        programAdapter.updatePrograms(programs, currentProgramIndex);
        programAdapter.notifyDataSetChanged();
        loadingIndicator.setVisibility(View.GONE);
        // Index 0 already sits at the top, so only an index above 0 scrolls; e.g. programmes
        // 06:00-08:00, 08:00-10:00, 10:00-12:00 at 09:00 give index 1, scrolled into place with a
        // 40 dp offset.
        if (positionList && currentProgramIndex != -1 && getActivity() != null && currentProgramIndex > 0) {
            layoutManager.scrollToPositionWithOffset(currentProgramIndex, (int) DisplayUtils.dpToPx(40, getActivity()));
        }
    }

    /**
     * Returns the first programme with start <= now < end, so one ending exactly now is not
     * running; an empty list or no match gives -1.
     */
    private int findCurrentProgramIndex(ArrayList<Programme> programs) {
        int found = -1;
        for (int i = 0; i < programs.size(); i++) {
            long sm = programs.get(i).getStartMillis();
            long em = programs.get(i).getEndMillis();
            long now = System.currentTimeMillis();
            if (sm <= now && now < em) {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Implemented by the host activity; every dayIndex passed is the calling fragment's
     * fragmentNumber.
     */
    public interface DayListener {
        void requestDayData(DayFragment dayFragment, int dayIndex);

        void preloadDayData(DayFragment dayFragment, int dayIndex);

        void loadDay(int dayIndex);
    }

}
