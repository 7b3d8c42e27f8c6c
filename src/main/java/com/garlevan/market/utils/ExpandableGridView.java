/*
 * Switches a grid between normal measuring and measuring tall enough for all its rows.
 */
package com.garlevan.market.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, once expanded, measures tall enough to show every item, so it can sit inside a
 * ScrollView without scrolling itself.
 */
public class ExpandableGridView extends GridView {

    private boolean expanded = false;

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Asks for a new layout, so onMeasure runs again under the new mode.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When not expanded, the parent's height spec passes through unchanged and the grid
        // scrolls as usual.
        if (expanded) {
            // The largest height a measure spec can carry, so every row fits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
