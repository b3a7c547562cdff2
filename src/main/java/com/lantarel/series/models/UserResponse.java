package com.lantarel.series.models;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of player_api.php to an authentication: the account and the server's clock.
 */
public class UserResponse {
    @SerializedName("user_info")
    private User user_info;
    @SerializedName("server_info")
    private ServerModel serverModel;

    public User getUser_info() {
        return user_info;
    }

    public ServerModel getServerModel() {
        return serverModel;
    }

    /**
     * The server's time: seconds since the epoch, and its wall clock as "yyyy-MM-dd HH:mm:ss".
     */
    public static class ServerModel {
        @SerializedName("timestamp_now")
        private long timestamp_now;
        @SerializedName("time_now")
        private String time_now;

        public long getTimestamp_now() {
            return timestamp_now;
        }

        public String getTime_now() {
            return time_now;
        }
    }
}
