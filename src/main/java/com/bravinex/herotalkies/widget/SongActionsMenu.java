/*
 * Offers actions for one playable media item: downloading it for offline use and adding it to a
 * playlist. Each constructor copies the item's id and display fields from a different model into
 * the same fields, which later feed the download call and dialogs. showMenu either shows a
 * DropDownMenu with a download item and a playlist item or, when a playlist was given, goes
 * straight to adding to it. The download item passes through handleDownloadRequest's device and
 * account checks before startDownload, and playlist changes are sent as queued SDK requests whose
 * results show toasts.
 */
package com.bravinex.herotalkies.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Media;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.fragments.AddToPlaylistFragment;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.offlineDownload.OfflineDownloads;

public class SongActionsMenu {
    private Playlist playlist;
    /**
     * Id used to look up offline downloads, start a download, open offline screens and add to or
     * create playlists.
     */
    private String mediaId;
    /**
     * Set by callers after construction; only the add-to-existing-playlist path reports to it.
     */
    @Nullable
    public PositionCallback callback;
    @NonNull
    private String title;
    @NonNull
    private String artist;
    @NonNull
    private String album;
    @NonNull
    private String coverUrl;
    @NonNull
    private String duration;
    /**
     * Row position of the item in the caller's list, handed back unchanged through callback.
     */
    public int position;
    @NonNull
    public BaseActivity menu;
    @NonNull
    View anchorView;

    public SongActionsMenu(@NonNull BaseActivity drMenu, @NonNull View anchorView, @NonNull Movie movie, int position, @Nullable Playlist playlist) {
        this.anchorView = anchorView;
        this.menu = drMenu;
        this.mediaId = movie.getObjectId();
        this.title = movie.getType();
        this.artist = movie.getName();
        // The fields are filled from these getters as written; startDownloadWithUrl receives them
        // in the order title, artist, album, coverUrl, duration.
        this.album = movie.getOverlayUrl();
        this.coverUrl = movie.getContentName();
        this.duration = movie.getDuration();
        this.position = position;
        this.playlist = playlist;
    }

    public SongActionsMenu(BaseActivity drawerMenu, View anchorView, Movie2 album, Episode episode, int position, Playlist playlist) {
        this.anchorView = anchorView;
        this.menu = drawerMenu;
        this.mediaId = episode.getId();
        this.title = album.getName();
        this.artist = episode.getName();
        this.album = episode.getOverlayUrl();
        this.coverUrl = album.getContentName();
        this.duration = episode.getDuration();
        this.position = position;
        this.playlist = playlist;
    }

    public SongActionsMenu(BaseActivity menu, View anchorView, Media media, String title, int position) {
        this.anchorView = anchorView;
        this.menu = menu;
        // Concatenation with an empty string turns the id into a String.
        this.mediaId = "" + media.getId();
        this.title = title;
        this.artist = media.getName();
        this.album = media.getOverlayUrl();
        this.coverUrl = media.getContentName();
        this.duration = media.getDuration();
        this.position = position;
        // With no playlist, showMenu always builds the drop-down menu for this item.
        this.playlist = null;
    }

    /**
     * False without a playlist or id, so every item counts as absent when no playlist was given.
     */
    private boolean containsSong(String mediaId) {
        if (playlist != null) {
            if (mediaId != null) {
                return playlist.hasTrack(mediaId);
            }
        }
        return false;
    }

    public void showMenu() {
        boolean containsSong = containsSong(mediaId);
        // Without a playlist the drop-down is built; with one, the item goes straight to
        // addToPlaylist, which returns at once if the playlist already has it.
        if (playlist == null) {
            boolean downloadedPresent = false;
            boolean downloadingPresent = false;
            // Any stored download record marks the item as downloaded; an incomplete one also
            // marks it as downloading, which takes priority in the label and in startDownload.
            DownloadItem result = OfflineDownloads.findByExtraData(menu, mediaId);
            if (result != null) {
                downloadedPresent = true;
                if (!result.isComplete()) {
                    downloadingPresent = true;
                }
            }

            DropDownMenu dropDownMenu = new DropDownMenu(menu);
            // Copies that the anonymous action can capture, since the originals are reassigned
            // above.
            final boolean downloadedNow = downloadedPresent;
            final boolean downloadingNow = downloadingPresent;
            dropDownMenu.addItem(downloadingPresent ? "Downloading..." : (downloadedPresent ? "Play Downloaded" : "Download"), new DropDownMenu.MenuAction() {
                @Override
                public void run() {
                    handleDownloadRequest(downloadedNow, downloadingNow);
                }
            });

            // Here playlist is null, so containsSong is false and this item reads Add to playlist.
            dropDownMenu.addItem(containsSong ? "Remove from Playlist" : "Add to playlist", new DropDownMenu.MenuAction() {
                @Override
                public void run() {
                    addToPlaylist(containsSong);
                }
            });
            dropDownMenu.show(anchorView);
        } else {
            addToPlaylist(containsSong);
        }
    }

