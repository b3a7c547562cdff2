/*
 * Wraps one private SharedPreferences file and stores login details, server settings, user choices
 * and cached lists as strings, ints or Gson JSON. Each value has a setter and getter sharing one
 * key; lists and objects are turned into JSON on write and parsed back on read. Each list getter
 * returns an empty list when its key is absent or the JSON fails to parse. Several keys are joined
 * with the stored user id, so setSharedPreferenceUserId should run before those per-user values
 * are used, and changing the id switches to a separate set of values. Scalar getters return a
 * fixed default when the key is absent.
 */
package com.lantarel.series.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantarel.series.apps.FatCatTVApp;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.Configuration;
import com.lantarel.series.models.Episode;
import com.lantarel.series.models.PositionModel;
import com.lantarel.series.models.User;
import com.lantarel.series.models.UserInfoModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceHelper {
    /**
     * Name of the single preferences file. Every key in this class lives in it, so changing the
     * name makes all saved values unreachable.
     */
    private final String PREF_FILE = "FATCATTV";
    private final String PREF_KEY_CONFIGURATION = "configuration";
    Gson gson;
    private SharedPreferences settings;
    /**
     * Key names are stored data: renaming one orphans the values already saved under the old name.
     * SERIES_CATEGORY_POS, ADDED_SERIES_CATEGORIES and INVISIBLE_SERIES_CATEGORIES are joined with
     * the user id in the methods that use them.
     */
    private static final String CUSTOMER = "customer", HOST_URL = "host_url", USER_ID = "user_id",
            USER_NAME = "user_name", PASSWORD = "password",
            MAC_ADDRESS = "mac_address", LOGIN_INFO = "login_info", PLAYER_POSITION = "player_position",
            SERIES_CATEGORY_POS = "series_category_pos", SERIES_CATEGORY = "series_category",
            ADDED_SERIES_CATEGORIES = "added_vod_categories", LANGUAGE_POSITION = "language_position",
            PIN_CODE="pin_code", OSD_POSITION = "osd_position", INVISIBLE_SERIES_CATEGORIES = "invisible_series_category", LAST_PLAYLIST_POSITION="last_playlist_position", EPISODE_MODELS = "episode_models";

    private final String USER_INFO_MODEL = "user_info_models";

    /**
     * Each instance opens the same named file in private mode, so separate helpers created in
     * different fragments read and write the same values.
     */
    public SharedPreferenceHelper(Context context) {
        gson = new Gson();
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The key is the constant followed by the user id; for example, id 42 reads
     * added_vod_categories42, so each user id has its own list.
     */
    public List<String> getSharedPreferenceAddedCategory() {
        try {
            String categoryString = settings.getString(ADDED_SERIES_CATEGORIES+getSharedPreferenceUserId(), "");
            if (categoryString == null || categoryString.isEmpty()) {
                return new ArrayList<>();
            } else {
                // If the stored text is the JSON literal null, which is what gets written when a
                // null list is saved, Gson returns null here instead of an empty list.
                return gson.fromJson(categoryString, new TypeToken<List<String>>(){}.getType());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceAddedCategory(List<String> addedCategory) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ADDED_SERIES_CATEGORIES+getSharedPreferenceUserId(), gson.toJson(addedCategory));
        // apply updates the in-memory map and schedules the disk write; commit then writes
        // synchronously, and its boolean result is not checked.
        editor.apply();
        editor.commit();
    }

    /**
     * Only apply is used, so the write reaches disk asynchronously, while later reads through any
     * helper on this file already see the new value.
     */
    public void setSharedPreferenceCUSTOMER(String customer) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CUSTOMER, customer);
        editor.apply();
    }

    public String getSharedPreferenceCUSTOMER() {
        String result;
        try {
            result = settings.getString(CUSTOMER, "");
            // An empty stored value, including the default for an absent key, is reported as null,
            // so callers cannot tell it apart from a value that was never set.
            if (result.equalsIgnoreCase("")) {
                return null;
            } else {
                return result;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setConfiguration(Configuration configuration) {
        try {
            SharedPreferences.Editor editor = settings.edit();
            String json = gson.toJson(configuration);
            editor.putString(PREF_KEY_CONFIGURATION, json);
            editor.apply();
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no configuration has been stored, and also when the stored JSON fails to
     * parse, since configuration is still null at the final return.
     */
    public Configuration getConfiguration() {
        String json;
        Configuration configuration = null;
        try {
            json = settings.getString(PREF_KEY_CONFIGURATION, "");
            if (json.equalsIgnoreCase("")) {
                return null;
            } else {
                configuration = gson.fromJson(json, Configuration.class);
                return configuration;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    public void setSharedPreferenceUserInfoModel(List<UserInfoModel> userInfoModels) {
        SharedPreferences.Editor editor = settings.edit();
        String json = gson.toJson(userInfoModels);
        editor.putString(USER_INFO_MODEL, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Not tied to a user: one list shared by every user id, and empty when absent or unparsable.
     */
    public List<UserInfoModel> getSharedPreferenceUserInfoModels() {
       try {
            String json = settings.getString(USER_INFO_MODEL, "");
            if (json.equalsIgnoreCase("")) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(json, new TypeToken<List<UserInfoModel>>() {}.getType());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceUserId(String user_id) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID, user_id);
        editor.apply();
    }

    /**
     * Returns an empty string when no id is stored. The per-user keys are built from this value,
     * so they change as soon as a new id is saved.
     */
    public String getSharedPreferenceUserId() {
        String result = "";
        try {
            result = settings.getString(USER_ID, "");
        } catch (Exception e) {
        }
        return result;
    }

    public void setSharedPreferenceHostUrl(String hostUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(HOST_URL, hostUrl);
        editor.apply();
    }

    public String getSharedPreferenceHostUrl() {
        String result = "";
        try {
            result = settings.getString(HOST_URL, "");
        } catch (Exception e) {
        }
        return result;
    }

    public void setSharedPreferenceUsername(String username) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_NAME, username);
        editor.apply();
    }

    public String getSharedPreferenceUsername() {
        String result = "";
        try {
            result = settings.getString(USER_NAME, "");
        } catch (Exception e) {
        }
        return result;
    }

    public void setSharedPreferencePassword(String password) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PASSWORD, password);
        editor.apply();
    }

    public String getSharedPreferencePassword() {
        String result = "";
        try {
            result = settings.getString(PASSWORD, "");
        } catch (Exception e) {
        }
        return result;
    }

    public void setSharedPreferenceUser(User user) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LOGIN_INFO, gson.toJson(user));
        editor.apply();
        editor.commit();
    }

    /**
     * Returns null when nothing is stored; malformed JSON is logged and also gives null.
     */
    public User getSharedPreferenceUser() {
        User result = null;
        try {
            String login_info = settings.getString(LOGIN_INFO, "");
            if(login_info!=null && !login_info.equalsIgnoreCase("")){
                result = new Gson().fromJson(login_info, User.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setSharedPreferenceSeriesCategory(List<CategoryModel> seriesCategory) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SERIES_CATEGORY, gson.toJson(seriesCategory));
        editor.apply();
        editor.commit();
    }

    /**
     * A cached category list shared by all user ids, unlike the added and invisible lists.
     */
    public List<CategoryModel> getSharedPreferenceSeriesCategory() {
        try {
            String categoryString = settings.getString(SERIES_CATEGORY, "");
            if (categoryString == null || categoryString.isEmpty()) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(categoryString, new TypeToken<List<CategoryModel>>(){}.getType());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
    /**
     * The caller supplies the key, so this method serves any number of tags; an absent or empty
     * value returns an empty string.
     */
    public String getSharedPreferenceLastPlaylistDate(String tag) {
        try {
            String result = settings.getString(tag, "");
            return result!=null && !result.isEmpty()?result:"";
        } catch (Exception e) {
            return "";
        }
    }

    public void setSharedPreferenceLastPlaylistDate(String tag, String lastDate) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, lastDate);
        editor.apply();
    }

    /**
     * The tag is used directly as the key, so it must not equal any fixed key above, or the two
     * values would overwrite each other.
     */
    public void setSharedPreferencePositionModel(String tag, List<PositionModel> positionModels) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, gson.toJson(positionModels));
        editor.apply();
        editor.commit();
    }

    public List<PositionModel> getSharedPreferencePositionModel(String tag) {
        try {
            String positionString = settings.getString(tag, "");
            if (positionString == null || positionString.isEmpty()) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(positionString, new TypeToken<List<PositionModel>>(){}.getType());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceSeriesCategoryPos(int series_category_pos) {
        SharedPreferences.Editor editor = settings.edit();
        // This key puts the user id first; for example, id 42 gives 42series_category_pos, the
        // reverse order from the category-list keys.
        editor.putInt(getSharedPreferenceUserId() + SERIES_CATEGORY_POS, series_category_pos);
        editor.apply();
    }

    public int getSharedPreferenceSeriesCategoryPos() {
        int result = 0;
        try {
            int position = settings.getInt(getSharedPreferenceUserId()+SERIES_CATEGORY_POS, 0);
            // The stored index is kept only if it fits the current
            // FatCatTVApp.series_categories_filter. With 5 entries, a stored 3 returns 3 but a
            // stored 7 returns 0, and an empty filter list turns every non-negative value into 0.
            // A null filter list throws inside the try and also gives 0.
            if (position <= FatCatTVApp.series_categories_filter.size() - 1) result = position;
        } catch (Exception e) {

        }
        return result;
    }
    public void setSharedPreferencePinCode(String pin_code) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PIN_CODE, pin_code);
        editor.apply();
    }

    public String getSharedPreferencePinCode() {
        // When no PIN has been stored, the same fixed default string is returned.
        String result = "0000";
        try {
            result = settings.getString(PIN_CODE, "0000");
        } catch (Exception e) {

        }
        return result;
    }

    public void setSharedPreferenceLanguagePosition(int position) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LANGUAGE_POSITION, position);
        editor.apply();
    }

    public int getSharedPreferenceLanguagePosition() {
        int result = 0;
        try {
            result = settings.getInt(LANGUAGE_POSITION, 0);
        } catch (Exception e) {

        }
        return result;
    }

    public void setSharedPreferenceExternalPosition(int position) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PLAYER_POSITION, position);
        editor.apply();
    }

    /**
     * The index follows the row order in SelectExternalFragment; 0, the default, is its first row.
     */
    public int getSharedPreferenceExternalPosition() {
        int result = 0;
        try {
            result = settings.getInt(PLAYER_POSITION, 0);
        } catch (Exception e) {

        }
        return result;
    }
    /**
     * Per user, like the added-category list, with the same empty-list fallback for absent or
     * unparsable data.
     */
    public List<String> getSharedPreferenceInvisibleSeriesCategory() {
        try {
            String categoryString = settings.getString(INVISIBLE_SERIES_CATEGORIES+getSharedPreferenceUserId(), "");
            if (categoryString == null || categoryString.isEmpty()) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(categoryString, new TypeToken<List<String>>(){}.getType());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setSharedPreferenceInvisibleSeriesCategory(List<String> invisibleSeriesCategory) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INVISIBLE_SERIES_CATEGORIES+getSharedPreferenceUserId(), gson.toJson(invisibleSeriesCategory));
        editor.apply();
        editor.commit();
    }
    public void setSharedPreferenceOsdPosition(int position) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(OSD_POSITION, position);
        editor.apply();
    }

    public int getSharedPreferenceOsdPosition() {
        // Defaults to 1 rather than 0 when nothing is stored.
        int result = 1;
        try {
            result = settings.getInt(OSD_POSITION, 1);
        } catch (Exception e) {

        }
        return result;
    }

    public void setSharedPreferenceLastPlaylistPosition(int last_position) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_PLAYLIST_POSITION, last_position);
        editor.apply();
        editor.commit();
    }

    public int getSharedPreferenceLastPlaylistPosition() {
        // -1 is returned when no position has been saved, so the result is not always a valid list
        // index.
        int result = -1;
        try {
            result = settings.getInt(LAST_PLAYLIST_POSITION, -1);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Stored under one fixed key, so each call replaces the whole saved episode list for every
     * user id.
     */
    public void setSharedPreferenceEpisodeModels(List<Episode> episodeModels) {
        SharedPreferences.Editor editor = settings.edit();
        String json = gson.toJson(episodeModels);
        editor.putString(EPISODE_MODELS, json);
        editor.apply();
        editor.commit();
    }

    public List<Episode> getSharedPreferenceEpisodeModels() {
        try {
            String json = settings.getString(EPISODE_MODELS, "");
            if (json == null || json.isEmpty()) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(json, new TypeToken<List<Episode>>() {}.getType());
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
