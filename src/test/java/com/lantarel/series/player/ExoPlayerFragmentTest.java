package com.lantarel.series.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Player;
import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFragmentTest {

    private static ExoPlayerFragment3 live(FragmentActivity activity) {
        ExoPlayerFragment3 fragment = ExoPlayerFragment3.newInstance(7, 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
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
        TestSupport.idleUntil(() -> fragment.player.getCurrentPosition() > at + 3000);
        assertEquals(1, requests("/portal1/live/demo/demo123/7.ts"));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.def_lay).getVisibility());
    }

    @Test
    public void showsTheOfflineImageAfterFiveFailures() throws Exception {
        FragmentActivity activity = TestSupport.home("demo", "demo123");
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(activity);
        prefs.setSharedPreferenceUsername("old"); // an account that is not active
        prefs.setSharedPreferencePassword("old123");
        ExoPlayerFragment3 fragment = live(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        View offline = fragment.getView().findViewById(R.id.def_lay);
        TestSupport.idleUntil(() -> offline.getVisibility() == View.VISIBLE);
        // five players (the first and four reconnects), each loading once and retrying three times
        assertEquals(20, requests("/portal1/live/old/old123/7.ts"));
    }
}
