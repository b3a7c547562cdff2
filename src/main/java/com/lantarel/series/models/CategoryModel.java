package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A series category of the portal (category_id, category_name), with the local flags the app keeps
 * on it: shown in the browse list, and the id of the TV home channel published for it.
 */
public class CategoryModel implements Serializable {
    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;
    private boolean is_show;
    private long setChannelPublishedId;

    public CategoryModel() {
    }

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public long getSetChannelPublishedId() {
        return setChannelPublishedId;
    }

    public void setSetChannelPublishedId(long setChannelPublishedId) {
        this.setChannelPublishedId = setChannelPublishedId;
    }
}
