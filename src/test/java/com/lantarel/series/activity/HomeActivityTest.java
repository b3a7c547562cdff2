/*
 * Checks the home screen reached by TestSupport.home after a login. It covers the category list
 * without the hidden categories, and the pane title that counts the series in the chosen category.
 * It also covers the refresh option, which reloads the series from the portal and keeps
 * favourites, plus the options for settings and the portal list. Series sit in the default Realm
 * and favourites go through GetRealmModels, so a test can change that store directly and watch a
 * refresh replace it.
 */
package com.lantarel.series.activity;

import static com.lantarel.series.TestSupport.option;
import static com.lantarel.series.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.apps.Constants;
import com.lantarel.series.apps.GetRealmModels;
import com.lantarel.series.fragment.settings.SettingFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.SeriesModel;
import com.google.gson.Gson;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Searches only the grid's parent pane, since category rows use the same view id and a lookup
     * from the root could find one of them.
     */
    private static String title(HomeActivity home) {
        View pane = (View) home.findViewById(R.id.movie_grid).getParent();
        return ((TextView) pane.findViewById(R.id.txt_category_name)).getText().toString();
    }

    /**
     * The trailing & keeps longer action names that begin with get_series from being counted.
     */
    private static long seriesRequests() throws Exception {
        return TestSupport.server().requests().stream().filter(r -> r.contains("action=get_series&")).count();
    }

    @Test
    public void showsTheCategoriesLessTheHiddenOnesAndTheChosenCategorysCount() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView categories = home.findViewById(R.id.category_list);
        // Called only for its side effect; the returned row is unused.
        row(categories, 4);
        assertEquals(Arrays.asList("ALL", "Favorites", "Drama", "Comedy", "Documentary"), TestSupport.texts(categories));
        // ALL counts six series; row 2, Drama, counts three.
        assertEquals("ALL (6)", title(home));
        row(categories, 2).performClick();
        assertEquals("Drama (3)", title(home));

        // Hiding category id "2" drops Comedy from the rebuilt screen, which still shows Drama
        // (3), so the chosen category survives the restart.
        new SharedPreferenceHelper(home).setSharedPreferenceInvisibleSeriesCategory(Arrays.asList("2"));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView shown = again.findViewById(R.id.category_list);
        row(shown, 3);
        assertEquals(Arrays.asList("ALL", "Favorites", "Drama", "Documentary"), TestSupport.texts(shown));
        assertEquals("Drama (3)", title(again));
    }

    @Test
    public void aRefreshReplacesAChangedListOfTheSameSizeAndKeepsTheFavourites() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        // Series 101 is made a favourite before the refresh so its survival can be checked.
        GetRealmModels.setFavoriteSeries(home, GetRealmModels.getCurrentSeriesById(home, "101"));
        // the list stored earlier: the portal has since dropped 199 and added 106
        Realm realm = Realm.getDefaultInstance();
        // One transaction removes 106 and adds 199, keeping six rows, so the refresh meets a list
        // of the same size with different ids.
        realm.executeTransaction(r -> {
            r.where(SeriesModel.class).equalTo("series_id", "106").findAll().deleteAllFromRealm();
            r.insertOrUpdate(new Gson().fromJson("{\"series_id\": \"199\", \"name\": \"Gone\"}", SeriesModel.class));
        });
        // Option 2 is the refresh; the Success toast marks its end.
        option(home, 2);
        TestSupport.idleUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // After the refresh the store holds exactly the portal's ids: 199 is gone and 106 is back.
        assertEquals(List.of("101", "102", "103", "104", "105", "106"), realm.where(SeriesModel.class).findAll().stream()
                .map(SeriesModel::getSeries_id).collect(Collectors.toList()));
        // The favourites query still returns 101's name, so the flag outlived the replacement.
        assertEquals("The Long Road", GetRealmModels.getSeriesFromRealm(home, Constants.fav_id, "").get(0).getName());
    }

    @Test
    public void optionsMenuRefreshesOpensTheSettingsAndThePortalList() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        long before = seriesRequests();
        option(home, 2);
        // The progress bar is visible while the request runs and gone after it; exactly one more
        // get_series request was made.
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
        TestSupport.idleUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(before + 1, seriesRequests());

        // Option 0 puts SettingFragment into frame_layout.
        option(home, 0);
        TestSupport.idleUntil(() -> true);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingFragment);

        // back to the series screen, whose setting icon opens the menu
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both down and up of back are sent, then the first fragment of fragmentList must be
        // resumed before the menu is used again.
        TestSupport.idleUntil(() -> home.fragmentList.get(0).isResumed());
        // Option 1 starts DnsActivity with is_home true and finishes the home screen.
        option(home, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DnsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_home", false));
        assertTrue(home.isFinishing());
    }
}
