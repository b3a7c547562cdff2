package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A portal of the configuration's host_urls: its name and address.
 */
public class UserModel implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
