/*
 * Covers the start screen's fetch of a configuration from the master client URL. Tests point that
 * URL at the test server through the masterclient.url system property, which is process-wide, so a
 * test that changes it does so before building MainActivity. A served configuration is stored and
 * leads on to DnsActivity. A higher version in it shows UpdateDlg first. A failed fetch goes on
 * with a stored configuration if there is one, and otherwise stops with a status text.
 */
package com.lantarel.series.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.dialog.UpdateDlg;
import com.lantarel.series.helper.SharedPreferenceHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theStartStoresTheServedConfigurationAndOpensThePortalList() throws Exception {
        DnsActivity dns = TestSupport.launch();
        assertFalse(dns.getIntent().getBooleanExtra("is_home", true));
        // The stored host is the first portal's URL, and the fetch carries the app id as a query
        // parameter.
        assertEquals(TestSupport.server().base() + "/portal1", new SharedPreferenceHelper(dns).getConfiguration().getHost());
        assertTrue(TestSupport.server().requests().contains("/master/configuration?app_id=com.lantarel.series"));
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws Exception {
        // a copy of the data with a higher version
        Path data = Paths.get("stubs/data"), dir = Files.createTempDirectory("newer");
        // Files.walk returns each directory before its contents, so a directory exists before its
        // files are copied into it.
        for (Path p : (Iterable<Path>) Files.walk(data)::iterator) {
            Files.copy(p, dir.resolve(data.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path config = dir.resolve("configuration.json");
        // A plain text replacement raises only the version; it relies on the file spelling the
        // field exactly as "version": 1.0.
        Files.writeString(config, Files.readString(config).replace("\"version\": 1.0", "\"version\": 2.0"));
        // Port 0 lets the system pick a free port; base() gives the resulting address.
        StandInServer newer = StandInServer.start(0, dir.toString());
        System.setProperty("masterclient.url", newer.base() + "/master");

        // skip goes on to the portal list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog appears asynchronously, and nothing starts until a button is pressed.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg);
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_update_skip_btn).performClick();
        assertEquals(DnsActivity.class.getName(), TestSupport.nextIntent(main).getComponent().getClassName());

        // update now hands the apk to the system and closes
        Dialog first = ShadowDialog.getLatestDialog();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_update_now_btn).performClick();
        Intent view = TestSupport.nextIntent(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at app.apk on the newer server, and the screen finishes.
        assertEquals(newer.base() + "/files/app.apk", view.getDataString());
        assertTrue(main.isFinishing());
        newer.stop();
    }

    @Test
    public void aFailedFetchUsesTheStoredConfigurationOrGoesNoFurther() throws Exception {
        // The configuration URL now points at a path the test expects to fail, with no
        // configuration stored.
        TestSupport.host();
        System.setProperty("masterclient.url", TestSupport.server().base() + "/missing");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.txt_status);
        // Without a stored configuration the status reads no_configuration and no activity starts.
        TestSupport.idleUntil(() -> status.getText().toString().equals(main.getString(R.string.no_configuration)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // launch leaves a stored configuration, so the same failed fetch now goes on to
        // DnsActivity.
        TestSupport.launch();
        System.setProperty("masterclient.url", TestSupport.server().base() + "/missing");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DnsActivity.class.getName(), TestSupport.nextIntent(again).getComponent().getClassName());
    }
}
