/*
 * Read-only model of one external app entry that Gson fills from JSON. Its values come out only
 * through the getters and toString.
 */
package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExternalAppModel implements Serializable {
    public String getName() {
        return name;
    }

    /**
     * Primitive boolean, so an entry without is_active reads as false.
     */
    public boolean isIs_active() {
        return is_active;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getUrl() {
        return url;
    }

    @SerializedName("name")
    private String name;

    @SerializedName("is_active")
    private boolean is_active;

    @SerializedName("package")
    private String package_name;

    @SerializedName("url")
    private String url;

    @Override
    public String toString() {
        return "ExternalAppModel{" +
                "name='" + name + '\'' +
                ", is_active=" + is_active +
                ", package_name='" + package_name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
