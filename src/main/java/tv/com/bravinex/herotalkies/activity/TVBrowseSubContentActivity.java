/*
 * Browses the contents of one category on a TV screen. The category arrives in the extras under
 * "TYPE", and loadContent replaces the list fragment's items with the first page. onLoadMore then
 * fetches later pages with the stored nextPageToken and appends them. Selecting an item shows it
 * in the video fragment, and clicking opens its movie detail. Reaching the video fragment's top
 * edge sends focus back to the list. hasMore, nextPageToken, contentName and sectionTitle are
 * shared between the first-page and next-page callbacks.
 */
package tv.com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.Movie2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.TVBrowseSubContentActivityFragment;
import tv.com.bravinex.herotalkies.fragment.TVBrowseVideoSubContentActivityFragment;

/**
 * Serves as the list fragment's ContentListener and the video fragment's TopEdgeListener.
 */
public class TVBrowseSubContentActivity extends BaseActivity2 implements TVBrowseSubContentActivityFragment.ContentListener, TVBrowseVideoSubContentActivityFragment.TopEdgeListener{

    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;

    /**
     * Stays null if the extras lack "TYPE"; both loadContent and loadMoreContent call getName on
     * it, so it must be set before they run.
     */
    private Category contentType;

    private TVBrowseSubContentActivityFragment subContentFragment;
    private TVBrowseVideoSubContentActivityFragment videoContentFragment;

    private boolean hasMore;
    private String nextPageToken;
    private String contentName;
    private String sectionTitle;
    /**
     * Set only by loadMoreContent and cleared by its success or error callback; isLoading reports
     * this flag.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvbrowse_sub_content);
        ButterKnife.bind(this);

        subContentFragment = (TVBrowseSubContentActivityFragment) getSupportFragmentManager().findFragmentById(R.id.sub_content_fragment);
        subContentFragment.setContentListener(this);

        videoContentFragment = (TVBrowseVideoSubContentActivityFragment) getSupportFragmentManager().findFragmentById(R.id.video_content_fragment);
        videoContentFragment.setTopEdgeListener(this);

        // The category is read from the launch extras under the same key that onSaveInstanceState
        // writes.
        if(extras.containsKey("TYPE")){
            contentType = extras.getParcelable("TYPE");
        }

        loadContent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(contentType != null){
            outState.putParcelable("TYPE", contentType);
        }
    }

    public void loadContent() {
        progressBar.setVisibility(View.VISIBLE);
        if(subContentFragment != null){
            // Old items are cleared before the request, so the list is empty while the first page
            // loads.
            subContentFragment.clearItems();
        }

        Request loadRequest = HerotalkiesSdk.getInstance().dataStore.fetchContents(contentType.getName(), null, null,
                new Callbacks.ContentPageCallback() {
                    @Override
                    public void onContents(ArrayList<Movie2> data, String contentName, String contentTitle, String nextPageToken, boolean hasMore) {
                        // sectionTitle changes only when the page has items, so an empty page
                        // keeps the previous title.
                        if(data.size() > 0) {
                            sectionTitle = contentTitle;
                        }

                        // The callback parameters shadow the fields, hence the qualified
                        // assignments; the stored token drives the next loadMoreContent.
                        TVBrowseSubContentActivity.this.hasMore = hasMore;
                        TVBrowseSubContentActivity.this.nextPageToken = nextPageToken;
                        TVBrowseSubContentActivity.this.contentName = contentName;

                        if(subContentFragment != null) {
                            subContentFragment.setCategory(contentType);
                            subContentFragment.setHasMore(hasMore);
                            subContentFragment.replaceItems(data);
                            // setTotalPages receives the section title string.
                            subContentFragment.setTotalPages(sectionTitle);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(TVBrowseSubContentActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(loadRequest);
    }

    @Override
    public void onLoadMore() {
        // Repeated requests while a page is loading are ignored rather than queued.
        if(!loadingMore) {
            loadMoreContent();
        }
    }

    @Override
    public void onContentSelected(Movie2 content) {
        if(videoContentFragment != null){
            videoContentFragment.showSection(content);
        }
    }

    @Override
    public void onContentClicked(Movie2 content) {
        ActivityLauncher.openMovieDetailById(this, content.getObjectId());
    }

    @Override
    public void onTopEdge() {
        if(subContentFragment != null){
            // Moves focus back up to the list fragment's root view.
            subContentFragment.getView().requestFocus();
        }
    }

    public void loadMoreContent() {
        loadingMore = true;
        // Uses the token saved by the previous response, so this must run after loadContent has
        // completed.
        Request loadRequest = HerotalkiesSdk.getInstance().dataStore.fetchContents(contentType.getName(), null, nextPageToken,
                new Callbacks.ContentPageCallback() {
                    @Override
                    public void onContents(ArrayList<Movie2> data, String contentName, String contentTitle, String nextPageToken, boolean hasMore) {
                        if(data.size() > 0) {
                            sectionTitle = contentTitle;
                        }

                        TVBrowseSubContentActivity.this.hasMore = hasMore;
                        TVBrowseSubContentActivity.this.nextPageToken = nextPageToken;
                        TVBrowseSubContentActivity.this.contentName = contentName;

                        if(subContentFragment != null) {
                            subContentFragment.setHasMore(hasMore);
                            subContentFragment.appendItems(data);
                        }

                        loadingMore = false;
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // On error only the flag is reset, with no toast; the token is unchanged,
                        // so the next onLoadMore requests the same page again.
                        loadingMore = false;
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(loadRequest);
    }

    @Override
    public boolean isLoading() {
        return loadingMore;
    }
}
