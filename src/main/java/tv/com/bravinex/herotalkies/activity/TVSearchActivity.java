/*
 * Runs a live search on a TV screen whose results fill one row per category. onCreate loads the
 * categories from the SDK, inserts a local Cast and Crew row at position 1 and passes the rows to
 * the search fragment; the text field stays disabled until then. Each new query cancels earlier
 * requests and sends one request per category, routed by section to the cast, playlist or
 * browse-type search. Each reply fills its row and calls onSearchFinished, which counts
 * pendingRequests down and, at zero, hides the spinner and shows or hides the empty-results label.
 * An empty query clears the rows instead.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Playlist;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.TVSearchActivityFragment;

public class TVSearchActivity extends BaseActivity2 implements TVSearchActivityFragment.SearchSection {
    /**
     * Replaced whole by the SDK result; its order is the row order given to the fragment.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Searches still outstanding for the current query: set to the category count for each search
     * and lowered by one for each success or error.
     */
    public int pendingRequests = 0;
    /**
     * Requests already sent, kept so that a new query can cancel them.
     */
    private ArrayList<com.algolia.search.saas.Request> searchRequests = new ArrayList<>();
    /**
     * Null until the first edit, so the first text event always searches.
     */
    private String lastQuery = null;
    private int resultCount = 0;
    /**
     * Row added here rather than by the server; replies find its row again through
     * categories.indexOf.
     */
    Category castAndCrewCategory = new Category("", "Cast and Crew", Integer.valueOf(0), 0, "Person", "");
    /**
     * Index 1 puts this row second; add at index 1 throws IndexOutOfBoundsException when the
     * server sends no categories.
     */
    private int insertPosition = 1;
    
    @BindView(R.id.editText)
    EditText editText;
    TVSearchActivityFragment searchFragment;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar;
    @BindView(R.id.textView3)
    TextView textView3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvsearch);
        ButterKnife.bind(this);
        searchFragment = (TVSearchActivityFragment)getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        searchFragment.setListener(this);
        progressBar.setVisibility(View.GONE);
        textView3.setVisibility(View.GONE);
        
        loadCategories();

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            // Every edit sends a query, including deleting back to empty text.
            public void afterTextChanged(Editable s) {
                onQueryChanged(editText.getText().toString());
            }
        });
        
        // Forces the soft keyboard open when the field gains focus and hides it when focus leaves.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });
    }
    
    /**
     * The field is disabled while the categories load; on error only a toast shows and the field
     * stays disabled.
     */
    private void loadCategories() {
        editText.setEnabled(false);
        Request<?> request = HerotalkiesSdk.getInstance().dataStore.getSearchCategories(new Callbacks.BrowseListCallback() {
            public void onBrowseList(ArrayList<Category> data)
            {
                categories = data;
                showCategories();
                editText.setEnabled(true);
            }
        }, new ErrorListener() {
            public void onError (HerotalkiesError error)
            {
                Toast.makeText(TVSearchActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }
    
    private void showCategories() {
        if(searchFragment != null) {
            categories.add(insertPosition, castAndCrewCategory);
            searchFragment.setRows(categories);
        }
    }
    
    /**
     * Text that equals the last query, such as an edit that restores the same string, does not
     * search again.
     */
    private void onQueryChanged(String newQuery){
        if(lastQuery == null || !lastQuery.equals(newQuery)){
            lastQuery = newQuery;
            search(newQuery);
        }
    }

    /**
     * Shows the spinner, resets resultCount, cancels requests from earlier queries, then either
     * clears the rows for empty text or sends one request per category.
     */
    private void search(final String query){
        progressBar.setVisibility(View.VISIBLE);
        // Sums the hit totals reported by responses.
        resultCount = 0;
        for(com.algolia.search.saas.Request index: searchRequests) {
            if (!index.isFinished() || !index.isCancelled()) {
                index.cancel();
            }
        }
        if(query.equals("")){
            searchFragment.clearRows();
            progressBar.setVisibility(View.GONE);
        }else{
            // Set before any request is sent, so a reply that comes back early still counts down
            // from the full number.
            pendingRequests = categories.size();
            for(int i=0; i<categories.size(); i++){
                com.algolia.search.saas.Request index;
                // Routing by section name, compared without case: "Cast and Crew" and "Playlists"
                // have their own searches, and any other section goes to the browse-type search.
                if(categories.get(i).getSection().equalsIgnoreCase("Cast and Crew")) {
                    index = HerotalkiesSdk.getInstance().dataStore.searchCastAndCrew(query, 0, new Callbacks.CastSearchCallback() {
                        @Override
                        public void onCastResults(ArrayList<CastMember> data, int offset, int limit, int numResults, boolean canMore) {
                            if(searchFragment != null) {
                                base.com.bravinex.herotalkies.model.PageInfo pageInfo = new base.com.bravinex.herotalkies.model.PageInfo(castAndCrewCategory, offset, limit, numResults, canMore);
                                // The row index is looked up when the reply arrives, so the
                                // results land in the row of their category.
                                searchFragment.setRowItems(query, null, data, null, true, false, pageInfo, categories.indexOf(pageInfo.category));
                            }
                            resultCount += limit;
                            onSearchFinished();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            onSearchFinished();
                         }
                    });
                }else if(categories.get(i).getSection().equalsIgnoreCase("Playlists")) {
                    // Copied into a final local so the callback can read its own category.
                    final int index2 = i;
                    index = HerotalkiesSdk.getInstance().dataStore.searchPlaylists(query, 0, new Callbacks.PlaylistSearchCallback() {
                        @Override
                        public void onPlaylists(ArrayList<Playlist> data, String offset, String limit, String numResults, boolean canMore) {
                            // Playlist paging values arrive as strings and are parsed here;
                            // non-numeric text throws NumberFormatException.
                            base.com.bravinex.herotalkies.model.PageInfo pageInfo = new base.com.bravinex.herotalkies.model.PageInfo(categories.get(index2), Integer.valueOf(offset), Integer.valueOf(limit), Integer.valueOf(numResults), canMore);
                            if (searchFragment != null) {
                                searchFragment.setRowItems(query, null, null, data, false, true, pageInfo, categories.indexOf(pageInfo.category));
                            }
                            resultCount += pageInfo.limit;
                            onSearchFinished();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            onSearchFinished();
                        }
                    });
                }
                else {
                    index = HerotalkiesSdk.getInstance().dataStore.searchByBrowseType(query, categories.get(i), 0, new Callbacks.BrowseSearchCallback() {
                        public void onBrowseResults(ArrayList<Movie> data, base.com.bravinex.herotalkies.model.PageInfo pageInfo) {
                            if(searchFragment != null)
                                searchFragment.setRowItems(query, data, null, null, false, false, pageInfo, categories.indexOf(pageInfo.category));
                            resultCount += pageInfo.limit;
                            onSearchFinished();
                        }
                    }, new ErrorListener() {
                        public void onError(HerotalkiesError error) {
                            onSearchFinished();
                        }
                    });
                }
                searchRequests.add(index);
            }
        }
    }
    
    /**
     * With 5 categories, the fifth reply brings pendingRequests to 0; if resultCount is still 0 at
     * that point, textView3 shows, otherwise it is hidden.
     */
    public void onSearchFinished(){
        pendingRequests --;
        if(pendingRequests == 0) {
            progressBar.setVisibility(View.GONE);
            if(resultCount == 0) {
                textView3.setVisibility(View.VISIBLE);
            }
            else {
                textView3.setVisibility(View.GONE);
            }
        }
    }
}
