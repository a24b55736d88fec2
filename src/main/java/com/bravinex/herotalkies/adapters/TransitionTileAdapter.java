/*
 * Shows a growing list of movies as image tiles in a RecyclerView, always inflating the item_more
 * layout sized from the screen width and the GridSize integer resource. Each bind loads the
 * thumbnail with Glide and sets the movie's name as the image's transition name. A tap builds a
 * details intent and, when that name is present, starts it with a shared-element animation on the
 * image. A long press shows the list menu. Data comes in only through addItems and clearItems,
 * which notify just the range that changed.
 */
package com.bravinex.herotalkies.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import base.com.bravinex.herotalkies.model.Movie;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.MyListMenu;
import com.bravinex.herotalkies.R;

import java.util.ArrayList;

public class TransitionTileAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and changes only through addItems and clearItems.
     */
    private ArrayList<Movie> items = new ArrayList<Movie>();
    Context context;



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTile((TransitionTileViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTileViewHolder(parent,viewType);
    }

    public void clearItems(){
        // Skipped on an empty list so no zero-length removal is sent.
        if (items.size()>0) {
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0,size);
        }
    }

    public void addItems(ArrayList<Movie> items)
    {
        // E.g. with 10 items and 5 added, positions 10 to 14 are reported as inserted.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start,items.size());
    }

    public TransitionTileAdapter(Context context){

      // Must be an Activity whenever a tile with a transition name is tapped, because the click
      // handler casts it to one.
      this.context = context;
    }

    public TransitionTileViewHolder createTileViewHolder(ViewGroup parent, int viewType){


            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_more,parent,false);
            TransitionTileViewHolder vh = new TransitionTileViewHolder(v);
        return vh;
    }

    public void bindTile(final TransitionTileViewHolder holder, int position){

        final Movie movie = items.get(position);


        Glide.with(holder.image.getContext()).load(movie.getThumbnailUrl()).into(holder.image);

        ViewCompat.setTransitionName(holder.image,movie.getName());

         holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent;
                // Serial movies get the plain details intent with IS_SERIAL set to true; other
                // movies get the intent that also carries the movie itself.
                if(movie.isSerial())
                {
                    intent = IntentHelper.detailsIntent(context,movie.getObjectId()).putExtra("IS_SERIAL",movie.isSerial());
                }
                else {

                     intent = IntentHelper.detailsWithItemIntent(context, movie.getObjectId(), movie);
                }
                // Read back from the view, so it matches what this bind set; a null name leads to
                // a plain start with no animation.
                String transitionName = ViewCompat.getTransitionName(holder.image);
                if(transitionName!=null) {
                    Pair<View, String> pair = Pair.create((View) holder.image, transitionName);
                    ActivityOptionsCompat activityOptions = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity) context,
                                    pair);
                    // The options bundle pairs the tapped image with its transition name so the
                    // next screen can animate from it.
                    context.startActivity(intent,activityOptions.toBundle());

                }
                else{
                    context.startActivity(intent);
                }




            }
        });

        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                MyListMenu.showMyListMenu(movie,v,0);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 if reading the size throws.
        int i = 0;
        try {
            i = items.size();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return i;
    }

    public class TransitionTileViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;


        public TransitionTileViewHolder(View itemView)
        {

            super(itemView);



                // Uses the adapter's context, which the constructor sets before any holder can be
                // created.
                image = (ImageView)itemView.findViewById(R.id.ivItemMore);

                // tile width is the screen width split into GridSize columns, height keeps the poster ratio
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                // Integer division: a 1080-pixel screen with a GridSize of 4 gives tiles 270 wide
                // and 346 tall.
                int a = (int)(width/context.getResources().getInteger(R.integer.GridSize));
                double b = 1.2837;
                int height = (int)(a*b);

                image.getLayoutParams().height = height;
                image.getLayoutParams().width = (int)(width/context.getResources().getInteger(R.integer.GridSize));
        }

    }
}
