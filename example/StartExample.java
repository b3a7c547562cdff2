/*
 * Drives the launcher under Robolectric and prints every screen it reaches. A server is started
 * through StandInServer.start(0), and its base address plus "/master" goes into the
 * masterclient.url property. The Picasso and TV providers are registered, then MainActivity is
 * built. Each activity is idled until it starts another one or the rounds run out. Its visible
 * texts are printed, and the started intent is built and set up as the next activity. The loop
 * ends when an activity starts nothing.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarel.series.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.TvProviderStandIn;

/**
 * Plays the host: starts the stand-in servers, launches the app's start and follows each screen it
 * opens, printing the screen's name and the text it shows. Run with
 * mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Set before MainActivity is built, since its onCreate starts the configuration fetch at
        // once.
        System.setProperty("masterclient.url", server.base() + "/master");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (activity != null) {
            Intent next = null;
            // At most 60 rounds. Each advances the main looper by 50 ms and sleeps 20 ms of real
            // time, so a background thread can post back. The worst case is 3 s of looper time and
            // 1.2 s of real time.
            for (int i = 0; i < 60 && next == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Prints the simple class name, a colon, then the collected texts, for example
            // "MainActivity: [text]".
            System.out.println(activity.getClass().getSimpleName() + ":" + texts(activity.getWindow().getDecorView()));
            // The intent's component gives the class to load. That class is built with the intent
            // itself, so its extras reach the next activity. No started intent makes activity null
            // and ends the loop.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    /**
     * Collects the text of each visible TextView in the tree, depth first, each as " [text]". A
     * view that is not VISIBLE hides its whole subtree, and empty texts are skipped.
     */
    static String texts(View view) {
        String texts = "";
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts += " [" + ((TextView) view).getText() + "]";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return texts;
    }
}
