package com.lantarel.series.apps;

import android.content.Context;

import com.lantarel.series.models.SeriesModel;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;

import java.util.List;

/**
 * Reads and writes the series that BaseActivity stores in Realm.
 */
public class GetRealmModels {

    /**
     * The database BaseActivity opens, also when no BaseActivity ran before (a start from the TV
     * home screen).
     */
    private static Realm getRealm(Context context) {
        Realm.init(context);
        return Realm.getInstance(new RealmConfiguration.Builder().name("NewTV.realm").schemaVersion(1L)
                .deleteRealmIfMigrationNeeded().allowWritesOnUiThread(true).build());
    }

    /**
     * The series of the category (Constants.all_id: all, Constants.fav_id: the favourites) whose
     * name contains key, ignoring case.
     */
    public static List<SeriesModel> getSeriesFromRealm(Context context, String category_id, String key) {
        RealmQuery<SeriesModel> query = getRealm(context).where(SeriesModel.class).contains("name", key, Case.INSENSITIVE);
        if (category_id.equals(Constants.fav_id)) {
            query.equalTo("is_favorite", true);
        } else if (!category_id.equals(Constants.all_id)) {
            query.equalTo("category_id", category_id);
        }
        return query.findAll();
    }

    public static SeriesModel getCurrentSeriesById(Context context, String series_id) {
        return getRealm(context).where(SeriesModel.class).equalTo("series_id", series_id).findFirst();
    }

    public static void setFavoriteSeries(Context context, SeriesModel seriesModel) {
        getRealm(context).executeTransaction(realm -> {
            seriesModel.setIs_favorite(!seriesModel.isIs_favorite());
            realm.insertOrUpdate(seriesModel);
        });
    }
}
