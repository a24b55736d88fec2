/*
 * Renders home-screen setting entries as single icon tiles drawn from font icons, not loaded
 * images. Each bind passes the TVHomeSetting to the holder's setItem, which draws the icon in its
 * focused or unfocused form. Later focus changes redraw the icon from the stored item. HOME-type
 * entries are drawn larger than the other entries, and the focused icon is tinted instead of
 * white.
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

import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;
import tv.com.bravinex.herotalkies.model.TVHomeSetting;

public class HomeSettingsPresenter extends Presenter {

    private final Context context;

    public HomeSettingsPresenter(Context context) {
        this.context = context;
    }
    public HomeSettingsViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_settings, parent, false);

        return new HomeSettingsViewHolder(view);
    }


    /**
     * Non-static inner holder, so createIcon can reach the presenter's context. It keeps the bound
     * item so focus changes can rebuild the icon.
     */
    private class HomeSettingsViewHolder extends TvFocusViewHolder {
        final View view;
        final ImageView icon;
        TVHomeSetting item;

        HomeSettingsViewHolder(View view) {
            super(view);
            this.view = view;

            this.icon = (ImageView) view.findViewById(R.id.imageView);
        }

        /**
         * Builds a new IconicsDrawable on every call. Focused icons take the rgb(230, 33, 24)
         * colour at 70dp for HOME and 60dp otherwise. Unfocused icons are white at 67dp for HOME
         * and 60dp otherwise. Every variant sits on a background with alpha 1 out of 255.
         */
        public Drawable createIcon(TVHomeSetting item, boolean isFocused) {
            if (isFocused) {
                return item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeHOME ?
                        new IconicsDrawable(HomeSettingsPresenter.this.context).icon(item.icon).color(Color.rgb(230, 33, 24)).backgroundColor(Color.argb(1, 0, 0, 0)).sizeDp(70) :
                        new IconicsDrawable(HomeSettingsPresenter.this.context).icon(item.icon).color(Color.rgb(230, 33, 24)).backgroundColor(Color.argb(1, 0, 0, 0)).sizeDp((60)) ;

            } else {
                return item.type == TVHomeSetting.TVHomeSettingType.TVHomeSettingTypeHOME ?
                        new IconicsDrawable(HomeSettingsPresenter.this.context).icon(item.icon).color(Color.rgb(255, 255, 255)).backgroundColor(Color.argb(1, 0, 0, 0)).sizeDp((67)) :
                        new IconicsDrawable(HomeSettingsPresenter.this.context).icon(item.icon).color(Color.rgb(255, 255, 255)).backgroundColor(Color.argb(1, 0, 0, 0)).sizeDp((60)) ;
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            // Item is null until the first bind, so focus changes before setItem has run change
            // nothing.
            if(item!=null) {
                icon.setImageDrawable(createIcon(item, hasFocus));
            }
        }

        public void setItem(TVHomeSetting item) {
            this.item = item;
            if(item!=null) {
                // The icon counts as focused if it is either focused or selected, so a tile bound
                // while already highlighted starts in the tinted form.
                icon.setImageDrawable(createIcon(item, icon.isFocused() || icon.isSelected()));
            }
        }

    }


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        TVHomeSetting setting = (TVHomeSetting) item;
        HomeSettingsViewHolder itemHolder = (HomeSettingsViewHolder)viewHolder;
        itemHolder.setItem(setting);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((HomeSettingsViewHolder)viewHolder).icon.setImageDrawable(null);
    }
}
