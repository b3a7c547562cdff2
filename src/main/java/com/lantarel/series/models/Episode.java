package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One episode of get_series_info: its stream id and container extension make the stream address,
 * and info holds what the screens show.
 */
public class Episode implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("episode_num")
    private String episode_num;
    @SerializedName("title")
    private String title;
    @SerializedName("container_extension")
    private String container_extension;
    @SerializedName("info")
    private EpisodeInfo info;

    public String getId() {
        return id;
    }

    public String getEpisode_num() {
        return episode_num;
    }

    public String getTitle() {
        return title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public EpisodeInfo getInfo() {
        return info;
    }

    /**
     * The episode's info object: image, plot, release date and rating.
     */
    public static class EpisodeInfo implements Serializable {
        @SerializedName("movie_image")
        private String movie_image;
        @SerializedName("plot")
        private String plot;
        @SerializedName("releasedate")
        private String releasedate;
        @SerializedName("rating")
        private String rating;

        public String getMovie_image() {
            return movie_image;
        }

        public String getPlot() {
            return plot;
        }

        public String getReleasedate() {
            return releasedate;
        }

        public String getRating() {
            return rating;
        }
    }
}
