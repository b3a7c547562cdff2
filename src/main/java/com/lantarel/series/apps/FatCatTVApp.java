/*
 * Keeps the running Application in a static field set in onCreate, alongside shared static state:
 * a first-launch flag and the filtered series category list.
 */
package com.lantarel.series.apps;

import android.app.Application;

import com.lantarel.series.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class FatCatTVApp extends Application {
    public static FatCatTVApp instance;
    public static boolean is_first_launch = false;
    /**
     * The series categories the browse list shows, set by Constants.getSeriesFilter.
     */
    public static List<CategoryModel> series_categories_filter = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
