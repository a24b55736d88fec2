/*
 * Draws the theme's list divider drawable as a line below and a line to the right of every visible
 * RecyclerView child, on top of the children, and insets each item by dividerSize on all four
 * sides to make room. Because neighbouring items each add dividerSize, the gap between two items
 * is twice dividerSize and each line starts at its middle.
 */
package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int dividerSize;

    public ListDividerDecoration(Context context, int dividerSize) {
        // Reads android:listDivider from the context's theme; the TypedArray is recycled once the
        // drawable has been taken from it.
        final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.dividerSize = dividerSize;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        if (parent.getChildCount() != 0) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line spans the child's width plus margins plus dividerSize on each side.
                // Example: bottom 200, no margin, dividerSize 8 and intrinsic height 2 give bounds
                // from y 208 to 210.
                final int left = child.getLeft() - params.leftMargin - dividerSize;
                final int right = child.getRight() + params.rightMargin + dividerSize;
                final int top = child.getBottom() + params.bottomMargin + dividerSize;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirror of the line below: it starts dividerSize past the right margin, is as wide as
            // the drawable's intrinsic width and spans the child's height plus margins and
            // dividerSize.
            final int left = child.getRight() + params.rightMargin + dividerSize;
            final int right = left + divider.getIntrinsicWidth();
            final int top = child.getTop() - params.topMargin - dividerSize;
            final int bottom = child.getBottom() + params.bottomMargin + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(dividerSize, dividerSize, dividerSize, dividerSize);
    }

}
