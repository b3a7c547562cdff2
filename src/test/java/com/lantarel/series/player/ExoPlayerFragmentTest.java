package com.lantarel.series.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFragmentTest {

    @Test
    public void playsTheLiveStreamAndShowsTheOfflineImageAfterFiveFailures() throws Exception {
        TestSupport.home("demo", "demo123");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExoPlayerFragment3 fragment = ExoPlayerFragment3.newInstance(7, 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View offline = fragment.getView().findViewById(R.id.def_lay);
        TestSupport.idleUntil(() -> offline.getVisibility() == View.VISIBLE);
        // the junk bytes fail to decode: the first play and four reconnects
        assertEquals(5, TestSupport.server().requests().stream().filter("/portal1/live/demo/demo123/7.ts"::equals).count());
    }
}
