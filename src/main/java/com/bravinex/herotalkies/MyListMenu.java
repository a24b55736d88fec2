/*
 * Shows a drop-down of actions for a movie, anchored to a view. The caller passes action codes,
 * and each recognised code adds an entry. Selecting an entry queues an SDK request whose callbacks
 * update the movie's in-list flag and report the outcome with a toast. The popup appears only when
 * at least one entry was added.
 */
package com.bravinex.herotalkies;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Movie;

import com.android.volley.Request;
import com.bravinex.herotalkies.widget.DropDownPopup;
import com.bravinex.herotalkies.widget.TitledOption;

public class MyListMenu {
    /**
     * Action code 0 is the only one handled. It adds "Remove from MyList" or "Add to MyList"
     * depending on the movie's current flag, and only for a logged-in user; other codes add
     * nothing.
     */
    public static void showMyListMenu(final Movie movie, View view, int ... actions) {

        if (actions.length > 0) {
            Context context = view.getContext();
            // The popup width comes from a dimension resource, truncated to whole pixels by the
            // int cast.
            DropDownPopup optionPopup = DropDownPopup.create(view.getContext(), (int) context.getResources().getDimension(R.dimen.DropDownWindowWidthForMovie));

            for (int action : actions) {
                switch (action) {
                    // add or remove from MyList
                    case 0:
                        if (HerotalkiesSdk.isLoggedIn()) {
                            if (movie.isInMyList()) {
                                // The entry reflects the flag at the moment the menu is built. The
                                // flag changes only in the success callback, so a menu opened
                                // while a request is pending still offers the earlier action.
                                optionPopup.addEntry(new TitledOption("Remove from MyList"), new TitledOption.OnOptionSelectedListener() {
                                    @Override
                                    public void onOptionSelected(TitledOption option, int position) {
                                        Request request = HerotalkiesSdk.getInstance().dataStore.removeMovieFromMyLists(movie.getObjectId(), new Callbacks.MessageCallback() {
                                            @Override
                                            public void onMessage(String body, String title, String positive, String negative) {
                                                // The four-argument form forwards its body to the
                                                // one-argument form, so both reply shapes mark the
                                                // movie removed and show the same toast.
                                                onMessage(body);
                                            }

                                            @Override
                                            public void onMessage(String response) {
                                                movie.setInMyList(false);
                                                Toast.makeText(context, "Removed " + movie.getName() +" from MyList", Toast.LENGTH_SHORT).show();
                                            }
                                        }, new ErrorListener() {
                                            @Override
                                            public void onError(final HerotalkiesError error) {
                                                // A failed request leaves isInMyList unchanged, so
                                                // the next menu still offers removal.
                                                Toast.makeText(context, "Oops, Cannot remove " + movie.getName() +" from MyList, Try again", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        // The removal request does nothing until it is added to
                                        // the SDK's request queue; its callbacks then arrive
                                        // asynchronously.
                                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                                    }
                                });
                            }  else {
                                optionPopup.addEntry(new TitledOption("Add to MyList"), new TitledOption.OnOptionSelectedListener() {
                                    @Override
                                    public void onOptionSelected(TitledOption option, int position) {
                                        Request request =  HerotalkiesSdk.getInstance().dataStore.addMovieToMyLists( movie.getObjectId(), new Callbacks.MessageCallback() {
                                            @Override
                                            public void onMessage(String body, String title, String positive, String negative) {
                                                onMessage(body);
                                            }

                                            @Override
                                            public void onMessage(String response) {
                                                // Setting the flag to true makes the next menu built
                                                // for this movie offer removal instead of adding.
                                                movie.setInMyList(true);
                                                Toast.makeText(context, "Added " + movie.getName() +" to MyList", Toast.LENGTH_SHORT).show();
                                            }
                                        }, new ErrorListener() {
                                            @Override
                                            public void onError(final HerotalkiesError error) {
                                                // A failed add leaves the flag false, so the next
                                                // menu offers adding again.
                                                Toast.makeText(context, "Oops, Cannot add " + movie.getName() +" to MyList, Try again", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                                    }
                                });
                            }
                        }
                        break;
                }
            }

            // When the user is logged out or no action code was recognised, the popup has no
            // entries and nothing is shown.
            if (optionPopup.getEntryCount() > 0) {
                optionPopup.showAutomatically(view, 0, 0);
            }
        }
    }
}
