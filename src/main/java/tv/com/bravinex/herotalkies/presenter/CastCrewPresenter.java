/*
 * Binds cast and crew members to leanback tiles that show a photo, a role name and a role type.
 * onCreateViewHolder inflates the tile, and CastCrewViewHolder looks up its three views once.
 * onBindViewHolder then fills those views for each CastMember and shows a gender-based drawable
 * while Glide loads the photo. On focus changes the holder switches both text views between their
 * focused and unfocused colours.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.CastMember;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class CastCrewPresenter extends Presenter {
    /**
     * Context given to Glide.with on every bind; the holder's own view context is not used to load
     * images.
     */
    public Context context;
    public CastCrewPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_tile_cast_n_crew, parent, false);
        return new CastCrewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be CastMember, or this cast throws ClassCastException. Role name and role
        // type below are joined with "" to make strings, so a null value shows as the text null.
        CastMember c = (CastMember) item;
        int defaultUserBackground;
        // Only the exact string "Male" selects the male drawable. Any other value, including a
        // lower-case "male", selects the female one, and a null gender throws NullPointerException
        // here.
        if (c.getGender().equals("Male")) {
            defaultUserBackground = R.drawable.male;
        } else {
            defaultUserBackground = R.drawable.female;
        }
        // The gender drawable chosen above is handed to Glide through placeholder(...).
        Glide.with(context)
                .load(c.getImageUrl())
                .placeholder(defaultUserBackground)
                .into(((CastCrewPresenter.CastCrewViewHolder) viewHolder).getTileImage());
        ((CastCrewPresenter.CastCrewViewHolder) viewHolder).getRoleNameView()
                .setText(c.getRoleName() + "");
        ((CastCrewPresenter.CastCrewViewHolder) viewHolder).getRoleTypeView()
                .setText(c.getRoleType() + "");
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((CastCrewPresenter.CastCrewViewHolder) viewHolder).tileImage.setBackground(null);
    }

    /**
     * Static nested holder that keeps no link to the presenter and caches its view lookups, so
     * binds avoid findViewById.
     */
    static public class CastCrewViewHolder extends TvFocusViewHolder {
        private ImageView tileImage;
        private TextView roleNameView;
        private TextView roleTypeView;

        public CastCrewViewHolder(View view) {
            super(view);
            tileImage = (ImageView) view.findViewById(R.id.iv_songs_tile);
            roleNameView = (TextView) view.findViewById(R.id.tv_txtRoleName);
            roleTypeView = (TextView) view.findViewById(R.id.tv_txtRoleType);
        }

        public ImageView getTileImage() {
            return tileImage;
        }

        public TextView getRoleNameView() {
            return roleNameView;
        }

        public TextView getRoleTypeView() {
            return roleTypeView;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            if (hasFocus) {
                roleNameView.setTextColor(view.getResources().getColor(R.color.song_title_focused));
                roleTypeView.setTextColor(view.getResources().getColor(R.color.role_type_focused));
            } else {
                roleNameView.setTextColor(view.getResources().getColor(R.color.song_title_unfocused));
                roleTypeView.setTextColor(view.getResources().getColor(R.color.role_type_unfocused));
            }
        }

    }
}
