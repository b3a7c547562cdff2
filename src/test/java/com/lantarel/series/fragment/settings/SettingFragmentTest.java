/*
 * Tests of the settings screen reached from the series screen's options. openSettings keeps the
 * activity, its SettingFragment and a SharedPreferenceHelper over the same activity, so each test
 * can drive a page and then check both its check marks and the stored preference. open clicks a
 * side menu row and waits for the page at the same index of settings.fragmentList; checks reads
 * which rows of a page's list show their check mark; enterPin answers one step of the parental PIN
 * dialog.
 */
package com.lantarel.series.fragment.settings;

import static com.lantarel.series.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.activity.HomeActivity;
import com.lantarel.series.dialogfragment.LockDlgFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Set anew by openSettings before each test, as JUnit creates a new instance for every test
     * method.
     */
    HomeActivity home;
    SettingFragment settings;
    SharedPreferenceHelper prefs;

    /** Logs in, taps the setting icon of the series screen and chooses the first option (settings). */
    @Before
    public void openSettings() throws Exception {
        home = TestSupport.home("demo", "demo123");
        prefs = new SharedPreferenceHelper(home);
        TestSupport.option(home, 0);
        // Waits on index 1 before the cast below, since the settings fragment may not be resumed
        // yet right after the option is chosen.
        TestSupport.idleUntil(() -> home.fragmentList.get(1).isResumed());
        settings = (SettingFragment) home.fragmentList.get(1);
    }

    /** Clicks side menu row position and waits for its page. */
    private Fragment open(int position) {
        row(settings.getView().findViewById(R.id.setting_list), position).performClick();
        Fragment page = settings.fragmentList.get(position);
        // Both the resumed state and a view are waited for, because callers look up views in the
        // page straight after.
        TestSupport.idleUntil(() -> page.isResumed() && page.getView() != null);
        return page;
    }

    private List<Boolean> checks(Fragment page, int list) {
        RecyclerView recycler = page.getView().findViewById(list);
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // True only where the check mark is VISIBLE; INVISIBLE and GONE both read as false.
            checks.add(row(recycler, i).findViewById(R.id.image_check).getVisibility() == View.VISIBLE);
        }
        return checks;
    }

    @Test
    public void eachMenuRowOpensItsPage() {
        assertTrue(settings.fragmentList.get(0).isResumed()); // language shows on open
        // Runs from the last index down so that every click switches away from another page, and
        // index 0 ends the loop by returning to the language page shown at the start.
        for (int i = settings.fragmentList.size() - 1; i >= 0; i--) {
            Fragment page = open(i);
            assertEquals(page, settings.getChildFragmentManager().findFragmentById(R.id.frame_layout));
        }
        // moving the focus through the menu shows the page too
        row(settings.getView().findViewById(R.id.setting_list), 5).requestFocus();
        TestSupport.idleUntil(() -> settings.fragmentList.get(5).isResumed());
    }

    @Test
    public void singleChoicePagesStoreTheChosenRowAndCheckIt() {
        Fragment language = open(0);
        row(language.getView().findViewById(R.id.language_list), 3).performClick();
        assertEquals(3, prefs.getSharedPreferenceLanguagePosition());
        Fragment external = open(2);
        row(external.getView().findViewById(R.id.external_player_list), 1).performClick();
        assertEquals(1, prefs.getSharedPreferenceExternalPosition());
        Fragment osd = open(5);
        assertEquals(Arrays.asList(false, true, false, false, false), checks(osd, R.id.osd_list)); // 10 s at first
        row(osd.getView().findViewById(R.id.osd_list), 4).performClick();
        assertEquals(4, prefs.getSharedPreferenceOsdPosition());
        // The choice is stored by the time the click returns, but the moved check mark is waited
        // for, as the list may redraw later.
        TestSupport.idleUntil(() -> checks(osd, R.id.osd_list).equals(Arrays.asList(false, false, false, false, true)));
        // reopened pages check the stored rows
        assertEquals(Arrays.asList(false, true, false), checks(open(2), R.id.external_player_list));
        assertTrue(checks(open(0), R.id.language_list).get(3));
    }

    /**
     * Waits until the dialog tagged fragment_alert shows expectedQuestion, so a PIN never goes
     * into the prompt of the previous step, then types the PIN; no button is pressed, so typing
     * alone must make the dialog act, as the toasts asserted straight after show.
     */
    private LockDlgFragment enterPin(Fragment page, String expectedQuestion, String pin) {
        FragmentManager fm = page.getChildFragmentManager();
        TestSupport.idleUntil(() -> fm.findFragmentByTag("fragment_alert") != null
                && fm.findFragmentByTag("fragment_alert").getView() != null
                && ((TextView) fm.findFragmentByTag("fragment_alert").getView().findViewById(R.id.txt_parent_password)).getText().toString().equals(expectedQuestion));
        LockDlgFragment dialog = (LockDlgFragment) fm.findFragmentByTag("fragment_alert");
        ((EditText) dialog.getView().findViewById(R.id.et_pass)).setText(pin);
        return dialog;
    }

    @Test
    public void parentalPinChangesAfterTheCurrentPinAndAMatchingConfirmation() {
        Fragment page = open(1);
        page.getView().findViewById(R.id.btn_lock).performClick();
        // Trace: 1234 is not the current PIN, so a pin_incorrect toast follows and the next call
        // waits on the same question; 0000 passes, 4321 is taken as the new PIN, and the
        // mismatching confirmation 4322 is refused while the stored PIN stays 0000.
        enterPin(page, home.getString(R.string.enter_parental_password), "1234");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        enterPin(page, home.getString(R.string.enter_parental_password), "0000");
        enterPin(page, home.getString(R.string.enter_new_password), "4321");
        enterPin(page, home.getString(R.string.confirm_password), "4322");
        assertEquals(home.getString(R.string.pin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("0000", prefs.getSharedPreferencePinCode());
        // The confirmation is asked again after the mismatch; the matching 4321 is stored, and the
        // dialog is then removed.
        LockDlgFragment last = enterPin(page, home.getString(R.string.confirm_password), "4321");
        assertEquals(home.getString(R.string.pin_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", prefs.getSharedPreferencePinCode());
        TestSupport.idleUntil(() -> !last.isAdded());
    }

    @Test
    public void aHiddenCategoryLeavesTheBrowseList() {
        Fragment page = open(3);
        // All three categories start checked; clicking Comedy unchecks only that row.
        assertEquals(Arrays.asList(true, true, true), checks(page, R.id.category_list));
        row(page.getView().findViewById(R.id.category_list), 1).performClick(); // Comedy
        TestSupport.idleUntil(() -> checks(page, R.id.category_list).equals(Arrays.asList(true, false, true)));
        // back to the series screen
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idleUntil(() -> home.fragmentList.get(0).isResumed());
        RecyclerView categories = home.findViewById(R.id.category_list);
        assertEquals(4, categories.getAdapter().getItemCount());
        String texts = TestSupport.texts(home).toString();
        // The whole screen text is the assertion message, so a failure shows what was listed.
        assertTrue(texts, texts.contains("Drama"));
        assertFalse(texts, texts.contains("Comedy"));
    }

    @Test
    public void deleteCacheEmptiesTheCacheDirectory() throws Exception {
        File dir = new File(home.getCacheDir(), "images");
        // One file sits inside a subdirectory and one at the top level, so the deletion of nested
        // content is covered too.
        dir.mkdirs();
        new File(dir, "a.jpg").createNewFile();
        new File(home.getCacheDir(), "b.json").createNewFile();
        open(6).getView().findViewById(R.id.btn_delete_cache).performClick();
        // Zero entries means the images directory itself is gone, not just emptied.
        assertEquals(0, home.getCacheDir().listFiles().length);
        assertEquals(home.getString(R.string.cache_deleted), ShadowToast.getTextOfLatestToast());
    }
}
