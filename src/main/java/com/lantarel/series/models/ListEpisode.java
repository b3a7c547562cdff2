package com.lantarel.series.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The episodes object of get_series_info: the episodes keyed by season number, in the server's
 * order.
 */
public class ListEpisode extends LinkedHashMap<String, List<Episode>> {

    /**
     * The given seasons that have episodes; when the server lists no seasons, one season per key.
     */
    public List<Season> getListSerieDisp(List<Season> seasons) {
        List<Season> result = new ArrayList<>();
        if (seasons == null || seasons.isEmpty()) {
            for (String key : keySet()) {
                result.add(new Season(key, "Season " + key));
            }
        } else {
            for (Season season : seasons) {
                List<Episode> episodes = get(season.getSeason_number());
                if (episodes != null && !episodes.isEmpty()) {
                    result.add(season);
                }
            }
        }
        return result;
    }

    public List<Episode> getEpisodesBySaison(String season_number) {
        return get(season_number);
    }
}
