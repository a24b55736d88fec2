/*
 * Renders category cards in a Leanback row. onCreateViewHolder inflates the card layout and wraps
 * it in a holder that looks up the background image, title and counter views once.
 * onBindViewHolder then fills those views from a Category item. The context passed to the
 * constructor is the one Glide uses for every image load in this presenter.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Category;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class BrowseCardPresenter extends Presenter {

    private final Context context;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public BrowseCardPresenter(Context context) {
        this.context = context;
    }

    /**
     * attachToRoot is false, so the row's grid adds the view to the parent itself, while the
     * parent's layout params still apply at inflation.
     */
    public BrowseCardViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_browse_card, parent, false);
        return new BrowseCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Category category = (Category) item;

        String url = "https:" + category.getPath();
        BrowseCardViewHolder vh = (BrowseCardViewHolder) viewHolder;
        Glide.with(context).load(url).into(vh.background);
        vh.title.setText(category.getSection());
        // Concatenating with an empty string hands setText a string; if the count is an int,
        // passing it alone would be read as a resource id.
        vh.counter.setText("" + category.getCount());

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((BrowseCardViewHolder) viewHolder).background.setBackground(null);
    }

    /**
     * Caches the three card views, found by id once at construction, so binding does not search
     * the view tree for each item.
     */
    private class BrowseCardViewHolder extends TvFocusViewHolder {
        public ImageView background;
        public TextView title;
        public TextView counter;

        public BrowseCardViewHolder(View view) {
            super(view);
            background = (ImageView) view.findViewById(R.id.ivBrowseCardBG);
            title = (TextView) view.findViewById(R.id.tvCardTitle);
            counter = (TextView) view.findViewById(R.id.tvCardCounter);
        }

    }
}
