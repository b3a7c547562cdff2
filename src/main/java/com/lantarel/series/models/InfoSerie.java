/*
 * Holds the seasons and episodes of a series as one Serializable object. Both start as empty
 * containers, so the getters on a new instance return non-null values until a setter replaces
 * them.
 */
package com.lantarel.series.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoSerie implements Serializable {

    List<Season> seasons = new ArrayList<>();
    @Override
    public String toString() {
        return "InfoSerie{" +
                "seasons=" + seasons +
                "episodes=" + episodes +
                '}';
    }


    public List<Season> getSeasons() {
        return seasons;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }
    ListEpisode episodes = new ListEpisode();

    public void setEpisodes(ListEpisode episodes) {
        this.episodes = episodes;
    }

    public ListEpisode getEpisodes() {
        return episodes;
    }

}
