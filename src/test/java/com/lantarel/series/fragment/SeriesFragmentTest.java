/*
 * Tests the series grid beside the category list on the home screen. D-pad right from a focused
 * category enters a full mode, back or D-pad left leaves it, and only in that mode does a grid
 * click start SeasonActivity. A long press toggles a favourite, which the Favorites category then
 * lists. A search dialog matches names within the chosen category and selects the picked series in
 * the grid.
 */
package com.lantarel.series.fragment;

import static com.lantarel.series.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.activity.HomeActivity;
import com.lantarel.series.activity.SeasonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SeriesFragmentTest {

    /** A text of the series pane (the category rows reuse its ids). */
    private static String text(HomeActivity home, int id) {
        View pane = (View) home.findViewById(R.id.movie_grid).getParent();
        return ((TextView) pane.findViewById(id)).getText().toString();
    }

    private static void key(HomeActivity home, int code) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Sends only ACTION_DOWN, then idles once through a condition that is always true.
        TestSupport.idleUntil(() -> true);
    }

    @Test
    public void fullModeOnRightLeavesOnBackAndLeftAndItsClickOpensTheSeasons() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView categories = home.findViewById(R.id.category_list);
        RecyclerView grid = home.findViewById(R.id.movie_grid);
        row(grid, 0).performClick();
        row(categories, 0).requestFocus();
        // Right from the focused first category enters full mode, and back then leaves it.
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_BACK);
        row(grid, 0).performClick();
        // Null here covers both grid clicks, before full mode and after back, since either one
        // starting an activity would show up.
        assertNull(shadowOf(home).getNextStartedActivity());

        row(categories, 0).requestFocus();
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Focusing grid row 3 shows that series' name in the pane.
        row(grid, 3).requestFocus();
        assertEquals("Kitchen Tales", text(home, R.id.txt_name));
        row(grid, 3).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SeasonActivity.class.getName(), intent.getComponent().getClassName());
        // The extras are the ones SeasonActivityTest.open supplies when it builds the season
        // screen.
        assertEquals("104", intent.getStringExtra("series_id"));
        assertEquals("Kitchen Tales", intent.getStringExtra("series_name"));
        assertTrue(intent.getStringExtra("image_url").endsWith("/images/104.png"));

        row(grid, 0).requestFocus();
        // Left from the first grid row leaves full mode, so the next click starts nothing.
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        row(grid, 0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void longPressTogglesTheFavouriteThatTheFavoritesCategoryLists() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView categories = home.findViewById(R.id.category_list);
        RecyclerView grid = home.findViewById(R.id.movie_grid);
        row(grid, 2).performLongClick();
        assertEquals("This series is added to Favorite", ShadowToast.getTextOfLatestToast());
        TestSupport.idleUntil(() -> true);
        // After idling, the favourite mark on the row becomes visible.
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.image_favorite).getVisibility());

        row(categories, 1).performClick();
        // The Favorites category now counts one series, the one that was long-pressed.
        assertEquals("Favorites (1)", text(home, R.id.txt_category_name));
        assertEquals("Ocean Deep", text(home, R.id.txt_name));

        // In Favorites, row 0 is that series; a long press removes it and the count drops to zero.
        row(grid, 0).performLongClick();
        assertEquals("This series is removed from Favorite", ShadowToast.getTextOfLatestToast());
        row(categories, 1).performClick();
        assertEquals("Favorites (0)", text(home, R.id.txt_category_name));
    }

    @Test
    public void searchListsTheCategorysNamesHoldingTheKeyAndSelectsTheChosenOne() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView categories = home.findViewById(R.id.category_list);
        VerticalGridView grid = home.findViewById(R.id.movie_grid);
        // Row 3 is Comedy, so the search covers only that category's names.
        row(categories, 3).performClick();
        home.findViewById(R.id.image_search).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_search)).setText("IT");
        ListView list = dialog.findViewById(R.id.search_list);
        TestSupport.idleUntil(() -> true);
        assertEquals(Arrays.asList("Kitchen Tales"), TestSupport.texts(list));

        // Picking a result closes the dialog and selects the series at its grid position, 1 within
        // Comedy.
        shadowOf(list).performItemClick(0);
        TestSupport.idleUntil(() -> !dialog.isShowing());
        assertEquals("Kitchen Tales", text(home, R.id.txt_name));
        assertEquals(1, grid.getSelectedPosition());
    }
}
