package com.lantarel.series.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.fragment.settings.SettingFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static View item(RecyclerView list, int pos) {
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String title(HomeActivity home) {
        View pane = (View) home.findViewById(R.id.movie_grid).getParent();
        return ((TextView) pane.findViewById(R.id.txt_category_name)).getText().toString();
    }

    /** Chooses a row of the options menu that is showing. */
    private static void option(HomeActivity home, int row) {
        DialogFragment[] menu = {null};
        TestSupport.idleUntil(() -> (menu[0] = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("fragment_option")) != null && menu[0].getDialog() != null);
        item(menu[0].getDialog().findViewById(R.id.option_list), row).performClick();
    }

    private static long seriesRequests() throws Exception {
        return TestSupport.server().requests().stream().filter(r -> r.contains("action=get_series&")).count();
    }

    @Test
    public void showsTheCategoriesLessTheHiddenOnesAndTheChosenCategorysCount() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView categories = home.findViewById(R.id.category_list);
        item(categories, 4);
        assertEquals(Arrays.asList("ALL", "Favorites", "Drama", "Comedy", "Documentary"), TestSupport.texts(categories));
        assertEquals("ALL (6)", title(home));
        item(categories, 2).performClick();
        assertEquals("Drama (3)", title(home));

        new SharedPreferenceHelper(home).setSharedPreferenceInvisibleSeriesCategory(Arrays.asList("2"));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView shown = again.findViewById(R.id.category_list);
        item(shown, 3);
        assertEquals(Arrays.asList("ALL", "Favorites", "Drama", "Documentary"), TestSupport.texts(shown));
        assertEquals("Drama (3)", title(again));
    }

    @Test
    public void optionsMenuRefreshesOpensTheSettingsAndThePortalList() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        long before = seriesRequests();
        home.findViewById(R.id.image_setting).performClick();
        option(home, 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
        TestSupport.idleUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(before + 1, seriesRequests());

        home.findViewById(R.id.image_setting).performClick();
        option(home, 0);
        TestSupport.idleUntil(() -> true);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingFragment);

        home.showSettingOptionDlgFragment();
        option(home, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DnsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_home", false));
        assertTrue(home.isFinishing());
    }
}
