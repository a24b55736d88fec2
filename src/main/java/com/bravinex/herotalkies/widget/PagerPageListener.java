/*
 * Gives ViewPager's page change callbacks a type of its own, adding no methods.
 */
package com.bravinex.herotalkies.widget;

import android.support.v4.view.ViewPager;

public interface PagerPageListener extends ViewPager.OnPageChangeListener {

}
