/*
 * Renders the action buttons of a detail page; each button is an ActionItem holding an id, a title
 * and an optional icon. The holder binds its views through ButterKnife at construction.
 * onBindViewHolder sets the title and picks the icon source: first a drawable resource id, then a
 * Material icon drawn by buildIcon. When neither is set, it hides the image. update switches an
 * item back to a Material icon by resetting its resource id.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.R;

public class MovieDetailPageActionPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the view gets no layout params from the parent at
        // inflation time.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_movie_detail_action_presenter, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ActionItem actionItem = (ActionItem) item;
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.textView.setText(actionItem.title);

        // -1 is the "no resource" marker that ActionItem sets by default; any other value wins
        // even when icon is also set.
        if (actionItem.iconRes != -1) {
            vh.imageView.setVisibility(View.VISIBLE);
            vh.imageView.setImageDrawable(((ViewHolder) viewHolder).parent.getResources().getDrawable(actionItem.iconRes, null));
        } else if (actionItem.icon != null) {
            vh.imageView.setVisibility(View.VISIBLE);
            vh.imageView.setImageDrawable(buildIcon(((ViewHolder) viewHolder).parent.getContext(), actionItem.icon));
        } else {
            vh.imageView.setImageDrawable(null);
            // GONE rather than INVISIBLE, so a text-only action leaves no room for an icon; the
            // drawable is cleared so a recycled holder does not show the previous item's icon.
            vh.imageView.setVisibility(View.GONE);
        }


    }

    /**
     * Builds a 60dp white glyph; the background alpha of 1 out of 255 makes the backdrop almost
     * fully transparent.
     */
    public Drawable buildIcon(Context context, GoogleMaterial.Icon icon) {
        return new IconicsDrawable(context)
                .icon(icon)
                .color(Color.parseColor("#ffffff"))
                .backgroundColor(Color.argb(1, 0, 0, 0))
                .sizeDp(60);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Nothing to do.
    }

    /**
     * iconRes stays -1 unless a caller assigns it directly, since neither the constructor nor
     * update gives it another value.
     */
    public static class ActionItem {
        public int actionId;
        public GoogleMaterial.Icon icon = null;
        public int iconRes = -1;
        public String title;
        public String description = "";

        public ActionItem(int actionId, GoogleMaterial.Icon icon, String title) {
            this.actionId = actionId;
            this.icon = icon;
            this.title = title;
        }

        /**
         * Resetting iconRes to -1 makes onBindViewHolder draw the new Material icon instead of any
         * resource set earlier; the change shows only after the item is bound again.
         */
        public void update(GoogleMaterial.Icon icon, String title) {
            this.icon = icon;
            this.title = title;
            this.iconRes = -1;
            //use the Iconics Drawable
        }
    }

    public class ViewHolder extends Presenter.ViewHolder {

        @BindView(R.id.parent)
        View parent;
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.textView)
        TextView textView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }

    }
}
