/*
 * A dialog that lists the current user's playlists so that the content item contentId can be added
 * to one of them. After binding its views it pages through the user's playlists from the SDK data
 * store, gathers every page into the playlists field, and reveals the list, the "or" label and the
 * create button only when the last page arrives. Tapping a playlist title sends an add-track
 * request and dismisses on success. The create button notifies the PlaylistCreateListener, then
 * dismisses.
 */
package com.bravinex.herotalkies.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Playlist;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class AddToPlaylistFragment extends DialogFragment {

    /**
     * This and the views below are assigned by AddToPlaylistFragment_ViewBinding when
     * onViewCreated binds, and are null before that.
     */
    @BindView(R.id.lvPlaylists)
    ListView lvPlaylists;
    @BindView(R.id.closeDetails)
    ImageView closeDetails;
    @BindView(R.id.btCreateNewPlaylist)
    Button btCreateNewPlaylist;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.tvLabelOr)
    TextView tvLabelOr;

    String contentId;
    /**
     * Filled by the paging callbacks and read by position in PlaylistAdapter; it is never
     * replaced, only cleared and added to.
     */
    ArrayList<Playlist> playlists = new ArrayList<>();
    PlaylistCreateListener listener;

    public AddToPlaylistFragment() {
    }

    /**
     * contentId is kept in the arguments Bundle and survives recreation; the listener lives only in
     * a field, so an instance made through the empty constructor has it null.
     */
    public static AddToPlaylistFragment newInstance(String contentId, PlaylistCreateListener listener) {
        AddToPlaylistFragment f = new AddToPlaylistFragment();
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        f.setArguments(args);
        f.contentId = contentId;
        f.listener = listener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads contentId from the arguments so it is present even when the fragment is rebuilt
        // through the empty constructor.
        if (getArguments() != null) contentId = getArguments().getString("contentId");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist by this point, so the enter and exit animation style is
        // applied to the window attributes here.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AddToPlaylisttFragmentAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window is styled before the view is inflated; requestFeature has to run before the
        // dialog's content is set, or Android throws.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_fragment_background);
            // 0.85 darkens most of the screen behind the dialog.
            getDialog().getWindow().setDimAmount(0.85f);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().setCanceledOnTouchOutside(true);
        }
        return inflater.inflate(R.layout.add_to_playlist_dialog_fragment, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        closeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddToPlaylistFragment.this.dismiss();
            }
        });

        btCreateNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener, when set, runs before dismiss.
                if (listener != null) listener.onPlaylistCreate();
                AddToPlaylistFragment.this.dismiss();
            }
        });

        // "0" is the first-page token; loadPlaylists treats it as the signal to clear earlier
        // results.
        loadPlaylists("0");
    }

    private void loadPlaylists(String pageToken) {
        // While a page loads, only the progress bar shows; the list and create button stay hidden
        // until showPlaylists.
        progressBar.setVisibility(View.VISIBLE);
        lvPlaylists.setVisibility(View.GONE);
        tvLabelOr.setVisibility(View.GONE);
        btCreateNewPlaylist.setVisibility(View.GONE);

        // Each page is added to the playlists field, which the first page starts afresh. The list
        // is shown only once a page reports no further data.
        final boolean firstPage = "0".equals(pageToken);
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchUserPlaylists(pageToken, new Callbacks.PlaylistSearchCallback() {
            @Override
            public void onPlaylists(ArrayList<Playlist> playlists, String title, String subtitle, String nextPageToken, boolean nextPageDataAvailable) {
                progressBar.setVisibility(View.GONE);
                if (firstPage) AddToPlaylistFragment.this.playlists.clear();
                AddToPlaylistFragment.this.playlists.addAll(playlists);
                // Each further page re-enters loadPlaylists with the next token; for example,
                // tokens "0" then "20" append both pages before showPlaylists runs once.
                if (nextPageDataAvailable) loadPlaylists(nextPageToken);
                else showPlaylists();
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // On error the list is never shown, even if earlier pages were already gathered;
                // only the message appears.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Nothing is sent until the request is added to the shared queue.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Builds a new adapter over the shared playlists list each time it is called.
     */
    private void showPlaylists() {
        lvPlaylists.setVisibility(View.VISIBLE);
        btCreateNewPlaylist.setVisibility(View.VISIBLE);
        tvLabelOr.setVisibility(View.VISIBLE);
        // The divider height is in pixels.
        lvPlaylists.setDividerHeight(2);
        PlaylistAdapter customAdapter = new PlaylistAdapter(getActivity());
        lvPlaylists.setAdapter(customAdapter);
    }

    private class PlaylistAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final Context context;

        public PlaylistAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Object getItem(int position) {
            return playlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated for each call with no parent, and the holder is stored only as
            // the row's tag.
            View vi = inflater.inflate(R.layout.tile_playlist_title, null);
            PlaylistViewHolder holder = new PlaylistViewHolder();

            holder.titleView = (TextView) vi.findViewById(R.id.txtTile);
            holder.titleView.setText(playlists.get(position).getName());
            holder.titleView.setClickable(true);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is final so the click can look up the tapped playlist later; its id
                    // and contentId form the add request.
                    Request request = HerotalkiesSdk.getInstance().dataStore.addTrackToPlaylist(playlists.get(position).getId(), contentId, new Callbacks.PlaylistActionCallback() {
                        @Override
                        public void onPlaylistAction(boolean status, String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // The server message is shown in every case, but only a true status
                            // closes the dialog, so a failure leaves the list open for another
                            // choice.
                            if (status) AddToPlaylistFragment.this.dismiss();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            Toast.makeText(getActivity(), error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                }
            });

            vi.setTag(holder);
            return vi;
        }


        private class PlaylistViewHolder {
            public TextView titleView;
        }
    }

    /**
     * Called by the create button just before the dialog dismisses itself.
     */
    public interface PlaylistCreateListener {
        void onPlaylistCreate();
    }
}
