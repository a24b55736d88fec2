/*
 * Shows a growing list of movies as image tiles in a RecyclerView. Each bind loads the thumbnail
 * with Glide, makes a tap open the movie's details and makes a long press show the list menu.
 * Callers supply data through addItems and clearItems, which notify only the range that changed.
 * The moreLayout flag, fixed at construction, picks the layout every holder inflates; in that mode
 * the holder also sizes its image from the screen width and the GridSize integer resource.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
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

public class GridTileAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and changes only through addItems and clearItems, so the ranges they notify
     * always match the list.
     */
    private ArrayList<Movie> items = new ArrayList<Movie>();
    Context context;
    public boolean moreLayout;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTileViewHolder is the only place holders are made.
        bindTile((GridTileViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTileViewHolder(parent,viewType);
    }

    public void addItems(ArrayList<Movie> items)
    {
        // New rows go after the current ones; e.g. with 6 items and 4 added, positions 6 to 9 are
        // reported as inserted.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start,items.size());
    }

    public void clearItems(){
        // Skipped on an empty list so no zero-length removal is sent.
        if (items.size()>0) {
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0,size);
        }
    }


    public GridTileAdapter(Context context, boolean moreLayout){

      this.context = context;
        this.moreLayout = moreLayout;
    }

    public GridTileViewHolder createTileViewHolder(ViewGroup parent, int viewType){

        GridTileViewHolder vh;
        if(moreLayout){

            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_more, parent, false);
            // Passing true makes the holder look up ivItemMore and resize it; the movie_tile
            // branch below keeps the layout's own size.
            vh = new GridTileViewHolder(v,true);

        }
        else{

            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.movie_tile,parent,false);
             vh = new GridTileViewHolder(v,false);

        }

        return vh;
    }

    public void bindTile(GridTileViewHolder holder, int position){

        // Final so the anonymous listeners can use it; each bind replaces both listeners, so a
        // recycled tile never keeps an older movie.
        final Movie movie = items.get(position);



        Glide.with(context).load(movie.getThumbnailUrl()).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentHelper.openDetailsSerial(context,movie.getObjectId(),movie);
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
        return items.size();
    }

    public class GridTileViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;


        public GridTileViewHolder(View itemView, boolean more)
        {

            super(itemView);


            if(more){

                image = (ImageView)itemView.findViewById(R.id.ivItemMore);

                // tile width is the screen width split into GridSize columns, height keeps the poster ratio
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                // Integer division: a 1080-pixel screen with a GridSize of 3 gives 360, and the
                // height below becomes 462; leftover pixels are dropped.
                int a = (int)(width/context.getResources().getInteger(R.integer.GridSize));
                double b = 1.2837;
                int height = (int)(a*b);

                image.getLayoutParams().height = height;
                image.getLayoutParams().width = (int)(width/context.getResources().getInteger(R.integer.GridSize));


            }
            else{

                image = (ImageView)itemView.findViewById(R.id.movie_image);

            }




        }

    }
}
