/*
 * Robolectric tests of Connecting, the screen that loads a portal's series categories and series
 * after login and then opens HomeActivity. Each test logs in through the launcher and the portal
 * grid against the local test server. The tests then check the progress bar's values, the stored
 * categories and series, the next started activity and the API requests sent. The main looper is
 * paused, so replies are handled only when TestSupport idles it.
 */
package com.lantarel.series.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.SeriesModel;

import io.realm.Realm;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectingTest {

    /** Logs in to the first portal as demo and returns the intent that opens Connecting. */
    private static Intent login() throws Exception {
        DnsActivity dns = TestSupport.launch();
        shadowOf((GridView) dns.findViewById(R.id.gridView)).performItemClick(0);
        TestSupport.submitLogin("demo", "demo123");
        return TestSupport.nextIntent(dns);
    }

    /** Opens Connecting without running the main looper, so no answer is handled yet. */
    private static Connecting open(Intent intent) {
        // Unlike TestSupport.start, which calls setup, this stops after resume and never idles the
        // looper, so the first assertions see Connecting before any reply.
        return Robolectric.buildActivity(Connecting.class, intent).create().start().resume().get();
    }

    private static int progress(Connecting connecting) {
        return ((ProgressBar) connecting.findViewById(R.id.progressbar)).getProgress();
    }

    private static String next(Connecting connecting) {
        return TestSupport.nextIntent(connecting).getComponent().getClassName();
    }

    @Test
    public void loadsCategoriesAndSeriesThenOpensHome() throws Exception {
        Connecting connecting = open(login());
        // 40 is the bar's value before any answer has been handled.
        assertEquals(40, progress(connecting));
        assertEquals(HomeActivity.class.getName(), next(connecting));
        // By the time HomeActivity has been started, the bar reads 100.
        assertEquals(100, progress(connecting));
        List<String> categories = new SharedPreferenceHelper(connecting).getSharedPreferenceSeriesCategory().stream()
                .map(CategoryModel::getName).collect(Collectors.toList());
        // ALL and Favorites come first, ahead of the server's categories in the order the server
        // lists them.
        assertEquals(List.of("ALL", "Favorites", "Drama", "Comedy", "Documentary"), categories);
        List<String> series = Realm.getDefaultInstance().where(SeriesModel.class).findAll().stream()
                .map(SeriesModel::getSeries_id).collect(Collectors.toList());
        assertEquals(List.of("101", "102", "103", "104", "105", "106"), series);
    }

    @Test
    public void backReturnsToThePortalListAndStopsTheLoad() throws Exception {
        Connecting connecting = open(login());
        connecting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent intent = TestSupport.nextIntent(connecting);
        assertEquals(DnsActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes this assertion fail if the extra is missing, so Connecting
        // must send is_home as false.
        assertFalse(intent.getBooleanExtra("is_home", true));
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(connecting);
        // -1 means no portal is remembered after back.
        assertEquals(-1, prefs.getSharedPreferenceLastPlaylistPosition());
        // The categories answered after back are stored, but the load goes no further (no series, no progress 90).
        TestSupport.idleUntil(() -> !prefs.getSharedPreferenceSeriesCategory().isEmpty());
        assertEquals(40, progress(connecting));
        assertNull(shadowOf(connecting).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadShowsAnError() throws Exception {
        Intent intent = login();
        // Binding port 0 picks a free port, and closing the socket frees it again, so nothing is
        // expected to listen there and Connecting takes its failure path.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The host is pointed at that port only after login, so only Connecting's own requests
        // fail.
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication())
                .setSharedPreferenceHostUrl("http://127.0.0.1:" + port);
        Connecting connecting = TestSupport.start(intent);
        String error = connecting.getString(R.string.authentication_error);
        TestSupport.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(connecting).getNextStartedActivity());
        assertFalse(connecting.isFinishing());
    }

    @Test
    public void aRememberedPortalLogsInAgainBeforeLoading() throws Exception {
        TestSupport.home("demo", "demo123");
        // With a portal remembered from the first login, MainActivity goes straight to Connecting
        // instead of the portal list.
        Intent intent = TestSupport.nextIntent(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Counting the requests made so far lets the check below look only at this run's requests.
        int before = TestSupport.server().requests().size();
        Connecting connecting = TestSupport.start(intent);
        assertEquals(HomeActivity.class.getName(), next(connecting));
        List<String> requests = TestSupport.server().requests();
        List<String> api = requests.subList(before, requests.size()).stream()
                .filter(r -> r.contains("player_api")).collect(Collectors.toList());
        // Retrofit puts the action from the path before the credential parameters. The
        // authentication request must come first, ahead of the categories request.
        assertEquals(List.of("/portal1/player_api.php?username=demo&password=demo123",
                "/portal1/player_api.php?action=get_series_categories&username=demo&password=demo123"), api.subList(0, 2));
    }
}
