/*
 * Shows a full-screen, untitled dialog with a RatingBar preset to a given rating. When the dialog
 * is dismissed after the user changed the rating, it reports the final value to the hosting
 * activity through RatingListener.
 */
package com.bravinex.herotalkies.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.bravinex.herotalkies.R;

public class RatingDialogFragment extends DialogFragment {

    RatingBar ratingBar;

    /**
     * Starts at 4.5 and is replaced in onCreateView by the RATING argument, which also defaults to
     * 4.5.
     */
    public float rating = 4.5f;
    private boolean ratingChanged = false;

    public RatingDialogFragment() {

    }

    /**
     * Must be implemented by the activity that shows this dialog, because onDismiss casts the
     * activity to it.
     */
    public interface RatingListener{
        public void onRatingSubmitted(float rating);
    }

    public static RatingDialogFragment newInstance(Float rating) {
        RatingDialogFragment frag = new RatingDialogFragment();
        Bundle args = new Bundle();
        args.putFloat("RATING", rating);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_rating_fragment,
                container);
        // Window features must be requested before the dialog's content is set; the layout is then
        // widened to fill the screen.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        rating = getArguments().getFloat("RATING", 4.5f);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ratingBar = (RatingBar) view.findViewById(R.id.tv_rating_fragment_bar);
        ratingBar.setRating(rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps a floor of half a star: dragging to 0 resets the bar to 0.5, and that
                // reset calls this listener again with fromUser false.
                if(rating < 0.5f){
                    RatingDialogFragment.this.ratingBar.setRating(0.5f);
                }

                // Only user changes count, so the initial setRating and the floor reset never
                // trigger a submission.
                if(fromUser == true){
                    ratingChanged = true;
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Submits only when the user moved the bar; dismissing without touching it reports
        // nothing.
        if((ratingBar.getRating() >= 0.5f) && ratingChanged == true){
            ((RatingListener)getActivity()).onRatingSubmitted(ratingBar.getRating());
        }

    }
}
