/*
 * Lets a grid inside a scrolling parent report its full height. While expanded, measuring replaces
 * the parent's height spec with an AT_MOST spec of the largest size, so GridView measures all rows
 * instead of fitting one screen.
 */
package com.alvoro.srirama.navami.photo.frames.newapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, so it can sit in a scrolling
 * screen.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // requestLayout makes the change take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When not expanded, the parent's spec passes through unchanged and the view behaves as a
        // plain GridView.
        if (expanded) {
            // The largest size a spec can carry, so every row is measured.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
