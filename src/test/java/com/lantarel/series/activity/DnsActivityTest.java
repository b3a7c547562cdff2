/*
 * Exercises the portal-picker screen under Robolectric. Each test launches it through TestSupport,
 * clicks a grid tile and drives the login dialog with TestSupport.submitLogin. It then checks the
 * toasts, the dialogs, the next started intent and what SharedPreferenceHelper has stored. A good
 * login saves the host URL, the user, the slot position and a UserInfoModel for that tile. A list
 * reopened with the is_home extra shows that slot's expiry and a Connected mark. Preferences
 * outlive each activity within a test, so later launches see what earlier steps saved.
 */
package com.lantarel.series.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.UserInfoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DnsActivityTest {

    /**
     * Looked up on each call, so every DnsActivity instance in a test reads its own grid.
     */
    private static GridView grid(DnsActivity dns) {
        return dns.findViewById(R.id.gridView);
    }

    /**
     * Casts the view to TextView; an id that is missing or not a TextView makes the call throw
     * instead of returning a value.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void blankPortalOpensTheDialogAndEmptyFieldsWarn() throws Exception {
        DnsActivity dns = TestSupport.launch();
        assertEquals(List.of("Portal One", "Portal Two", "Portal Three"), TestSupport.texts(grid(dns)));
        // Position 2 is the third tile, Portal Three, which has no saved credentials, so the click
        // opens the login dialog.
        shadowOf(grid(dns)).performItemClick(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Portal Three", text(dialog, R.id.txt_dns));
        // The empty user name is rejected with enter_user before the password is checked, and the
        // empty password with enter_pass; the dialog stays open after both refused submits.
        TestSupport.submitLogin("", "free123");
        assertEquals(dns.getString(R.string.enter_user), ShadowToast.getTextOfLatestToast());
        TestSupport.submitLogin("free", "");
        assertEquals(dns.getString(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and no activity is started.
        assertNull(shadowOf(dns).getNextStartedActivity());
    }

    @Test
    public void goodLoginStoresTheSessionAndTheSlotAndOpensConnecting() throws Exception {
        DnsActivity dns = TestSupport.launch();
        // The expected host is the server base plus the second portal's path, matching tile
        // position 1.
        String portal2 = TestSupport.server().base() + "/portal2";
        shadowOf(grid(dns)).performItemClick(1);
        TestSupport.submitLogin("demo", "demo123");
        Intent intent = TestSupport.nextIntent(dns);
        assertEquals(Connecting.class.getName(), intent.getComponent().getClassName());
        // The extra is read with a default of true, so the assertion holds only if from_main was
        // put as false.
        assertFalse(intent.getBooleanExtra("from_main", true));

        SharedPreferenceHelper prefs = new SharedPreferenceHelper(dns);
        assertEquals(portal2, prefs.getSharedPreferenceHostUrl());
        // The user id is the host URL with the user name appended, e.g. base + "/portal2" + "demo"
        // gives ".../portal2demo".
        assertEquals(portal2 + "demo", prefs.getSharedPreferenceUser().getUserId());
        assertEquals(1, prefs.getSharedPreferenceLastPlaylistPosition());
        UserInfoModel slot = prefs.getSharedPreferenceUserInfoModels().get(1);
        // Seconds are multiplied by 1000 into a Date and formatted yyyy-MM-dd in the default time
        // zone, the same way on both sides of the comparison.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1893456000L * 1000));
        assertEquals(List.of("demo", "demo123", expiry, portal2),
                List.of(slot.getUsername(), slot.getPassword(), slot.getExpired_date(), slot.getUrl()));

        // The list opened again (change playlist) shows the slot's expiry date and the connected mark;
        // a long press edits the saved credentials.
        DnsActivity again = TestSupport.start(new Intent(dns, DnsActivity.class).putExtra("is_home", true));
        // The saved slot adds its expiry and Connected after its name, so three tiles yield five
        // texts.
        assertEquals(List.of("Portal One", "Portal Two", expiry, "Connected", "Portal Three"), TestSupport.texts(grid(again)));
        // The listener is called directly with a null view; position 1 is the saved slot, and the
        // edit dialog opens filled from it.
        grid(again).getOnItemLongClickListener().onItemLongClick(grid(again), null, 1, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Portal Two", "demo", "demo123"),
                List.of(text(edit, R.id.txt_dns), text(edit, R.id.edit_user), text(edit, R.id.edit_pass)));
    }

    @Test
    public void inactiveOrWrongLoginReopensTheDialog() throws Exception {
        DnsActivity dns = TestSupport.launch();
        shadowOf(grid(dns)).performItemClick(0);
        // Two failing logins share one loop: an inactive account and a wrong password.
        for (String[] login : new String[][] {{"old", "old123"}, {"demo", "wrong"}}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TestSupport.submitLogin(login[0], login[1]);
            assertFalse(dialog.isShowing());
            // A failed login closes the current dialog and later shows a new instance, so the wait
            // compares identities.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(dns.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(dns).getNextStartedActivity());
        // Neither failure leaves a stored user.
        assertNull(new SharedPreferenceHelper(dns).getSharedPreferenceUser());
    }

    @Test
    public void extraSlotsAreTrimmedToOnePerPortal() throws Exception {
        DnsActivity dns = TestSupport.launch();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(dns);
        List<UserInfoModel> slots = new ArrayList<>();
        // Four empty slots are saved for three portals, so the trim on the next login can be seen.
        for (int i = 0; i < 4; i++) {
            slots.add(new UserInfoModel());
        }
        // Only the third slot gets credentials, which lets that tile log in without the dialog.
        slots.get(2).setUsername("free");
        slots.get(2).setPassword("free123");
        prefs.setSharedPreferenceUserInfoModel(slots);

        // The third portal's saved credentials log in at once, without the dialog.
        DnsActivity again = TestSupport.start(new Intent(dns, DnsActivity.class));
        shadowOf(grid(again)).performItemClick(2);
        assertEquals(Connecting.class.getName(), TestSupport.nextIntent(again).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // The request path shows the saved credentials sent to the third portal's player_api.php.
        assertTrue(TestSupport.server().requests().contains("/portal3/player_api.php?username=free&password=free123"));
        // After the login there are three slots, one per portal, and the logged-in slot's expiry
        // reads Unlimited.
        assertEquals(3, prefs.getSharedPreferenceUserInfoModels().size());
        assertEquals("Unlimited", prefs.getSharedPreferenceUserInfoModels().get(2).getExpired_date());
    }

    @Test
    public void backAsksToQuitOrGoesHome() throws Exception {
        DnsActivity dns = TestSupport.launch();
        // Idling the main looper lets the fragment transaction run before the exit dialog fragment
        // is looked up by its tag.
        dns.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) dns.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        Dialog dialog = exit.getDialog();
        assertTrue(dialog.isShowing());
        // Cancel dismisses and removes the fragment; the activity keeps running.
        exit.getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(dns.getSupportFragmentManager().findFragmentByTag("fragment_alert"));
        assertFalse(dns.isFinishing());

        // With is_home true, back starts HomeActivity instead of asking to quit.
        DnsActivity fromHome = TestSupport.start(new Intent(dns, DnsActivity.class).putExtra("is_home", true));
        fromHome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), TestSupport.nextIntent(fromHome).getComponent().getClassName());
    }
}