    private void startDownload(boolean downloadedPresent, boolean downloadingPresent) {
        // Three outcomes: an unfinished download opens the offline display, a finished one opens
        // offline playback, and otherwise a new download starts.
        if (downloadingPresent) {
            IntentHelper.openOfflineDisplay(menu, mediaId);
        } else {
            if (downloadedPresent) {
                IntentHelper.openOfflineVideo(menu, mediaId);
            } else {
                // Indeterminate and not cancelable, so the user waits until startDownloadWithUrl
                // reports back through one of the two callbacks below.
                final MaterialDialog dialog = new MaterialDialog.Builder(menu)
                        .title("Preparing to download")
                        .content("Please wait!!!")
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
                // Both callbacks close the wait dialog first; success then opens the offline
                // display for this id.
                OfflineDownloads.startDownloadWithUrl(menu, mediaId, title, artist, album, coverUrl, duration, new Callbacks.StatusCallback() {
                    @Override
                    public void onComplete() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        IntentHelper.openOfflineDisplay(menu, mediaId);
                    }

                    @Override
                    public void onError(String status) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The error dialog shows the status text, and its OK button only closes
                        // it.
                        new MaterialDialog.Builder(menu)
                                .title("Error!!")
                                .content(status)
                                .positiveText("OK")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {

                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    /**
     * With a playlist, the update request is queued unless it already holds this id. On a successful
     * result, a Track with this id and an empty name is appended to the local list, and on every
     * result callback receives position.
     */
    private void addToPlaylist(boolean containsSong) {
        if (containsSong) {
            return;
        }
        if (playlist != null) {
            // The data store builds a Request for this playlist id and media id; it is sent once
            // added to the SDK request queue below.
            Request request = HerotalkiesSdk.getInstance().dataStore.addTrackToPlaylist(playlist.getId(), mediaId, new Callbacks.PlaylistActionCallback() {
                @Override
                public void onPlaylistAction(boolean success, String message) {
                    Toast.makeText(menu, message, Toast.LENGTH_SHORT).show();
                    if (success) {
                        Track t = new Track();
                        t.setId(mediaId);
                        t.setName("");
                        // Keeping the local track list in step lets containsSong report this item
                        // as present on later showMenu calls with the same playlist.
                        playlist.getTracks().add(t);
                    }
                    if (callback != null) {
                        callback.onPosition(position);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError e) {
                    // A transport error only shows a toast; callback is not told.
                    Toast.makeText(menu, e.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            // Without a playlist, AddToPlaylistFragment opens for this id; the listener here
            // handles its create request by asking for a playlist name.
            AddToPlaylistFragment.newInstance(mediaId, new AddToPlaylistFragment.PlaylistCreateListener() {
                @Override
                public void onPlaylistCreate() {
                    new MaterialDialog.Builder(menu)
                            .title("Create New Playlist")
                            .content("Enter playlist name")
                            .input("", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog f, CharSequence input) {
                                    // The typed name and mediaId go to createPlaylist; the result
                                    // shows a toast, but neither playlist nor callback is touched.
                                    Request request = HerotalkiesSdk.getInstance().dataStore.createPlaylist(input.toString(), mediaId, new Callbacks.PlaylistActionCallback() {
                                        @Override
                                        public void onPlaylistAction(boolean success, String message) {
                                            Toast.makeText(menu, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onError(HerotalkiesError e) {
                                            Toast.makeText(menu, e.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                                }
                            })
                            .show();
                }
            }).show(menu.getFragmentManager(), "TAG");
        }
    }

    /**
     * Checks run in order: a rooted device is refused first whatever the login state, then only a
     * logged-in premium user whose account allows downloads reaches startDownload. Every other
     * case shows the same download dialog with album as its image, under one tag.
     */
    public void handleDownloadRequest(boolean downloadedPresent, boolean downloadingPresent) {
        if (DeviceInfo.isRooted()) {
            new MaterialDialog.Builder(menu)
                    .title("Sorry!")
                    .content("Download is not available on rooted device. This device is rooted.")
                    .positiveText("OK")
                    .show();
        } else if (HerotalkiesSdk.isLoggedIn()) {
            if (HerotalkiesSdk.isPremium()) {
                if (HerotalkiesSdk.getCurrentUser().canDownload) {
                    startDownload(downloadedPresent, downloadingPresent);
                } else {
                    new HTDialogFragment.Builder(menu)
                            .setType(HTDialogFragment.TYPE_DOWNLOAD)
                            .setImageUrl(album)
                            .build()
                            .showDialog(menu.getFragmentManager(), "dialog_login_download");
                }
            } else {
                new HTDialogFragment.Builder(menu)
                        .setType(HTDialogFragment.TYPE_DOWNLOAD)
                        .setImageUrl(album)
                        .build()
                        .showDialog(menu.getFragmentManager(), "dialog_login_download");
            }
        } else {
            new HTDialogFragment.Builder(menu)
                    .setType(HTDialogFragment.TYPE_DOWNLOAD)
                    .setImageUrl(album)
                    .build()
                    .showDialog(menu.getFragmentManager(), "dialog_login_download");
        }
    }

    /**
     * Receives the row position stored in the menu.
     */
    public interface PositionCallback {
        public void onPosition(int position);
    }
}
