package com.lantarel.series.models;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;
import com.lantarel.series.helper.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void theSeriesScreenShowsTheConfiguredBackgroundAndLogo() throws Exception {
        Activity home = TestSupport.home("demo", "demo123");
        Configuration configuration = new SharedPreferenceHelper(home).getConfiguration();
        configuration.setupBackgroundActivity(home);
        configuration.setUpIconActivity(home);
        TestSupport.idleUntil(() -> home.findViewById(R.id.fullContainer).getBackground() instanceof BitmapDrawable
                && home.findViewById(R.id.image_logo).getBackground() instanceof BitmapDrawable);
        assertTrue(TestSupport.server().requests().contains("/images/background.png"));
    }
}
