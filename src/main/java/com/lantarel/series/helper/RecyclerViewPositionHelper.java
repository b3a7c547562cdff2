/*
 * Finds the first adapter position on screen for any kind of layout manager by measuring its
 * children with an OrientationHelper; it also reads the adapter's item count. The layout manager
 * is read once, when the helper is created, so a helper made before one is set keeps null.
 */
package com.lantarel.series.helper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Positions of a RecyclerView read from its layout manager, whatever kind it is.
 */
public class RecyclerViewPositionHelper {
    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return recyclerView.getAdapter().getItemCount();
    }

    /**
     * The lowest adapter position among the children at least partly inside the list, or
     * RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        // The measuring axis follows the scroll direction: vertical if the manager scrolls
        // vertically, otherwise horizontal.
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        int first = RecyclerView.NO_POSITION;
        // Child order need not match adapter order, so the lowest position is kept rather than the
        // first match.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // A child without a current adapter position gives NO_POSITION and is skipped by the
            // check below.
            int position = recyclerView.getChildAdapterPosition(child);
            // A child counts when it starts before the padded end and ends after the padded start.
            // For example, with no padding and a 1000 px list, a child from -40 to 60 counts, and
            // one from 1000 to 1100 does not.
            if (helper.getDecoratedStart(child) < helper.getEndAfterPadding()
                    && helper.getDecoratedEnd(child) > helper.getStartAfterPadding()
                    && position != RecyclerView.NO_POSITION
                    && (first == RecyclerView.NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }
}
