/*
 * Callback through which a filter screen reports changes: selected cast members, integer or string
 * items with matching checked flags, and a watched toggle.
 */
package com.bravinex.herotalkies.callback;

import base.com.bravinex.herotalkies.model.CastMember;

import java.util.ArrayList;

public interface FilterCallback {

    void onItemsChanged(ArrayList<CastMember> selected, boolean[] checked);
    void onIntegersChanged(ArrayList<Integer> items, boolean[] checked);
    void onToggled(boolean isWatched);
    void onStringsChanged(ArrayList<String> items, boolean[] checked);

}
