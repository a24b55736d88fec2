/*
 * Leanback view holder that registers itself as its view's focus listener. Below KitKat it shows
 * focus with border backgrounds and bezel padding; on KitKat and later it uses the scale animation
 * from FocusAnimators. Passing false disables both.
 */
package com.bravinex.herotalkies.component;

import android.os.Build;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;

public class TvFocusViewHolder extends Presenter.ViewHolder implements View.OnFocusChangeListener {

    private final boolean focusEffectEnabled;

    private FocusAnimators.FocusListener focusAnimator;


    public TvFocusViewHolder(View view) {
        this(view, true);
    }

    public TvFocusViewHolder(View view, boolean focusEffectEnabled) {
        super(view);
        this.focusEffectEnabled = focusEffectEnabled;
        view.setOnFocusChangeListener(this);

        if(focusEffectEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int tvSelectedBezelSize = (int) view.getContext().getResources().getDimension(R.dimen.tv_selected_bezel_size);
                view.setPadding(tvSelectedBezelSize, tvSelectedBezelSize, tvSelectedBezelSize, tvSelectedBezelSize);
            } else {
                // The view is reset to the unfocused level at once, so it starts unscaled.
                focusAnimator = new FocusAnimators.DefaultFocusListener();
                if (focusAnimator != null) {
                    focusAnimator.onFocusReset(view);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(focusEffectEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                if (hasFocus)
                    view.setBackgroundResource(R.drawable.tv_border_selected);
                else
                    view.setBackgroundResource(R.drawable.tv_border_not_selected);
            } else if (focusAnimator != null) {
                focusAnimator.onFocusChanged(view, hasFocus);
            }
        }

    }


}
