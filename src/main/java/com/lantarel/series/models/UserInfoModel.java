/*
 * Credentials of one portal slot, read and written through plain getters and setters. username and
 * password start as empty strings, so a new slot reads as blank, while expired_date and url stay
 * null until set.
 */
package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

/**
 * The saved credentials of one portal slot; a new slot is blank.
 */
public class UserInfoModel {
    /**
     * This default survives Gson parsing when the key is absent, because Gson calls the class's
     * implicit no-arg constructor.
     */
    @SerializedName("username")
    private String username = "";
    @SerializedName("password")
    private String password = "";
    @SerializedName("expired_date")
    private String expired_date;
    @SerializedName("url")
    private String url;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
