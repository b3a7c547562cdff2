package com.lantarel.series.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lantarel.series.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Hides the status and navigation bars; they come back only for a moment on a swipe.
     */
    public static void FullScreenCall(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The rows of the options menu, in the order HomeActivity handles them.
     */
    public static List<String> getSettingOption(Context context) {
        return Arrays.asList(context.getString(R.string.option_settings),
                context.getString(R.string.option_change_playlist),
                context.getString(R.string.option_refresh));
    }

    /**
     * 3,725,000 ms gives "1:02:05", 125,000 ms gives "2:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        return (int) (currentDuration * 100.0 / totalDuration);
    }

    /**
     * The position in milliseconds at progress percent of totalDuration.
     */
    public static int progressToTimer(int progress, long totalDuration) {
        return (int) (progress * totalDuration / 100);
    }
}
