/*
 * Shows one title's reviews in a RecyclerView, starting from the caller's page and paging further
 * through loadMore as the list nears its end. Paging state lives in hasMore, nextPage and loading,
 * which each reply or error updates. knownCount marks how many leading reviews came from the
 * caller, so that deleting one of them can be reported back with its position.
 */
package com.bravinex.herotalkies.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.ApiClient;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Review;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.adapters.ReviewAdapter;
import com.bravinex.herotalkies.component.BaseActivity;

import java.util.ArrayList;

/**
 * Every review of one title ("ID"). It starts from the page the caller already holds
 * ("KNOWN_RATING", "CONTAIN_NEXT", "NEXT_PAGE"), scrolled to the review at "POSITION", and loads
 * further pages while scrolling. Deleting one's own review from the caller's page answers with
 * result code 4 and its "position".
 */
public class AllReviewsActivity extends BaseActivity {

    public static final int RESULT_REVIEW_DELETED = 4;

    private String movieId;
    private ArrayList<Review> reviews;
    /**
     * Number of leading reviews that came from the caller; only deletions below this index are
     * reported back.
     */
    private int knownCount;
    private boolean hasMore;
    private int nextPage;
    private boolean loading;
    private ReviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Reviews");
        movieId = extras.getString("ID");
        ArrayList<Review> known = extras.getParcelableArrayList("KNOWN_RATING");
        // Copies the received list so the adapter works on this activity's own list; a missing
        // extra starts empty.
        reviews = known == null ? new ArrayList<Review>() : new ArrayList<>(known);
        knownCount = reviews.size();
        hasMore = extras.getBoolean("CONTAIN_NEXT", false);
        nextPage = extras.getInt("NEXT_PAGE", 1);

        RecyclerView recyclerView = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReviewAdapter(reviews, true);
        adapter.setListener(new ReviewAdapter.ReviewListener() {
            @Override
            public void onReviewClick(Review review) {
            }

            @Override
            public void onReviewDelete(Review review) {
                confirmDelete(review);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Asks for more once the last visible row is within two of the end, for example
                // row 18 of 20; loadMore ignores repeat calls while a request runs.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadMore();
                }
            }
        });
        setContentView(recyclerView);

        int position = extras.getInt("POSITION", 0);
        // Position 0 needs no scroll, and an index past the list is ignored instead of scrolled
        // to.
        if (position > 0 && position < reviews.size()) {
            recyclerView.scrollToPosition(position);
        }
        if (reviews.isEmpty()) {
            // With nothing from the caller, CONTAIN_NEXT is overridden so the first request always
            // goes out.
            hasMore = true;
            loadMore();
        }
    }

    private void loadMore() {
        // Scrolling fires many times per gesture; the loading flag keeps this to one request, and
        // hasMore false stops paging for good.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        HerotalkiesSdk.getInstance().requestQueue.add(ApiClient.fetchReviews(movieId, nextPage, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(ArrayList<Review> page, int totalPages, int total, int next, boolean more) {
                loading = false;
                // Paging state is updated even after the activity is gone; only the adapter update
                // is skipped.
                hasMore = more;
                nextPage = next;
                if (!isActivityDestroyed()) {
                    adapter.addReviews(page);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                loading = false;
                // An error ends paging for this screen, and later scrolls will not retry.
                hasMore = false;
                Toast.makeText(AllReviewsActivity.this, error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void confirmDelete(final Review review) {
        new MaterialDialog.Builder(this)
                .title("Delete review")
                .content("Delete your review?")
                .positiveText("Delete")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        delete(review);
                    }
                })
                .show();
    }

    private void delete(final Review review) {
        // The review id must be numeric text, because Integer.parseInt throws on anything else
        // before any request is made.
        HerotalkiesSdk.getInstance().requestQueue.add(ApiClient.deleteReview(Integer.parseInt(review.getId()), new Callbacks.DeleteReviewCallback() {
            @Override
            public void onReviewDeleted() {
                int position = adapter.removeReview(review);
                // Only reviews of the caller's own page can be removed there.
                if (position < knownCount) {
                    // Shrinking knownCount keeps the boundary right for a later deletion: with 5
                    // known reviews, deleting index 2 reports 2 and leaves 4. Each setResult
                    // replaces the one before, so the caller learns only of the latest deletion.
                    knownCount--;
                    setResult(RESULT_REVIEW_DELETED, new Intent().putExtra("position", position));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                Toast.makeText(AllReviewsActivity.this, error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
