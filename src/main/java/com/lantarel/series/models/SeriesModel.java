/*
 * A series row of the portal's get_series list, filled by Gson from the JSON and stored as a Realm
 * object. series_id is the primary key, so it tells rows apart, and is_favorite is the only field
 * this class lets callers change.
 */
package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A series of get_series, kept in Realm. The field names are the query names used by
 * GetRealmModels; is_favorite is local only.
 */
public class SeriesModel extends RealmObject {
    @PrimaryKey
    @SerializedName("series_id")
    private String series_id;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;
    @SerializedName("plot")
    private String plot;
    @SerializedName("cast")
    private String cast;
    @SerializedName("director")
    private String director;
    @SerializedName("rating")
    private String rating;
    @SerializedName("category_id")
    private String category_id;
    private boolean is_favorite;

    public String getSeries_id() {
        return series_id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the cover URL; SampleTvProvider uses it as a program's poster art.
     */
    public String getStream_icon() {
        return cover;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getRating() {
        return rating;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    /**
     * On a Realm-managed object, Realm accepts this change only inside a write transaction.
     */
    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
