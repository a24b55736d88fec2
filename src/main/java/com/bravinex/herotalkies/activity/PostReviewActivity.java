/*
 * Builds a review form in code (a heading, a five-star bar, title and body fields, an anonymity
 * box and a submit button) and sends the review through the SDK's shared request queue. A tap on
 * submit is rejected until at least one star is set, and only then does post run. post disables
 * the button while the request is pending. On success the activity closes and returns the posted
 * review. On error the button is enabled again and the error's default message is shown.
 */
package com.bravinex.herotalkies.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.ApiClient;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Review;

import com.bravinex.herotalkies.component.BaseActivity;

/**
 * Writes a review of the title "ID" ("MOVIE" gives its name; "RATING" is its current rating, the
 * stars to start from). The posted review is returned under "rating" with RESULT_OK.
 */
public class PostReviewActivity extends BaseActivity {

    /**
     * Kept as fields because the click listener and the request callbacks read these views after
     * onCreate has returned.
     */
    private RatingBar ratingBar;
    private EditText etTitle;
    private EditText etDescription;
    private CheckBox cbAnonymous;
    private Button btSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the anonymous click listener can capture it; it is null when the extra is
        // absent.
        final String movieId = extras.getString("ID");
        // Used only for the heading text; a null movie gives the generic heading.
        Movie movie = extras.getParcelable("MOVIE");

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the padding; for example, a density of 2.0 gives 32 px, and
        // the cast truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        TextView heading = new TextView(this);
        heading.setText(movie != null ? "Review " + movie.getName() : "Write a review");
        form.addView(heading);
        ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // With no "RATING" extra the bar starts empty, and the submit check then blocks posting
        // until the user picks a star.
        ratingBar.setRating(extras.getFloat("RATING", 0f));
        form.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        etTitle = new EditText(this);
        etTitle.setHint("Title");
        form.addView(etTitle);
        etDescription = new EditText(this);
        etDescription.setHint("Your review");
        etDescription.setMinLines(3);
        form.addView(etDescription);
        cbAnonymous = new CheckBox(this);
        cbAnonymous.setText("Post anonymously");
        form.addView(cbAnonymous);
        btSubmit = new Button(this);
        btSubmit.setText("Submit");
        form.addView(btSubmit);
        setContentView(form);

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty bar reads as 0, so this stops a request that carries no stars.
                if (ratingBar.getRating() <= 0) {
                    Toast.makeText(PostReviewActivity.this, "Please rate with at least one star", Toast.LENGTH_SHORT).show();
                    return;
                }
                post(movieId);
            }
        });
    }

    private void post(String movieId) {
        // Disabled before queuing so a second tap cannot queue a duplicate review; only the error
        // path enables it again.
        btSubmit.setEnabled(false);
        HerotalkiesSdk.getInstance().requestQueue.add(ApiClient.addRatingWithReview(movieId, ratingBar.getRating(),
                etTitle.getText().toString().trim(), etDescription.getText().toString().trim(),
                cbAnonymous.isChecked(), new Callbacks.RatingCallback() {
                    @Override
                    public void onReviewAdded(Review review) {
                        // The caller receives the review under the "rating" key with RESULT_OK.
                        setResult(RESULT_OK, new Intent().putExtra("rating", review));
                        finish();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // Enabled again so the user can retry after a failed request.
                        btSubmit.setEnabled(true);
                        Toast.makeText(PostReviewActivity.this, error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
