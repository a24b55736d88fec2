/*
 * Feeds a RecyclerView with DownloadItemWrapper entries, each pairing a DownloadItem with its
 * MediaRecord, and draws each one in one of two row layouts chosen by the record type. bindItem
 * splits on whether the download is complete. Unfinished rows show a dimmed poster, progress,
 * percentage, a status with a size suffix, and pause/resume and stop controls. Finished rows show
 * duration, size, rating and a popup menu. Removal through the stop button or the menu's delete
 * entry calls the optional listener, drops the entry from the shared list and notifies the
 * adapter; refreshDownloadStates re-binds rows so their state is read again.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;

import java.io.File;
import java.util.ArrayList;

public class OfflineContentAdapter extends RecyclerView.Adapter {
    /**
     * Receives a row just before it is taken out of the list; the removal code shown here only
     * edits the list, so any further work on the removed download is left to this callback.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(DownloadItemWrapper item);
    }

    public Context context;
    /**
     * Stored by reference from the constructor, so removals made by the click handlers also change
     * the list that callers hold and that getItems returns.
     */
    private ArrayList<DownloadItemWrapper> items;
    private final RecyclerView recyclerView;

    /**
     * Optional; both removal paths check it for null before calling it.
     */
    public OnItemRemovedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OfflineContentViewHolder holder = (OfflineContentViewHolder) viewHolder;
        bindItem(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public ArrayList<DownloadItemWrapper> getItems() {
        return items;
    }

    public OfflineContentAdapter(Context context, RecyclerView recyclerView, ArrayList<DownloadItemWrapper> items) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.items = items;
    }

    /**
     * View type 0 inflates the main-content row and any other value the sub-content row; the type
     * is kept in the holder so binding can pick the duration format and menu entries.
     */
    public OfflineContentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        OfflineContentViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.od_main_content_adapter, parent, false);
            holder = new OfflineContentViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.od_sub_content_adapter, parent, false);
            holder = new OfflineContentViewHolder(view, viewType);
        }
        return holder;
    }

    /**
     * Only a record whose type equals "Sub Content" gets type 1; any other type, including null,
     * gives 0. getGroup must return a record here or this throws.
     */
    @Override
    public int getItemViewType(int position) {
        if ("Sub Content".equals(items.get(position).getGroup().getType()))
            return 1;
        return 0;
    }


    /**
     * Because holders are recycled, each branch sets the visibility of both widget groups instead
     * of relying on the layout defaults; otherwise a row could keep controls from the item it
     * showed before.
     */
    public void bindItem(final OfflineContentViewHolder holder, final int position) {
        final DownloadItemWrapper item = items.get(position);
        DownloadItem download = item.getItem();
        final MediaRecord group = item.getGroup();
        // A poster value not starting with "http" is treated as relative and prefixed with the
        // offline media path, so "a.jpg" becomes that path followed by "a.jpg"; a network URL is
        // loaded as is.
        String posterUrl = group.getImageUrl();
        if(!posterUrl.startsWith("http")) {
            posterUrl = OfflineDownloads.getMediaPath(context) + group.getImageUrl();
        }
        Glide.with(holder.getPoster().getContext())
                .load(posterUrl)
                .into(holder.getPoster());

        // Unfinished downloads use the DownloadItem returned by item.refreshItem(context), and all
        // progress and status values below read that returned object.
        if (!download.isComplete()) {
            download = item.refreshItem(context);

            int progress = download.getProgressPercent();
            holder.progressBar.setProgress(progress);

            // At 0% progress, if no file named by posterUrl exists under the app files directory,
            // the poster is requested again straight from the record's image value, replacing the
            // earlier request into the same view.
            if(progress == 0) {
                File file = new File(context.getFilesDir(), posterUrl);
                if(!file.exists()) {
                    Glide.with(holder.getPoster().getContext())
                            .load(group.getImageUrl())
                            .into(holder.getPoster());
                }
            }

            holder.buttonLayout.setVisibility(View.VISIBLE);
            setDimmed(holder.getPoster(), true);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.percentageText.setVisibility(View.VISIBLE);
            holder.buttonHolder.setVisibility(View.VISIBLE);

            holder.durationLayout.setVisibility(View.GONE);
            holder.titleText.setAlpha(0.4f);
            holder.menuButton.setVisibility(View.GONE);

            if (holder.subContentLayout != null)
                holder.subContentLayout.setVisibility(View.GONE);

            MediaRecord currentRecord = item.getGroup();
            if (currentRecord != null) {
                holder.subtitleText.setText(currentRecord.getTitle());
            }
            holder.percentageText.setText(progress + "%");

            // Queued or downloading shows the pause icon, paused shows the play icon, and any
            // other state falls back to the pause icon; the click handler below uses the same
            // three-way split.
            if (download.isQueuedOrDownloading())
                holder.pauseButton.setImageDrawable(new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_pause_circle_filled)
                        .color(Color.parseColor("#cccccc")));
            else if (download.isPaused())
                holder.pauseButton.setImageDrawable(new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_play_circle_filled)
                        .color(Color.parseColor("#cccccc")));
            else
                holder.pauseButton.setImageDrawable(new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_pause_circle_filled)
                        .color(Color.parseColor("#cccccc")));

            // Size comes from the download's total size when positive, else from the record's size
            // string. The quotient by BYTES_PER_MB counts as megabytes and switches to GB with two
            // decimals above 1024: a quotient of 1536 gives " (~1.50 GB)", while 700.8 gives "
            // (~700 MB)" because the int cast truncates.
            String size = "";
            if(download.getTotalSize() > 0) {
                float parsedSizeKb = (download.getTotalSize()) / OfflineDownloads.BYTES_PER_MB;
                size = parsedSizeKb > 1024 ? String.format("%.2f", parsedSizeKb / 1024) + " GB" : (int)parsedSizeKb + " MB";
                size = " (~" + size + ")";
            }
            else if (!TextUtils.isEmpty(group.getSize())) {
                // A record size that is not a whole number makes Long.valueOf throw; the exception
                // is only logged and the size suffix stays empty.
                try {
                    float parsedSizeKb = (Long.valueOf(group.getSize())) / OfflineDownloads.BYTES_PER_MB;
                    size = parsedSizeKb > 1024 ? String.format("%.2f", parsedSizeKb / 1024) + " GB" : (int)parsedSizeKb + " MB";
                    size = " (~" + size + ")";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Space is checked only while queued or downloading; when free bytes are below the
            // total size, the status text is replaced by the space warning but keeps the size
            // suffix.
            String status = download.getStatusText() + size;
            if(download.isQueuedOrDownloading() && isSpaceInsufficient(context, download))
                status = "Not enough space to downlaod!!" + size;
            holder.statusText.setText(status);

            // The handler reads item.getItem() at click time rather than the download bound above.
            // A download that is neither active nor paused is deleted by its extra data on click.
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.getItem().isQueuedOrDownloading())
                        OfflineDownloads.pauseBatch2(context, item.getItem());
                    else if(item.getItem().isPaused())
                        OfflineDownloads.resumeBatch2(context, item.getItem());
                    else
                        OfflineDownloads.deleteDownload(context, item.getItem().getExtraData());
                }
            });

            // The position is read at click time, because earlier removals shift rows and the
            // bound position can be stale; NO_POSITION means the holder is no longer bound, so the
            // click is ignored. notifyItemRangeChanged then re-binds the rows after the removed
            // one.
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION)
                        return;
                    if (listener != null) {
                        listener.onItemRemoved(item);
                    }
                    items.remove(currentPosition);
                    notifyItemRemoved(currentPosition);
                    notifyItemRangeChanged(currentPosition, items.size());
                }
            });
        } else {
            // Finished rows hide the download controls, restore the poster to full colour and
            // opacity, and show the duration and the menu.
            MediaRecord actualRecord = item.getGroup();
            holder.buttonLayout.setVisibility(View.GONE);
            setDimmed(holder.getPoster(), false);
            holder.progressBar.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.GONE);
            holder.buttonHolder.setVisibility(View.GONE);

            holder.durationLayout.setVisibility(View.VISIBLE);
            holder.titleText.setAlpha(1.0f);
            holder.menuButton.setVisibility(View.VISIBLE);


            if (actualRecord != null) {
                // Size here is taken from the download's total size alone, with the same MB/GB
                // rule as the unfinished branch.
                float parsedSizeKb = (download.getTotalSize()) / OfflineDownloads.BYTES_PER_MB;
                String size = (int)parsedSizeKb + " MB";
                if (parsedSizeKb > 1024) {
                    size = String.format("%.2f", parsedSizeKb / 1024) + " GB";
                }

                // Sub-content rows (type 1) show the duration as a clock and main rows show it in
                // minutes.
                if (holder.viewType == 1) {
                    String duration = DisplayUtils.formatClock(group.getDuration());
                    holder.durationText.setText(duration);
                }
                else {
                    String duration = DisplayUtils.formatMinutes(group.getDuration());
                    holder.durationText.setText(duration);
                }

                holder.sizeText.setText(size);
                holder.subtitleText.setText(actualRecord.getTitle());

                // ratingBar exists only in layouts that include it, and when it does,
                // subContentLayout is expected to exist as well. A rating of 0 or less hides the
                // bar; otherwise all three layers of its progress drawable get the same tint so
                // every star part matches.
                if (holder.ratingBar != null) {
                    holder.subContentLayout.setVisibility(View.VISIBLE);
                    if (actualRecord.getRating() > 0) {
                        holder.ratingBar.setVisibility(View.VISIBLE);
                        holder.ratingBar.setRating(actualRecord.getRating());
                        LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
                        stars.getDrawable(2).setColorFilter(Color.parseColor("#de8300"), PorterDuff.Mode.SRC_ATOP);
                        stars.getDrawable(0).setColorFilter(Color.parseColor("#de8300"), PorterDuff.Mode.SRC_ATOP);
                        stars.getDrawable(1).setColorFilter(Color.parseColor("#de8300"), PorterDuff.Mode.SRC_ATOP);
                    }
                    else {
                        holder.ratingBar.setVisibility(View.GONE);
                    }
                }

            }
        }

        // Set after the branch, so unfinished rows show the title of the refreshed item.
        holder.titleText.setText(download.getTitle());
        // Poster taps, like whole-row taps, open the player only once the download is complete; on
        // unfinished rows they do nothing.
        holder.getPoster().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item.getItem().isComplete()) {
                    IntentHelper.openOfflineVideo(context, item.getItem().getExtraData());
                }
            }
        });

        // The listener is attached in both states, but the button is hidden while downloading;
        // sub-content rows also hide the view-details entry.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.offline_menu);

                if (holder.viewType == 1)
                    popupMenu.getMenu().findItem(R.id.item_view).setVisible(false);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        MediaRecord selectedGroup = item.getGroup();
                        if (menuItem.getItemId() == R.id.item_view) {
                            IntentHelper.openDetails(context, selectedGroup.getContentId());
                            return false;
                        } else if (menuItem.getItemId() == R.id.item_delete) {
                            // Delete follows the same order as the stop button: position check,
                            // listener, list removal, then notifications.
                            int currentPosition = holder.getAdapterPosition();
                            if (currentPosition == RecyclerView.NO_POSITION)
                                return true;
                            if (listener != null) {
                                listener.onItemRemoved(item);
                            }
                            items.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                            notifyItemRangeChanged(currentPosition, items.size());
                            return true;
                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item.getItem().isComplete()) {
                    IntentHelper.openOfflineVideo(context, item.getItem().getExtraData());
                }
            }
        });
    }

    /**
     * Compares free bytes with the download's full total size, not the bytes still missing, so a
     * partly fetched item still needs room for its whole size.
     */
    private boolean isSpaceInsufficient(Context context, DownloadItem item) {
        StorageStats stats = new StorageStats(context);
        long available = stats.getAvailableBytes2();
        return available < item.getTotalSize();
    }

    /**
     * Saturation 0 makes the poster greyscale at 40% opacity; saturation 1 is the identity matrix,
     * which undoes the dimming on a recycled view.
     */
    private void setDimmed(ImageView imageView, boolean shouldDim) {
        ColorMatrix matrix = new ColorMatrix();
        if( shouldDim ) {
            imageView.setAlpha(0.4f);
            matrix.setSaturation(0);
        } else {
            imageView.setAlpha(1.0f);
            matrix.setSaturation(1);
        }

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filter);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Calls notifyItemChanged for every item except one that is both complete and paused, so those
     * rows re-run bindItem and refresh their progress.
     */
    public void refreshDownloadStates() {
        for(int i = 0; i < items.size(); ++i) {
            if(!items.get(i).getItem().isComplete() || !items.get(i).getItem().isPaused())
                notifyItemChanged(i);
        }
    }

    /**
     * Looks up the views of both row layouts; an id missing from the inflated layout leaves its
     * field null, which is why bindItem null-checks subContentLayout and ratingBar.
     */
    public class OfflineContentViewHolder extends RecyclerView.ViewHolder {
        private ImageView posterView;
        private View stopButton;
        private TextView percentageText;
        private ProgressBar progressBar;
        private View buttonLayout;
        private IconicsImageView pauseButton;
        private View buttonHolder;

        private TextView durationText;
        private TextView titleText;
        private ImageView menuButton;
        private View durationLayout;
        private final View subContentLayout;
        private final TextView subtitleText;
        private final RatingBar ratingBar;
        private final TextView sizeText;
        /**
         * The layout type the holder was created with; binding reads it to choose the duration
         * format and which menu entries to show.
         */
        private final int viewType;
        private TextView statusText;

        public OfflineContentViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            posterView = (ImageView) view.findViewById(R.id.movie_image);
            stopButton = view.findViewById(R.id.stopDownloadButton);
            percentageText = (TextView) view.findViewById(R.id.tv_downloadpercentage);
            progressBar = (ProgressBar) view.findViewById(R.id.pbContinue);
            buttonLayout = view.findViewById(R.id.buttonDisplayLayout);
            pauseButton = (IconicsImageView) view.findViewById(R.id.pauseDownloadButton);
            buttonHolder = view.findViewById(R.id.buttonHolder);
            durationText = (TextView) view.findViewById(R.id.durationText);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            menuButton = (ImageView) view.findViewById(R.id.ivMenuContent);
            durationLayout = view.findViewById(R.id.durationLayout);
            subContentLayout = view.findViewById(R.id.subContentLayout);
            subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            sizeText = (TextView) view.findViewById(R.id.sizeText);
            statusText = (TextView) view.findViewById(R.id.tv_download_status);
        }

        public ImageView getPoster() {
            return posterView;
        }
    }

}
