/*
 * Robolectric tests of the settings page that publishes series categories as channels of the
 * Android TV provider. openPage goes through the options to the settings screen and clicks side
 * menu row 4; publishDrama checks the Drama row and takes the new channel's id from the
 * browsable-channel request the page sends; rows reads the TV provider tables through the
 * activity's content resolver so the tests can compare what was stored. The first two tests end by
 * unchecking Drama and waiting in assertCleared until the channel and its preview programs are
 * gone.
 */
package com.lantarel.series.fragment.settings;

import static com.lantarel.series.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.activity.HomeActivity;
import com.lantarel.series.activity.LaunchedSeasonActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddChannelToHomeFragmentTest {

    /** The rows of a TV provider table: each row's values of the columns asked for. */
    private static List<List<String>> rows(HomeActivity home, Uri uri, String... columns) {
        List<List<String>> rows = new ArrayList<>();
        try (Cursor cursor = home.getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                // Values are read by index in the order of columns, each as text, so a numeric _ID
                // comes back as its decimal string; that is why the assertions compare with
                // String.valueOf(channel).
                for (int i = 0; i < columns.length; i++) row.add(cursor.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Options -> settings, then the side menu's row 4 (add series categories); returns its list. */
    private static RecyclerView openPage(HomeActivity home) {
        // reopenPage holds the remaining steps so that a test already on the settings screen can
        // return to row 4 without going through the options again.
        TestSupport.option(home, 0);
        return reopenPage(home);
    }

    private static RecyclerView reopenPage(HomeActivity home) {
        SettingFragment settings = (SettingFragment) home.fragmentList.get(1);
        // Waits before touching the view, since getView gives null until the settings fragment has
        // been created.
        TestSupport.idleUntil(settings::isResumed);
        row(settings.getView().findViewById(R.id.setting_list), 4).performClick();
        // The page comes from settings.fragmentList at the same index as the menu row just
        // clicked.
        AddChannelToHomeFragment page = (AddChannelToHomeFragment) settings.fragmentList.get(4);
        TestSupport.idleUntil(page::isResumed);
        return page.getView().findViewById(R.id.category_list);
    }

    /** Checks Drama (row 1; Favorites is row 0) and waits until the channel is stored and the selection saved. */
    private static long publishDrama(HomeActivity home, RecyclerView list) {
        row(list, 1).performClick();
        Intent browsable = TestSupport.nextIntent(home);
        // The page asks the system to make the new channel browsable, and the channel id travels
        // as the extra; -1 stands for a missing extra and would match no row in the assertions
        // that follow.
        assertEquals("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE", browsable.getAction());
        return browsable.getLongExtra("android.media.tv.extra.CHANNEL_ID", -1);
    }

    private static void assertCleared(HomeActivity home, long channel) {
        // Waits until the whole channel table is empty, not only the Drama row, so a channel left
        // by any other step would also keep this waiting; the channel's preview programs are then
        // checked once, without waiting.
        TestSupport.idleUntil(() -> rows(home, TvContract.Channels.CONTENT_URI, TvContract.Channels._ID).isEmpty());
        assertTrue(rows(home, TvContract.buildPreviewProgramsUriForChannel(channel),
                TvContract.PreviewPrograms._ID).isEmpty());
    }

    @Test
    public void checkingPublishesTheCategoryAndUncheckingDeletesIt() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        RecyclerView list = openPage(home);
        long channel = publishDrama(home, list);
        // Exactly one channel must exist after one check: the id from the request, display name
        // Drama and internal provider id "1", all compared as text.
        assertEquals(List.of(List.of(String.valueOf(channel), "Drama", "1")), rows(home, TvContract.Channels.CONTENT_URI,
                TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID));
        // The channel holds three preview programs; the expected list fixes their titles, their
        // internal provider ids and the order the provider returns them in.
        assertEquals(List.of(List.of("The Long Road", "101"), List.of("City Lights", "105"), List.of("Night Shift", "106")),
                rows(home, TvContract.buildPreviewProgramsUriForChannel(channel),
                        TvContract.PreviewPrograms.COLUMN_TITLE, TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_check).getVisibility());

        row(list, 1).performClick();
        assertCleared(home, channel);
    }

    @Test
    public void reopeningThePageReadsThePublishedChannelsBack() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        long channel = publishDrama(home, openPage(home));
        SettingFragment settings = (SettingFragment) home.fragmentList.get(1);
        // Switching to menu row 3 and back makes the category page show again, so its check marks
        // must come from what was stored rather than from the click made before.
        row(settings.getView().findViewById(R.id.setting_list), 3).performClick();
        RecyclerView list = reopenPage(home);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_check).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.image_check).getVisibility());

        row(list, 1).performClick();
        assertCleared(home, channel);
    }

    @Test
    public void aProgramOpensItsSeriesAndAnUnknownIdClosesTheScreen() throws Exception {
        HomeActivity home = TestSupport.home("demo", "demo123");
        long channel = publishDrama(home, openPage(home));
        // Takes the intent URI of the first preview program, which by the order asserted in the
        // first test is The Long Road.
        String uri = rows(home, TvContract.buildPreviewProgramsUriForChannel(channel),
                TvContract.PreviewPrograms.COLUMN_INTENT_URI).get(0).get(0);
        // URI_INTENT_SCHEME parses the stored string back into the Intent it encodes; the cast
        // expects it to open LaunchedSeasonActivity.
        LaunchedSeasonActivity season = TestSupport.start(Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
        TestSupport.idleUntil(() -> TestSupport.texts(season).contains("Season 2"));
        assertTrue(TestSupport.texts(season).containsAll(List.of("The Long Road", "Season 1")));

        // the manifest's filter takes lantarelseries://series/<id> to the screen
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("lantarelseries://series/999"));
        // resolveActivity makes the intent explicit with the component the manifest's filter
        // matched, so starting it opens that screen.
        unknown.setComponent(unknown.resolveActivity(home.getPackageManager()));
        LaunchedSeasonActivity closed = TestSupport.start(unknown);
        // For a series id it cannot show, the screen finishes itself instead of staying open.
        assertTrue(closed.isFinishing());
    }
}
