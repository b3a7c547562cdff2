package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

/**
 * A saved resume point: the episode's name, the position in milliseconds and its percentage.
 */
public class PositionModel {
    @SerializedName("name")
    private String name;
    @SerializedName("time")
    private long time;
    @SerializedName("pro")
    private int pro;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
