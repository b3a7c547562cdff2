package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user_info of an authentication, stored as the session together with the portal's host.
 */
public class User {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("status")
    private String status;
    @SerializedName("exp_date")
    private String exp_date;
    @SerializedName("host_url")
    private String host_url;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Expiry in seconds since the epoch, or null when the account does not expire.
     */
    public String getExp_date() {
        return exp_date;
    }

    public String getHost_url() {
        return host_url;
    }

    public void setHost_url(String host_url) {
        this.host_url = host_url;
    }

    /**
     * Tells accounts apart: the same username on another portal is another account.
     */
    public String getUserId() {
        return host_url + username;
    }
}
