package com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Playlist;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.SearchFragment;

/**
 * Search opened from another screen: the category name under "search_type_name", a first query
 * under "query" and, when adding songs to a playlist, the playlist under "MY_PLAYLIST".
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout holder = new FrameLayout(this);
        holder.setId(R.id.search_holder);
        root.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // SearchFragment looks its category label up in the activity; it shows beside the
        // fragment's spinner arrow.
        TextView spinnerLabel = new TextView(this);
        spinnerLabel.setId(R.id.tvSpinner);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        labelParams.topMargin = (int) getResources().getDimension(R.dimen.ActionBarSize);
        labelParams.rightMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(spinnerLabel, labelParams);
        setContentView(root);
        if (savedInstanceState == null) {
            Playlist playlist = extras.getParcelable("MY_PLAYLIST");
            SearchFragment fragment = SearchFragment.newInstance(0, extras.getString("search_type_name"),
                    true, extras.getString("query"), playlist);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_holder, fragment)
                    .commit();
        }
    }
}
