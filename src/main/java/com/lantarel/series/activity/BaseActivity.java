/*
 * Runs a two-step download shared by its subclasses: after goToPlayList saves the account, it
 * fetches the series categories, stores them in preferences, and then refreshes the cached series
 * list in the local Realm database. Each network result is passed to doNextTask, and the progress
 * steps go to sendProgress; both are empty here and meant to be overridden. The is_stop flag is
 * checked before every next step, so stopLoadingData(true) halts the chain. In-flight callbacks
 * still run their storage writes, but they do not go on to the next step.
 */
package com.lantarel.series.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantarel.series.apps.Constants;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.SeriesModel;
import com.lantarel.series.models.User;
import com.lantarel.series.remote.RetroClass;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set when the account id differs from the stored one. It is never cleared afterwards, so for
     * the rest of this activity's life every load fetches the series, and the favourites of the
     * earlier account are not carried over.
     */
    private boolean is_edit = false;
    private boolean is_refresh = false;
    private boolean is_stop = false;
    private String user_id;
    private String user;
    private String password;
    Realm realm;
    Call<List<CategoryModel>> seriesCategoryResponse;
    Call<List<SeriesModel>> seriesStreamResponse;

    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Day-precision stamp used to limit the series download to once per calendar day per account.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A schema change wipes the local database instead of migrating it. UI-thread writes are
        // allowed because the Realm transactions below run inside Retrofit callbacks, which
        // Android delivers on the main thread.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("NewTV.realm")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        // Must happen before goToPlayList, because getSeriesStreams queries this instance.
        realm = Realm.getInstance(config);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
    }

    public void stopLoadingData(boolean is_stop) {
        this.is_stop = is_stop;
    }

    /**
     * Entry point of the load chain. The credentials are copied into fields here because the
     * request methods read them later, and is_stop is checked first so a stopped activity starts
     * no request.
     */
    public void goToPlayList(User user, boolean is_refresh) {
        this.is_refresh = is_refresh;
        user_id = user.getUserId();
        if (!sharedPreferenceHelper.getSharedPreferenceUserId().equalsIgnoreCase(user_id)) {
            is_edit = true;
            sharedPreferenceHelper.setSharedPreferenceUserId(user_id);
        }
        this.user = user.getUsername();
        password = user.getPassword();

        if (!is_stop) {
            getSeriesCategory();
        }

    }


    private void getSeriesCategory() {
        sendProgress(40);
        try {
            // Cancels a still-pending earlier request so that two category callbacks cannot both
            // continue the chain.
            if (seriesCategoryResponse != null)
                seriesCategoryResponse.cancel();
            seriesCategoryResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_categories(user, password);
            seriesCategoryResponse.enqueue(new Callback<List<CategoryModel>>() {
                @Override
                public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                    List<CategoryModel> all_category = response.body();
                    if (all_category == null) {
                        all_category = new ArrayList<>();
                    }
                    for (CategoryModel category : all_category) {
                        category.setIs_show(true);
                    }
                    // Two fixed pseudo-categories are placed at the front, ahead of the server
                    // categories. Even a null body therefore saves a two-entry list: ALL at index
                    // 0 and Favorites at index 1.
                    all_category.add(0, new CategoryModel(Constants.all_id, Constants.ALL));
                    all_category.add(1, new CategoryModel(Constants.fav_id, Constants.Favorites));
                    sharedPreferenceHelper.setSharedPreferenceSeriesCategory(all_category);
                    if (!is_stop) {
                        getSeriesStreams();
                    }
                }

                @Override
                public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                    if (!is_stop) {
                        doNextTask(false);
                    }
                }
            });
        } catch (Exception e) {
            if (!is_stop) {
                doNextTask(false);
            }
        }


    }

    private void getSeriesStreams() {
        sendProgress(90);
        RealmResults<SeriesModel> series = realm.where(SeriesModel.class).findAll();
        // Downloads only when forced, when the account changed, when the cache is empty, or when
        // the stored last-fetch day for this account differs from today. A fetch already done
        // today is skipped and reported as success.
        if (is_refresh || is_edit || series.size() == 0 || !simpleDateFormat.format(new Date()).equals(sharedPreferenceHelper.getSharedPreferenceLastPlaylistDate(user_id))) {
            try {
                if (seriesStreamResponse != null)
                    seriesStreamResponse.cancel();
                seriesStreamResponse = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series(user, password);
                seriesStreamResponse.enqueue(new Callback<List<SeriesModel>>() {
                    @Override
                    public void onResponse(Call<List<SeriesModel>> call, Response<List<SeriesModel>> response) {
                        // The cache is replaced by every answered list. Favourites are kept only
                        // here, so the new rows take them over from the old rows of the same
                        // account.
                        if (response.body() != null) {
                            Set<String> favourites = new HashSet<>();
                            for (SeriesModel old : realm.where(SeriesModel.class).equalTo("is_favorite", true).findAll()) {
                                favourites.add(old.getSeries_id());
                            }
                            for (SeriesModel model : response.body()) {
                                model.setIs_favorite(!is_edit && favourites.contains(model.getSeries_id()));
                            }
                            // Deleting first removes series the server no longer lists;
                            // insertOrUpdate alone would keep them.
                            realm.executeTransaction(realm -> realm.where(SeriesModel.class).findAll().deleteAllFromRealm());
                            realm.executeTransaction(realm -> {
                                realm.insertOrUpdate(response.body());
                            });
                        }
                        // The day is recorded even when the body is null, so a failed-but-answered
                        // request is not retried until tomorrow unless it is forced.
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistDate(user_id, simpleDateFormat.format(new Date()));
                        if (!is_stop) {
                            doNextTask(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SeriesModel>> call, Throwable t) {
                        if (!is_stop) {
                            doNextTask(false);
                        }
                    }
                });
            } catch (Exception e) {
                if (!is_stop) {
                    doNextTask(false);
                }
            }
        } else {
            if (!is_stop) {
                doNextTask(true);
            }
        }
    }

    /**
     * Hook for subclasses: true after the series step completes or is skipped, false on any
     * request failure or exception.
     */
    protected void doNextTask(boolean is_success) {

    }

    protected void sendProgress(int progress) {


    }
}
