/*
 * Tests the season screen, opened with the extras that SeriesFragment passes. It covers the season
 * rows built from a series' info, the episode rows of the chosen season, and the No Episodes toast
 * when a reply has no body or no episodes. The helpers open and rows are also used by
 * SeriesPlayActivityTest, which starts from an opened season screen.
 */
package com.lantarel.series.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeasonActivityTest {

    /** The season screen with the extras SeriesFragment passes, once the series info has come. */
    static SeasonActivity open(Activity home, String seriesId) throws Exception {
        // The image URL is the server's images path plus the id and .png, the form
        // SeriesFragmentTest checks in the real intent.
        Intent intent = new Intent(home, SeasonActivity.class).putExtra("series_id", seriesId)
                .putExtra("series_name", "Series " + seriesId)
                .putExtra("image_url", TestSupport.server().base() + "/images/" + seriesId + ".png");
        SeasonActivity season = Robolectric.buildActivity(SeasonActivity.class, intent).setup().get();
        // The progress bar going GONE marks the series info as loaded.
        TestSupport.idleUntil(() -> season.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return season;
    }

    /** The texts of a list's rows, once every row is laid out. */
    static List<String> rows(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        // When the child count equals the adapter count every row has a view, so texts misses
        // none.
        TestSupport.idleUntil(() -> view.getChildCount() == view.getAdapter().getItemCount());
        return TestSupport.texts(view);
    }

    @Test
    public void seasonsWithEpisodesShowWithTheFirstSeasonsEpisodesAndAClickShowsAnothers() throws Exception {
        Activity home = TestSupport.home("demo", "demo123");
        SeasonActivity season = open(home, "101");
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows(season, R.id.season_list));
        // Each episode row gives three texts: number, title and description.
        assertEquals(Arrays.asList("1", "The Funeral", "The Long Road, season 1 episode 1: The Funeral.",
                "2", "Motel Nights", "The Long Road, season 1 episode 2: Motel Nights.",
                "3", "Desert Crossing", "The Long Road, season 1 episode 3: Desert Crossing."), rows(season, R.id.episode_list));
        // Row 1 is Season 2; clicking it replaces the episode list.
        TestSupport.row(season.findViewById(R.id.season_list), 1).performClick();
        assertEquals(Arrays.asList("1", "Back Home", "The Long Road, season 2 episode 1: Back Home.",
                "2", "The Will", "The Long Road, season 2 episode 2: The Will."), rows(season, R.id.episode_list));

        // no seasons listed: one season per key of the episodes
        season = open(home, "103");
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows(season, R.id.season_list));
        assertEquals("The Twilight Zone", rows(season, R.id.episode_list).get(1));
        // season 3 is listed but has no episodes
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows(open(home, "104"), R.id.season_list));
    }

    @Test
    public void aSeriesWithoutAReplyBodyOrWithoutEpisodesSaysNoEpisodes() throws Exception {
        Activity home = TestSupport.home("demo", "demo123");
        // Series 999 gets a reply without a body.
        open(home, "999");
        assertEquals("No Episodes", ShadowToast.getTextOfLatestToast());

        // 105 lists a season but has no episodes: both screens stay open with empty lists
        ShadowToast.reset();
        SeasonActivity season = open(home, "105");
        assertEquals("No Episodes", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) season.findViewById(R.id.season_list)).getAdapter().getItemCount());
        ShadowToast.reset();
        LaunchedSeasonActivity launched = TestSupport.start(new Intent(Intent.ACTION_VIEW, Uri.parse("lantarelseries://series/105"))
                .setClass(home, LaunchedSeasonActivity.class));
        TestSupport.idleUntil(() -> "No Episodes".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(launched.isFinishing());
    }
}
