/*
 * Drives episode playback. seasons() logs in and opens series 101, click() starts
 * SeriesPlayActivity from the intent the episode row fires, and requested() checks each stream URL
 * the player asks the test server for. The fields carry state between these helpers within one
 * test: season is the screen to click on, before is the stream count ahead of the first click, and
 * controller drives later lifecycle steps. The tests cover the resume offer, the overlay dialog
 * fragment, seeking by key, the track dialogs, episode changes, and releasing the player on stop.
 */
package com.lantarel.series.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.dialog.PositionDlg;
import com.lantarel.series.helper.SharedPreferenceHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SeriesPlayActivityTest {
    private SeasonActivity season;
    private int before;
    private StandInServer server;
    private ActivityController<SeriesPlayActivity> controller;

    /** Logs in, opens series 101 and lets the caller set preferences before an episode is clicked. */
    private SharedPreferenceHelper seasons() throws Exception {
        season = SeasonActivityTest.open(TestSupport.home("demo", "demo123"), "101");
        // Waits for the episode rows so that the baseline count is taken after the screen has
        // settled.
        SeasonActivityTest.rows(season, R.id.episode_list);
        // server must be set before streams() runs, since streams reads from it.
        server = TestSupport.server();
        before = streams().size();
        return new SharedPreferenceHelper(season);
    }

    private SeriesPlayActivity click(int episode) throws Exception {
        TestSupport.row(season.findViewById(R.id.episode_list), episode).performClick();
        // The intent fired by the row click becomes a fully set-up activity, and the controller is
        // kept for later lifecycle calls.
        controller = Robolectric.buildActivity(SeriesPlayActivity.class, TestSupport.nextIntent(season)).setup();
        return controller.get();
    }

    /** The episode streams requested from the stand-in so far. */
    private List<String> streams() {
        return server.requests().stream().filter(r -> r.contains("/series/")).collect(Collectors.toList());
    }

    /** Waits for the n-th stream request and checks it was for this episode id. */
    private void requested(int n, String id) {
        // n counts from the baseline: requested(2, id) waits for two new requests and checks the
        // one at index before + 1; the exact-count check fails on any extra request.
        TestSupport.idleUntil(() -> streams().size() >= before + n);
        assertEquals(before + n, streams().size());
        assertEquals("/portal1/series/demo/demo123/" + id + ".mp4", streams().get(before + n - 1));
    }

    private static DialogFragment overlay(SeriesPlayActivity play) {
        return (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("fragment_alert");
    }

    private static void key(Object target, int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        // The overlay dialog takes the D-pad for its seek bar, so keys go either to it or to the
        // activity; the looper is drained so the effect is visible on return.
        if (target instanceof Dialog) ((Dialog) target).dispatchKeyEvent(down);
        else ((SeriesPlayActivity) target).dispatchKeyEvent(down);
        shadowOf(getMainLooper()).idle();
    }

    /** The title and rows of the track dialog that the overlay's button opens. */
    private static List<String> tracks(Dialog osd, int button) {
        osd.findViewById(button).performClick();
        Dialog tracks = ShadowDialog.getLatestDialog();
        // The dialog is dismissed at once; its decor view still holds the texts that are read
        // next.
        tracks.dismiss();
        List<String> texts = TestSupport.texts(tracks.getWindow().getDecorView());
        return texts.subList(0, texts.size() - 2); // less Cancel and OK
    }

    /** Whether the row of the latest dialog that shows the text is checked. */
    private static boolean checked(View view, String text) {
        // Returns true if any CheckedTextView in the tree with exactly this text is checked; an
        // unchecked match does not stop the search of the siblings.
        if (view instanceof CheckedTextView && ((CheckedTextView) view).getText().toString().equals(text)) {
            return ((CheckedTextView) view).isChecked();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (checked(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aStreamThatFailsShowsTheFallback() throws Exception {
        SharedPreferenceHelper prefs = seasons();
        // The credentials in preferences are replaced before the click, so the stream URL uses
        // them.
        prefs.setSharedPreferenceUsername("old"); // an account that is not active: its streams answer 404
        prefs.setSharedPreferencePassword("old123");
        SeriesPlayActivity play = click(1);
        TestSupport.idleUntil(() -> play.findViewById(R.id.def_lay).getVisibility() == View.VISIBLE);
        // Row 1 is episode 1012, and its first request carries the replaced credentials.
        assertEquals("/portal1/series/old/old123/1012.mp4", streams().get(before));
        assertTrue(TestSupport.texts(play).contains(play.getString(R.string.video_unavailable)));
    }

    /** Opens episode 1 and waits until its stream plays: 42 minutes, the length in its series info. */
    private SeriesPlayActivity play() throws Exception {
        seasons();
        SeriesPlayActivity play = click(0);
        requested(1, "1011");
        // 42 minutes is 2,520,000 ms; a position above zero shows that playback began.
        TestSupport.idleUntil(() -> play.player.getDuration() == 42 * 60_000L && play.player.getCurrentPosition() > 0);
        assertEquals(play.getString(R.string.error_unsupported_audio), ShadowToast.getTextOfLatestToast()); // A-law
        return play;
    }

    @Test
    public void aPositionLeftPastFiveMinutesIsOfferedWhenThatEpisodeOpensAgainNotOnTheNext() throws Exception {
        SeriesPlayActivity play = play();
        Dialog osd = overlay(play).getDialog();
        // Pausing first holds the position still, so the seeks land on exact steps.
        osd.findViewById(R.id.image_play).performClick();
        assertFalse(play.player.getPlayWhenReady());
        for (int i = 0; i < 10; i++) key(osd, KeyEvent.KEYCODE_DPAD_RIGHT); // the seek bar, 5 % a press
        // Ten presses of 5 % of 42 minutes make 10 × 2.1 = 21 minutes, 1,260,000 ms, shown as
        // 21:00.
        assertEquals(21 * 60_000L, play.player.getCurrentPosition());
        assertTrue(TestSupport.texts(osd.getWindow().getDecorView()).contains("21:00"));
        assertEquals(Arrays.asList("Audio Track", "Auto", "Mono, 0.06 Mbps"), tracks(osd, R.id.image_audio));
        assertEquals(Arrays.asList("Subtitle Track", "Auto"), tracks(osd, R.id.image_sub));
        assertTrue(checked(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Auto")); // the subtitle renderer is on

        osd.findViewById(R.id.image_next).performClick();
        // Moving on to 1012 brings no resume offer, since the saved position belongs to 1011.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PositionDlg);
        requested(2, "1012");
        // Media previous returns to 1011, which offers 21:00; OK seeks there, and a third stream
        // request for 1011 follows.
        key(play, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PositionDlg);
        assertTrue(TestSupport.texts(offer.getWindow().getDecorView()).contains("21:00"));
        offer.findViewById(R.id.btn_ok).performClick();
        assertEquals(21 * 60_000L, play.player.getCurrentPosition());
        requested(3, "1011");
    }

    @Test
    public void theOverlayFollowsPlaybackAfterASeekAndAfterTheScreenPauses() throws Exception {
        SeriesPlayActivity play = play();
        TextView time = overlay(play).getDialog().findViewById(R.id.txt_start_time);
        key(overlay(play).getDialog(), KeyEvent.KEYCODE_DPAD_RIGHT); // the seek bar, 5 %
        // One 5 % step of 42:00 is 126 s, shown as 2:06.
        assertEquals("2:06", time.getText().toString());
        // The label must keep advancing after the seek, and again after a pause and resume of the
        // screen.
        TestSupport.idleUntil(() -> !time.getText().toString().equals("2:06"));
        controller.pause().resume();
        String paused = time.getText().toString();
        TestSupport.idleUntil(() -> !time.getText().toString().equals(paused));
    }

    @Test
    public void homeReleasesThePlayerAndComingBackPlaysAgainAsARecreatedScreenDoes() throws Exception {
        SeriesPlayActivity play = play();
        // Leaving, pausing and stopping set the player field to null; restart and resume create a
        // new player and request 1011 again.
        controller.userLeaving().pause().stop();
        assertNull(play.player);
        controller.restart().resume();
        requested(2, "1011");
        assertNotNull(play.player);

        controller.recreate(); // after a configuration change, or the process was ended
        requested(3, "1011");
        assertNull(play.player); // the old screen's player, released at its stop
        assertNotNull(controller.get().player);
    }

    @Test
    public void theEndOfAnEpisodeMovesToTheNext() throws Exception {
        SeriesPlayActivity play = play();
        // Twenty 5 % steps reach the end, which opens 1012 without a resume offer.
        for (int i = 0; i < 20; i++) key(overlay(play).getDialog(), KeyEvent.KEYCODE_DPAD_RIGHT);
        requested(2, "1012");
        assertFalse(ShadowDialog.getLatestDialog() instanceof PositionDlg);
    }

    @Test
    public void theOverlayHidesAfterTheOsdTimeAndItsButtonsAndTheMediaKeysChangeEpisode() throws Exception {
        seasons().setSharedPreferenceOsdPosition(0); // 5 seconds
        SeriesPlayActivity play = click(0);
        assertTrue(TestSupport.texts(overlay(play).getDialog().getWindow().getDecorView()).contains("The Funeral"));
        // The overlay is still there after 4.9 s and gone 0.2 s later, bracketing the 5-second
        // limit.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNotNull(overlay(play));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(overlay(play));

        // D-pad down shows the overlay again, and its next button opens 1012.
        key(play, KeyEvent.KEYCODE_DPAD_DOWN);
        overlay(play).getDialog().findViewById(R.id.image_next).performClick();
        requested(2, "1012");
        key(play, KeyEvent.KEYCODE_DPAD_DOWN); // the dismissed panel is still registered when the episode opens
        assertTrue(TestSupport.texts(overlay(play).getDialog().getWindow().getDecorView()).contains("Motel Nights"));
        overlay(play).getDialog().findViewById(R.id.image_previous).performClick();
        requested(3, "1011");
        // Media keys step through season 1's three episodes.
        key(play, KeyEvent.KEYCODE_MEDIA_NEXT);
        requested(4, "1012");
        key(play, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        requested(5, "1011");
        key(play, KeyEvent.KEYCODE_MEDIA_PREVIOUS); // wraps to the last
        requested(6, "1013");

        key(play, KeyEvent.KEYCODE_BACK);
        // Back shows the exit dialog fragment; its OK finishes the screen.
        DialogFragment exit = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("fragment_exit");
        exit.getDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(play.isFinishing());
    }
}
