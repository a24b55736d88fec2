/*
 * Shows a list of browse categories in an embedded fragment and fetches a fresh list from the
 * SDK's data store each time the activity is created. onCreate binds the views and finds the
 * fragment. It seeds the list from `extras` when the "mVideoLists" key is present, shows that
 * list, then starts the request. The success callback replaces the list and pushes it to the
 * fragment, and the error callback shows the message as a toast. The current list is also written
 * into the saved-state bundle under the same key.
 */
package tv.com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Category;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.BrowseTypesActivityFragment;

public class BrowseTypesActivity extends BaseActivity2 {

    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;

    private BrowseTypesActivityFragment browseFragment;
    /**
     * Starts as an empty list, so the first updateView call hands the fragment a non-null list
     * when `extras` has no saved entry.
     */
    private ArrayList<Category> browseTypes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_browse_types);
        // Must run after setContentView because it looks up progressBar in the inflated layout,
        // and loadBrowseTypes uses that view straight away.
        ButterKnife.bind(this);
        browseFragment = (BrowseTypesActivityFragment)
                getSupportFragmentManager().findFragmentById(R.id.browsefragment);
        // restore the previously loaded list, if any
        if (extras.containsKey("mVideoLists")) {
            browseTypes = extras.getParcelableArrayList("mVideoLists");
        }
        // Shows the seeded list before the request is sent, so it stays visible while the request
        // is in flight.
        updateView();
        loadBrowseTypes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putParcelableArrayList("mVideoLists", browseTypes);
    }

    public void loadBrowseTypes() {
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until one of the two callbacks hides it. The request is
        // only built here and is sent when it is added to the queue below.
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchBrowseList(
                new Callbacks.BrowseListCallback() {
                    @Override
                    public void onBrowseList(ArrayList<Category> contents) {
                        // Replaces the whole list with the server's answer rather than merging it
                        // into the old one.
                        browseTypes = contents;
                        updateView();
                        progressBar.setVisibility(View.GONE);

                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(BrowseTypesActivity.this, error.getDefaultMessage(),Toast.LENGTH_LONG).show();
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    public void updateView() {
        // If the layout holds no fragment with that id, this is null and only the title is
        // cleared.
        if(browseFragment != null) {
            browseFragment.setTypes(browseTypes);
        }
        TextView tv_gridTitle = (TextView) findViewById(R.id.tv_gridTitle);
        // The grid title is reset to empty on every refresh.
        tv_gridTitle.setText("");
    }
}
