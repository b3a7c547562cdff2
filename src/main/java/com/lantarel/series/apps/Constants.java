package com.lantarel.series.apps;

import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.CategoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * The two pseudo-categories put in front of the server's: every series, and the favourites.
     */
    public static final String all_id = "all", ALL = "ALL", fav_id = "fav", Favorites = "Favorites";
    /**
     * Page size of EndlessRecyclerOnScrollListener.
     */
    public static final int LOAD_MORE = 10;
    /**
     * The server's wall clock minus the device's, in milliseconds.
     */
    public static long SERVER_TIME_OFFSET = 0;

    /**
     * timestamp_now is the server's time in seconds since the epoch, time_now its wall clock
     * ("yyyy-MM-dd HH:mm:ss"), read here in the device's time zone.
     */
    public static void setServerTimeOffset(long timestamp_now, String time_now) throws ParseException {
        SERVER_TIME_OFFSET = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time_now).getTime() - timestamp_now * 1000L;
    }

    /**
     * Sets FatCatTVApp.series_categories_filter to the stored series categories less the hidden ones.
     */
    public static void getSeriesFilter(List<String> hidden_ids) {
        List<CategoryModel> filter = new ArrayList<>();
        for (CategoryModel category : new SharedPreferenceHelper(FatCatTVApp.instance).getSharedPreferenceSeriesCategory()) {
            if (!hidden_ids.contains(category.getId())) {
                filter.add(category);
            }
        }
        FatCatTVApp.series_categories_filter = filter;
    }
}
