/*
 * Checks that each of two scroll listeners calls onLoadMore exactly once, with page 3, when a list
 * is scrolled to its end, back a little and to its end again. scrollToTheEndTwice builds the list
 * in a bare activity with fixed-height rows and performs the three scrolls; each test collects the
 * page numbers its listener reports, 3 both for 30 rows and for 28.
 */
package com.lantarel.series.listener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollListenersTest {

    @Test
    public void endlessListenerAsksForTheCountOfFullPagesOnce() {
        List<Integer> pages = new ArrayList<>();
        scrollToTheEndTwice(30, new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        assertEquals(Arrays.asList(3), pages);
    }

    @Test
    public void recyclerListenerAsksForTheNextPageOnce() {
        List<Integer> pages = new ArrayList<>();
        scrollToTheEndTwice(28, new RecyclerOnScrollListener() {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        assertEquals(Arrays.asList(3), pages);
    }

    /** A list of the given number of rows in an activity, scrolled to its end, back a little and to the end again. */
    private static void scrollToTheEndTwice(int items, RecyclerView.OnScrollListener listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 100 px tall, so 30 rows make 3,000 px of content and a 100,000 px
                // scroll stops at the end.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        list.addOnScrollListener(listener);
        activity.setContentView(list);
        // Idling lets the list be laid out first; without a size and child views, scrollBy would
        // move nothing.
        shadowOf(getMainLooper()).idle();
        list.scrollBy(0, 100000);
        // Going back 150 px, more than one row, and down again reaches the end a second time, so a
        // listener that reported every arrival at the end would leave two entries.
        list.scrollBy(0, -150);
        list.scrollBy(0, 100000);
    }
}
