/*
 * Full-screen dialog with a rating bar that reports the chosen value to the hosting activity. The
 * current value is kept in rating, which starts at 4.5 and is updated by the bar's change listener
 * with a floor of 0.5. Save hands rating to the activity through RatingListener and then
 * dismisses; Exit only dismisses. The stars are tinted yellow by default and red while the bar has
 * focus.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravinex.herotalkies.R;

public class RatingDialogFragment extends DialogFragment {

    RatingBar ratingBar;
    TextView saveButton, exitButton;
    /**
     * This default of 4.5 is what Save submits if the bar is never moved.
     */
    public float rating = 4.5f;

    public static RatingDialogFragment newInstance() {
        RatingDialogFragment dialogFragment = new RatingDialogFragment();
        Bundle bundle = new Bundle();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Window setup runs before the layout is inflated, because Android requires requestFeature
        // to be called before content is added.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable
                .dialog_fragment_bg));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.85f);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return inflater.inflate(R.layout.tv_rating_fragment, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ratingBar = (RatingBar) view.findViewById(R.id.tv_rating_fragment_bar);

        saveButton = (TextView) view.findViewById(R.id.tv_dialogSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must implement RatingListener; otherwise this cast throws
                // ClassCastException when Save is pressed.
                RatingListener listener = (RatingListener) getActivity();
                listener.onRatingSubmitted(rating);
                dismiss();
            }
        });

        exitButton = (TextView) view.findViewById(R.id.tv_dialogExit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float pos, boolean b) {
                // Clamps low values, so 0 becomes 0.5 while 3.5 is kept; the submitted rating is
                // never below 0.5.
                if (pos <= 0.5) rating = 0.5f;
                else rating = pos;
            }
        });

        ratingBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) setStarColor(R.color.herotalkies_red);
                else setStarColor(R.color.rating_bar_star_yellow);
            }
        });

        // Sets the unfocused colour up front, because the focus listener only fires on a later
        // focus change.
        setStarColor(R.color.rating_bar_star_yellow);
    }

    public void setStarColor(int resId) {
        // The progress drawable is cast to a LayerDrawable, and layers 0 to 2 all get the same
        // tint, so empty and filled stars share one colour.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(resId), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(resId), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(resId), PorterDuff.Mode.SRC_ATOP);
    }

    public interface RatingListener {
        void onRatingSubmitted(float rating);
    }
}
