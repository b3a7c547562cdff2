package com.lantarel.series.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.helper.RecyclerViewPositionHelper;

/**
 * Paging listener with a fixed page size of 14 that also remembers the page it last asked for, so
 * the same page is not requested twice.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    int visibleItemCount, totalItemCount, firstVisibleItem;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    public static String TAG = "EndlessScrollListener";
    int currentPage;
    /**
     * Resets the paging state, e.g. when the items shown in the RecyclerView change.
     */
    public void initPrevTotal() {
        // Clearing previousTotal lets the next scroll, even with a shorter list, clear the loading
        // flag.
        previousTotal = 0;
        currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

        /**
         * totalItemCount is incremented by 14 whenever it's
         *reached the end of the list and new data was loaded;
         */
        if (!loading && totalItemCount % 14 == 0) {
            //means user has scrolled and reached end of the list
            if ((visibleItemCount + firstVisibleItem) >= totalItemCount && currentPage != (totalItemCount / 14)+1) {
                // End has been reached
                loading = true;
                // The next page is one past the full pages shown; 28 items give page 3.
                currentPage = (totalItemCount / 14)+1;
                onLoadMore(currentPage);
                return;
            }
        }
        // Unlike the other listener this uses >=, so an unchanged count also clears loading; the
        // currentPage check above is what stops a repeat request.
        if(totalItemCount >= previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
    }

    public abstract void onLoadMore(int page);
}
