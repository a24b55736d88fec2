package com.bravinex.herotalkies.activity;

import android.os.Bundle;

import base.com.bravinex.herotalkies.model.Playlist;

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
        if (savedInstanceState == null) {
            Playlist playlist = extras.getParcelable("MY_PLAYLIST");
            SearchFragment fragment = SearchFragment.newInstance(0, extras.getString("search_type_name"),
                    true, extras.getString("query"), playlist);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
