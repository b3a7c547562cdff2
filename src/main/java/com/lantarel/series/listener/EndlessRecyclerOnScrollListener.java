package com.lantarel.series.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.apps.Constants;
import com.lantarel.series.helper.RecyclerViewPositionHelper;

/**
 * Scroll listener that asks for the next page once the list end is visible and the item count is a
 * whole multiple of Constants.LOAD_MORE; subclasses supply onLoadMore.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    int visibleItemCount, totalItemCount, firstVisibleItem;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    public static String TAG = "EndlessScrollListener";

    public EndlessRecyclerOnScrollListener() {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

        /**
         * totalItemCount is incremented by Constants.LOAD_MORE whenever it's
         *reached the end of the list and new data was loaded;
         */
        if (!loading && totalItemCount % Constants.LOAD_MORE == 0) {
            //means user has scrolled and reached end of the list
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                // End has been reached
                loading = true;
                // Page number is the count of full pages already shown; with LOAD_MORE of 10 and
                // 30 items this passes 3.
                onLoadMore(totalItemCount/Constants.LOAD_MORE);
                // Returning here keeps previousTotal unchanged, so loading stays true until a
                // later scroll sees more items than before.
                return;
            }
        }
        // A strict increase is required, so a load that adds nothing leaves loading true and no
        // further page is requested.
        if(totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
    }

    public abstract void onLoadMore(int page);
}
