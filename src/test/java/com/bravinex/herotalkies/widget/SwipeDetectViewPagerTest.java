/*
 * Checks that the app's resources, its theme and the support library's ViewPager work under
 * Robolectric. The test builds a SwipeDetectViewPager in a context themed with AppTheme and gives
 * it a two-page adapter. It then counts calls to its swipe listener while two touch events are fed
 * to onInterceptTouchEvent.
 */
package com.bravinex.herotalkies.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinex.herotalkies.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Proves the build chain: the app's resources, the support AARs and Robolectric together. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDetectViewPagerTest {

    @Test
    public void touchDownOnAThemedPagerTellsTheListener() {
        // Wrapping the application in AppTheme lets the pager resolve the attributes it needs from
        // the app's own theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Reading the app name shows that the app's compiled resources are on the test's path.
        assertEquals("HeroTalkies", context.getString(R.string.app_name));
        SwipeDetectViewPager pager = new SwipeDetectViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            // Two pages give the pager a neighbour page to move to.
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            // Each page is a TextView that is added to the container and returned as its own key,
            // matching isViewFromObject.
            @Override public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
        });
        final int[] swipes = {0};
        // The listener only counts its calls, so the check reads how often the pager called it.
        pager.setmSwiperListener(() -> swipes[0]++);
        long now = SystemClock.uptimeMillis();
        // A down at (10, 10) followed by a move to (40, 10) is a 30 px horizontal drag, and it
        // must reach the listener exactly once.
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 10, 0));
        assertEquals(1, swipes[0]);
    }
}
