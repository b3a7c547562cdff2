/*
 * Tests the live player fragments against the server started for the tests: each fragment is added
 * to the content of a bare FragmentActivity, and the tests wait on its player's state and count
 * the server's logged requests for the stream. They cover normal playback, the offline view after
 * repeated failures, keeping the stream and volume across activity recreation, and releasing the
 * player on stop and building a new one on resume. The stream paths asserted carry the credentials
 * passed to TestSupport.home.
 */
package com.lantarel.series.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Player;
import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFragmentTest {

    private static ExoPlayerFragment3 live(FragmentActivity activity) {
        // The first argument shows up as the stream file name, 7.ts in the asserted path.
        ExoPlayerFragment3 fragment = ExoPlayerFragment3.newInstance(7, 1);
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Adds the fragment, lets the system recreate the activity (as on rotation) and returns the fragment it restored. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T recreated(T fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // recreate destroys the activity and builds a new one that restores the fragment from
        // saved state, so the result, read back from the content container, is a different
        // instance than the argument; the cast to T is unchecked, hence the annotation.
        return (T) controller.recreate().get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static long requests(String path) throws Exception {
        return TestSupport.server().requests().stream().filter(path::equals).count();
    }

    @Test
    public void playsTheLiveStream() throws Exception {
        TestSupport.home("demo", "demo123");
        ExoPlayerFragment3 fragment = live(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        TestSupport.idleUntil(() -> fragment.player.getPlaybackState() == Player.STATE_READY);
        long at = fragment.player.getCurrentPosition();
        // Beyond reaching READY, the position must advance more than 3,000 ms, so playback
        // actually runs.
        TestSupport.idleUntil(() -> fragment.player.getCurrentPosition() > at + 3000);
        // Exactly one request means the player loaded the stream once and never reconnected.
        assertEquals(1, requests("/portal1/live/demo/demo123/7.ts"));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.def_lay).getVisibility());
    }

    @Test
    public void showsTheOfflineImageAfterFiveFailures() throws Exception {
        FragmentActivity activity = TestSupport.home("demo", "demo123");
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(activity);
        // Replaces the stored credentials after TestSupport.home, so the fragment built next puts
        // them in its stream URL.
        prefs.setSharedPreferenceUsername("old"); // an account that is not active
        prefs.setSharedPreferencePassword("old123");
        ExoPlayerFragment3 fragment = live(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        View offline = fragment.getView().findViewById(R.id.def_lay);
        TestSupport.idleUntil(() -> offline.getVisibility() == View.VISIBLE);
        // five players (the first and four reconnects), each loading once and retrying three times
        assertEquals(20, requests("/portal1/live/old/old123/7.ts"));
    }

    @Test
    public void aRecreatedFragmentPlaysTheSameStreamAtTheSameVolume() throws Exception {
        TestSupport.home("demo", "demo123");
        ExoPlayerFragment3 three = recreated(ExoPlayerFragment3.newInstance(8, 1));
        TestSupport.idleUntil(() -> three.player != null && three.player.getPlaybackState() == Player.STATE_READY);
        assertEquals("/portal1/live/demo/demo123/8.ts", three.player.getCurrentMediaItem().playbackProperties.uri.getPath());
        // The volume must be exactly 1, full volume, with no tolerance.
        assertEquals(1, three.player.getVolume(), 0);
        ExoPlayerFragment4 four = recreated(ExoPlayerFragment4.newInstance(9, 1));
        TestSupport.idleUntil(() -> four.player != null && four.player.getPlaybackState() == Player.STATE_READY);
        assertEquals("/portal1/live/demo/demo123/9.ts", four.player.getCurrentMediaItem().playbackProperties.uri.getPath());
        assertEquals(1, four.player.getVolume(), 0);
    }

    @Test
    public void playsAgainWhenResumedAfterAPause() throws Exception {
        TestSupport.home("demo", "demo123");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ExoPlayerFragment3 fragment = live(controller.get());
        controller.pause().stop();
        // Stopping the activity must release the player and clear the field; resuming must build a
        // new one that reaches READY.
        assertNull(fragment.player);
        controller.start().resume();
        TestSupport.idleUntil(() -> fragment.player != null && fragment.player.getPlaybackState() == Player.STATE_READY);
    }
}
