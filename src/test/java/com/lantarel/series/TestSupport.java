package com.lantarel.series;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.activity.HomeActivity;
import com.lantarel.series.activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TvProviderStandIn;

/** Plays the host for the tests: the stand-in servers, the TV provider, and each activity an activity asks for. */
public final class TestSupport {
    private static StandInServer server;

    private TestSupport() {}

    /** The stand-in servers on 127.0.0.1, started once; the master client is pointed at them. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("masterclient.url", server.base() + "/master");
        return server;
    }

    /** Moves the paused clock and lets the network threads answer until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and starts it, as Android would. */
    public static Intent nextIntent(Activity activity) {
        Intent[] next = {null};
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T next(Activity activity) throws ClassNotFoundException {
        return start(nextIntent(activity));
    }

    /** Installs the content providers that the device would have: Picasso's from the manifest, and the TV provider. */
    public static void host() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv");
    }

    /** The start: the launcher fetches the configuration and opens the portal list (nothing remembered). */
    public static <T extends Activity> T launch() throws Exception {
        server();
        host();
        return next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The texts that the view and its children show, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Types the credentials into the login dialog that is showing and presses OK. */
    public static void submitLogin(String user, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edit_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.edit_pass)).setText(password);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** From the start to the series screen: logs in to the first portal and loads its playlist. */
    public static <T extends Activity> T home(String user, String password) throws Exception {
        Activity dns = launch();
        GridView grid = dns.findViewById(R.id.gridView);
        shadowOf(grid).performItemClick(0);
        submitLogin(user, password);
        return next(next(dns));
    }

    /** The list's row at position: scrolls to it as the D-pad would and waits until it is laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = {null};
        idleUntil(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    /** Taps the setting icon of the series screen and chooses the row of the options menu. */
    public static void option(HomeActivity home, int row) {
        home.findViewById(R.id.image_setting).performClick();
        Fragment[] menu = {null};
        idleUntil(() -> (menu[0] = home.getSupportFragmentManager().findFragmentByTag("fragment_option")) != null
                && menu[0].getView() != null);
        row(menu[0].getView().findViewById(R.id.option_list), row).performClick();
    }
}
