/*
 * Lays out one playlist as a RecyclerView. Position 0 is a header with the playlist's name, track
 * count and duration, plus either a still image or an image slider. Each following position is one
 * track row, and a final row shows only an empty view. The header and rows are sized from the
 * screen width, with rows at half the header height. A tap on a row's image or text reports the
 * track and its index to the PlaylistClickListener, and the more icon or its background reports
 * the track with the icon as anchor. Both the count and every bind read the current playlist
 * field.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * May be null; every click handler checks it before calling.
     */
    private PlaylistClickListener listener;
    private Playlist playlist;
    Context context;
    /**
     * When true, the header shows the playlist's overlay image. When false, it shows a fading
     * slider of track overlays, or the header image if there are no tracks.
     */
    boolean showSlider;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PlaylistViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistViewHolder(parent,viewType);
    }



    public interface PlaylistClickListener
    {

        void onItemClick(Track item, int position);
        void onMoreClick(View more, Track item);

    }


    public PlaylistAdapter(Context context, Playlist playlist, PlaylistClickListener listener, boolean showSlider){
        this.listener = listener;
        this.playlist = playlist;
        this.context = context;
        this.showSlider = showSlider;

    }

    public int getMaxSliderItems(){
        // Read only by the slider loop, which runs when showSlider is false, so in practice at
        // most 4 slides are shown.
        return showSlider?1:4;
    }

    // position 0 is the header, the rest are track rows
    @Override
    public int getItemViewType(int position) {
        int type;

        switch (position){
            case 0:
                // Type 1 inflates the header layout and type 2 the track layout; the trailing
                // empty row is also type 2, since only position 0 is special.
                type = 1;
                break;
            default:
                type = 2;
        }
        return type;
    }

    public void setPlaylist(Playlist playlist)
    {
        // Does not notify the RecyclerView, so the caller must do that for the new tracks to
        // appear.
        this.playlist = playlist;
    }

    public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType){

        // Stays null for a view type other than 1 or 2, but getItemViewType returns only those
        // two.
        View v = null;

        switch (viewType){
            case 1 :
                v  = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.tile_slider_layout,parent,false);

                break;

            case 2:

                v = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.tile_playlist_tracks,parent,false);

                break;
        }
        // The holder looks up only the views of its own type, so the fields of the other type stay
        // null.
        PlaylistViewHolder vh = new PlaylistViewHolder(v,viewType);
        return vh;
    }

    public void bindViewHolder(final PlaylistViewHolder holder,final int position){
        if (position==0){

            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // A 1080-pixel screen gives a header 1080 wide and 608 tall.
            int height = (int) (width * .5636364);



            holder.sliderContainer.getLayoutParams().height=height;
            holder.sliderContainer.getLayoutParams().width=width;

            if(showSlider){

                holder.headerImage.setVisibility(View.VISIBLE);
                holder.slider.setVisibility(View.GONE);


                Glide.with(context).load(playlist.getOverlayUrl()).into(holder.headerImage);


            }
            else{

                if(playlist.getTracks().size()>0){
                    holder.headerImage.setVisibility(View.GONE);
                    holder.slider.setVisibility(View.VISIBLE);


                    // Cleared first so that rebinding the header does not add its slides again on
                    // top of the old ones.
                    holder.slider.removeAllSliders();
                    // Stops at the smaller of the cap and the track count; with 2 tracks and
                    // showSlider false, 2 slides are added.
                    for(int i=0;i<getMaxSliderItems()&&i<playlist.getTracks().size();++i){

                        Track t=playlist.getTracks().get(i);
                        DefaultSliderView item = new DefaultSliderView(holder.itemView.getContext());

                        item.image(t.getOverlayUrl()).setScaleType(BaseSliderView.ScaleType.Fit);
                        holder.slider.addSlider(item);
                    }


                    holder.slider.setPresetTransformer(SliderLayout.Transformer.Fade);
                    holder.slider.setDuration(4000);
                }
                else{
                    holder.headerImage.setVisibility(View.VISIBLE);
                    holder.slider.setVisibility(View.GONE);

                }

            }




            holder.headerTitle.setText(playlist.getName());
            // E.g. a tracks count of 5 shows "5 Videos - " followed by whatever getDuration
            // returns.
            holder.headerDetail.setText(playlist.getTracksCount()+" Videos - "+playlist.getDuration());


        }

        else if(position==getItemCount()-1)
        {
            // The last position has no track behind it, so only the empty view is shown and the
            // divider is hidden; no text or listeners are set for it.
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }
        else{
            // Undoes the empty-row state in case this holder was last used for the final row.
            holder.emptyView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            // Position 0 is the header, so position 3 shows the track at index 2.
            final int trackIndex=position-1;
            final Track track2 = playlist.getTracks().get(trackIndex);
            // The container, overlay, title, movie name and duration all report the same track and
            // index, so a tap on any part of the row has the same effect.
            holder.getTrackContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onItemClick(track2, trackIndex);
                }
            });

            Glide.with(context).load(track2.getOverlayUrl()).into(holder.getTrackOverlay());

            holder.getTrackOverlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(track2,trackIndex);
                    }
                }
            });

            holder.getTrackTitle().setText(track2.getName());
            holder.getTrackTitle().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onItemClick(track2,trackIndex);

                }
            });

            holder.getTrackMovieName().setText(track2.getContentName());
            holder.getTrackMovieName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onItemClick(track2,trackIndex);

                }
            });

            // duration is in seconds
            int duration = Integer.valueOf(track2.getDuration());
            // 150 s gives 2 and 30, shown as "2:30 mins"; 125 s gives "2:05 mins"; 120 s gives 2
            // and 0, shown as "2 mins".
            int mins = duration/60;
            int secs=duration%60;
            String text="";

            if(mins>0){
                text+=mins;
                if(secs>0){
                    text+=":"+(secs<10?"0":"")+secs;
                }
                text+=" mins";
            }
            else{
                // Under a minute only seconds are shown, e.g. 45 s gives "45 sec" and 0 gives "0
                // sec".
                text+=secs+" sec";
            }
            holder.getTrackDuration().setText(text);
            holder.getTrackDuration().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onItemClick(track2,trackIndex);
                }
            });

            // Built again on each bind as an 18 dp horizontal-dots icon in the app's red.
            IconicsDrawable drawable=new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_more_horiz).color(context.getResources().getColor(R.color.herotalkies_red)).sizeDp(18);
            holder.getMoreOptions().setImageDrawable(drawable);
            holder.getMoreOptions().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onMoreClick(holder.getMoreOptions(),track2);
                }
            });
            // The background passes the icon rather than itself, so the listener always gets the
            // same anchor view.
            holder.getMoreOptionsBg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onMoreClick(holder.getMoreOptions(),track2);
                }
            });

        }

    }

    // header + tracks + trailing empty row
    @Override
    public int getItemCount() {
        // With no tracks the count is 2: the header and the empty row.
        return playlist.getTracks().size()+1+1;
    }







    public class PlaylistViewHolder extends RecyclerView.ViewHolder{

        public SliderLayout slider;
        public RelativeLayout sliderContainer;
        public TextView headerTitle;
        public TextView headerDetail;

       public ImageView headerImage;

        private PercentRelativeLayout trackContainer;
        private ImageView trackOverlay;
        private TextView trackTitle;
        private TextView trackMovieName;
        private TextView trackDuration;
        private IconicsImageView moreOptions;
        private View moreOptionsBg;

        public View emptyView;
        public View divider;


        public PlaylistViewHolder(View itemView, int viewType) {
            super(itemView);


            switch (viewType){
                case 1 :
                    sliderContainer = (RelativeLayout)itemView.findViewById(R.id.rlSliderContainer);
                    slider = (SliderLayout) itemView.findViewById(R.id.imageSliderLayout);
                    headerImage = (ImageView)itemView.findViewById(R.id.ivPlaylistDetailHeader);
                    headerTitle=(TextView)itemView.findViewById(R.id.tvPlaylistTitle);
                    headerDetail=(TextView)itemView.findViewById(R.id.tvPlaylistDetail);
                    break;

                case 2:
                    trackContainer = (PercentRelativeLayout)itemView.findViewById(R.id.rlPlaylistTrackContainer);
                    trackOverlay=(ImageView)itemView.findViewById(R.id.ivPlaylistTrackOverlay);
                    trackTitle=(TextView)itemView.findViewById(R.id.tvPlaylistTrackTitle);
                    trackMovieName=(TextView)itemView.findViewById(R.id.tvPlaylistTrackMovieName);
                    trackDuration=(TextView)itemView.findViewById(R.id.tvPlaylistTrackDuration);
                    moreOptions=(IconicsImageView)itemView.findViewById(R.id.ivPlaylistTracksMoreOptions);
                    moreOptionsBg=itemView.findViewById(R.id.ivPlaylistTracksMoreOptionsBg);
                    emptyView = itemView.findViewById(R.id.emptyView);
                    divider = itemView.findViewById(R.id.vDivider);
                    // Sized once when the holder is made, since every track row has the same size
                    // derived from the screen.
                    sizeTrackContainer();
                    break;
            }





        }





        // track rows are half the header height
        private void sizeTrackContainer(){
            // Uses the outer adapter's context, so a holder can only be created through an adapter
            // instance.
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // The cast applies before halving: a 1080-pixel screen gives (int)608.7 = 608, then
            // rows 304 tall.
            int height = (int) (width * .5636364)/2;
            trackContainer.getLayoutParams().height=height;
            trackContainer.getLayoutParams().width=width;
        }

        public PercentRelativeLayout getTrackContainer() {
            return trackContainer;
        }

        public ImageView getTrackOverlay() {
            return trackOverlay;
        }

        public TextView getTrackTitle() {
            return trackTitle;
        }

        public TextView getTrackMovieName() {
            return trackMovieName;
        }

        public TextView getTrackDuration() {
            return trackDuration;
        }



        public IconicsImageView getMoreOptions() {
            return moreOptions;
        }

        public View getMoreOptionsBg() {
            return moreOptionsBg;
        }
    }

}
