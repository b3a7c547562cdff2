/*
 * Checks on a TV-sized landscape screen that the series screen shows a bitmap background and the
 * configured logo, and that the server was asked for the background image.
 */
package com.lantarel.series.models;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lantarel.series.R;
import com.lantarel.series.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land") // a TV screen: on a phone's width the logo gets no room
public class ConfigurationTest {

    @Test
    public void theSeriesScreenShowsTheConfiguredBackgroundAndLogo() throws Exception {
        Activity home = TestSupport.home("demo", "demo123");
        ImageView logo = home.findViewById(R.id.image_logo);
        // The images arrive after the screen is up, so the test waits; one pixel's color tells
        // which logo file was drawn.
        TestSupport.idleUntil(() -> home.findViewById(R.id.fullContainer).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(10, 10) == 0xffe67814); // logo.png, not logo_mm
        assertTrue(TestSupport.server().requests().contains("/images/background.png"));
    }
}
