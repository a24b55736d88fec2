/*
 * Fills sub-content tiles with a Media item's overlay image and name. The presenter inflates the
 * tile with the parent's context, and the static holder caches the image and title views. Each
 * bind loads the image through Glide with the presenter's context and sets the title text. This
 * holder does not override focus handling, so its text colour stays fixed.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Media;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class SubContentPresenter extends Presenter {
    public Context context;
    public SubContentPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_sub_content_tile, parent, false);
        return new SubContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be Media, or this cast throws ClassCastException. The name is joined with "",
        // so a null name shows as the text null.
        Media m = (Media) item;
        Glide.with(context)
                .load(m.getOverlayUrl())
                .into(((SubContentPresenter.SubContentViewHolder) viewHolder).getTileImage());
        ((SubContentPresenter.SubContentViewHolder) viewHolder).getTitleView()
                .setText(m.getName() + "");
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((SubContentPresenter.SubContentViewHolder) viewHolder).tileImage.setBackground(null);
    }

    /**
     * Looks up the song tile's view ids, so the inflated layout must contain iv_songs_tile and
     * tv_song_title.
     */
    static public class SubContentViewHolder extends TvFocusViewHolder {
        private ImageView tileImage;
        private TextView titleView;

        public SubContentViewHolder(View view) {
            super(view);
            tileImage = (ImageView) view.findViewById(R.id.iv_songs_tile);
            titleView = (TextView) view.findViewById(R.id.tv_song_title);
        }

        public ImageView getTileImage() {
            return tileImage;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
