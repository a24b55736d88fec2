/*
 * Shows a grid of browse categories fetched through the SDK data store, plus either a cast button
 * or a start-trial button depending on whether the paywall applies. The category list lives in a
 * static field, so it outlives any one fragment instance and is reused by later ones.
 * onViewCreated always starts a fetch, while becoming visible starts one only when the list is
 * still empty and no fetch is in flight. The loading flag is set before the request is queued and
 * cleared by both the success and the error callback. The start-trial click routes the user by
 * login state, premium state and plan code.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Category;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.BrowseCardAdapter;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;

import common.logging.Logger;

import java.util.ArrayList;

public class BrowseFragment extends Fragment {
    /**
     * Static, so every instance shares it; each successful fetch replaces it with a new list, and
     * the empty starting list is what makes setMenuVisibility fetch.
     */
    public static ArrayList<Category> browseCards = new ArrayList<>();

    @BindView(R.id.rvBrowseCards)
    RecyclerView rvBrowseCards;
    @BindView(R.id.startTrial)
    Button startTrial;

    /**
     * Looked up by hand in onCreateView rather than bound, and null until then, which is why
     * setMenuVisibility checks it.
     */
    public MediaRouteButton castButton;

    FragmentActivity activity;
    /**
     * Set by loadBrowseCards and cleared in both of its callbacks; it keeps setMenuVisibility from
     * sending a second request while one is pending.
     */
    private boolean loading = false;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Retries only when nothing has loaded yet, for example after the first fetch failed,
            // and never while a request is pending.
            if (browseCards.size() == 0 && ! loading) {
                loadBrowseCards();
            }

            // This can run before the view exists, when both buttons are still null, so the toggle
            // is skipped then; onViewCreated applies the same toggle once they exist.
            if (castButton != null && startTrial != null) {
                if (HerotalkiesSdk.shouldShowPaywall()) {
                    castButton.setVisibility(View.GONE);
                    startTrial.setVisibility(View.VISIBLE);
                } else {
                    castButton.setVisibility(View.VISIBLE);
                    startTrial.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The cast assumes any Activity host is a FragmentActivity; a plain Activity would throw
        // ClassCastException.
        if (context instanceof Activity) {
            activity = (FragmentActivity) context;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        castButton = (MediaRouteButton) view.findViewById(R.id.mrCast);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, because rvBrowseCards and startTrial are null until it runs and
        // both are used just below.
        ButterKnife.bind(this, view);
        // Top padding equals the action bar size and bottom padding the bottom bar height, so the
        // first and last rows start clear of those bars.
        rvBrowseCards.setPadding(0, (int) getResources().getDimension(R.dimen.ActionBarSize), 0, DisplayUtils.getBottomBarHeight(getActivity()));

        startTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not logged in opens signup tagged with the page name; logged in and premium does
                // nothing; otherwise plan code 0 opens the account screen, 1 shows the renew
                // dialog, and any other code goes to showUnavailableDialog.
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (!HerotalkiesSdk.isPremium()) {
                        int planCode = HerotalkiesSdk.getCurrentUser().getPlanType();
                        if (planCode == 0) {
                            IntentHelper.openAccount(BrowseFragment.this.getActivity());
                        } else if (planCode == 1) {
                            DialogHelper.showRenewSubscriptionDialog(BrowseFragment.this.getActivity());
                        } else {
                            showUnavailableDialog();
                        }
                    }

                } else {
                    IntentHelper.openSignup(BrowseFragment.this.getActivity(), "Browse page");
                }

            }
        });
        // Hooks the cast route button to the shared CastManager so it reflects available cast
        // routes.
        CastManager playbackControllerActivity = CastManager.getInstance(getActivity());
        playbackControllerActivity.attachMediaRouteButton(castButton);
        if (HerotalkiesSdk.shouldShowPaywall()) {
            castButton.setVisibility(View.GONE);
            startTrial.setVisibility(View.VISIBLE);
        } else {
            castButton.setVisibility(View.VISIBLE);
            startTrial.setVisibility(View.GONE);
        }
        // Unlike setMenuVisibility, this fetch ignores both the loading flag and a list that has
        // already loaded.
        loadBrowseCards();
    }

    private void showUnavailableDialog() {
        // The country match ignores case, so "India" and "INDIA" both show the dialog; every other
        // country opens the new-plan screen.
        if (HerotalkiesSdk.getCurrentUser().country.equalsIgnoreCase("india")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("HeroTalkies is not yet available in India. You can’t access our " +
                    "App now. Sorry.").setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            IntentHelper.openNewPlan(getActivity(), null, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void loadBrowseCards() {
        loading = true;
        // The request is only built here; nothing is sent until it is added to the SDK request
        // queue at the end.
        Request request = HerotalkiesSdk.getInstance().dataStore
                .fetchBrowseList(new Callbacks.BrowseListCallback() {
                                    @Override
                                    public void onBrowseList(ArrayList<Category> list) {
                                        // Stored even when the fragment has lost its activity, so
                                        // a later instance can still show it without fetching.
                                        browseCards = list;
                                        // The response can arrive after the fragment is detached,
                                        // when getActivity is null; the views are then left alone
                                        // and only a log line is written.
                                        if (getActivity() != null) {
                                            // Column count comes from the BrowseGridSize resource;
                                            // GridLayoutManager extends LinearLayoutManager, which
                                            // allows the wider variable type.
                                            LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.BrowseGridSize));
                                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                            rvBrowseCards.setLayoutManager(layoutManager);
                                            rvBrowseCards.setHasFixedSize(true);
                                            BrowseCardAdapter mAdapter = new BrowseCardAdapter(getContext(), browseCards);
                                            rvBrowseCards.setAdapter(mAdapter);

                                        } else {
                                            Logger.log("The activity was deleted ");
                                        }
                                        // Cleared after either branch, so a detached fragment does
                                        // not leave the flag stuck on.
                                        loading = false;
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onError(HerotalkiesError error) {
                                        // The list keeps whatever it held before, so after a
                                        // failed first fetch it stays empty and the next
                                        // visibility change tries again.
                                        loading = false;
                                    }
                                }

                );
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }
}
