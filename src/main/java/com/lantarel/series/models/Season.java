package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A season listed by get_series_info; season_number is the key of its episodes in ListEpisode.
 */
public class Season implements Serializable {
    @SerializedName("season_number")
    private String season_number;
    @SerializedName("name")
    private String name;

    public Season() {
    }

    public Season(String season_number, String name) {
        this.season_number = season_number;
        this.name = name;
    }

    public String getSeason_number() {
        return season_number;
    }

    public String getName() {
        return name;
    }
}
