package com.lantarel.series.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void loginLoadsThePlaylistAndShowsTheCategories() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView categories = home.findViewById(R.id.category_list);
        // ALL and Favorites in front of the portal's three categories
        assertEquals(5, categories.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(home).contains("ALL (6)"));
    }
}
