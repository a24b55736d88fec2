/*
 * Chooses between the live TV home pages and the programme guide and keeps the choice in default
 * shared preferences, restoring it when the view is created. A new home fragment is added to the
 * fragment holder each time the list is shown, with its tab and with the listener through which it
 * can ask for the guide.
 */
package com.bravinex.herotalkies.livetv.mobile.channels;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.R;

public class LiveTvSelectorFragment extends Fragment {
    private View rootView;

    public LiveTvSelectorFragment() {
        // Required empty public constructor
    }

    /**
     * "epg" opens the guide; any other value, null included, shows the first home tab. Both
     * branches save the choice.
     */
    private SelectionListener selectionListener = new LiveTvSelectorFragment.SelectionListener() {

        @Override
        public void onSelected(String section) {
            if( section != null && section.equals("epg") ){
                showEpgGuide();
                onSectionSelected("epg");
            }
            else{
                showHomeFragment(0);
                onSectionSelected("list");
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
        rootView = inflater.inflate(R.layout.fragment_live_tv_selector_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String lastSel = getLastSelection();

        // Without a saved choice, the home pages are shown.
        if (lastSel != null && lastSel.equals("epg")) {
            showEpgGuide();
        }
        else {
            showHomeFragment(0);
        }
    }

    public void selectTab(int tab){
        showHomeFragment(tab);
        onSectionSelected("list");
    }

    /**
     * Returns early when the fragment is detached; otherwise it replaces whatever is in the
     * holder. The tab is set before the fragment is attached and is applied when that fragment
     * builds its tabs.
     */
    private void showHomeFragment(int selectedTab) {
        if( getActivity() == null ) return;

        LiveTvHomeFragment liveTvHomeFragment = new LiveTvHomeFragment();
        liveTvHomeFragment.selectTab(selectedTab);
        liveTvHomeFragment.setSelectionListener(selectionListener);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, liveTvHomeFragment);
        transaction.commit();
    }

    private void showEpgGuide() {
        EpgNavigator.openGuide(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Resumes the guide whenever this fragment becomes the visible page.
        if (menuVisible) {
            EpgNavigator.resumeGuide(getActivity());
        }
    }

    public void onSectionSelected(String section){
        if (getActivity() == null) return;
        // apply writes in the background; the key must match the one read by getLastSelection.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("last_live_tv_selected_fragment", section).apply();
    }

    public String getLastSelection() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Returns null when no choice has been saved yet.
        return preferences.getString("last_live_tv_selected_fragment", null);
    }

    public static interface SelectionListener {
        void onSelected(String section);
    }
}
