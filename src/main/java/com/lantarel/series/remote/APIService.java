/*
 * Retrofit declarations of the portal's player_api.php requests. Each call sends the username and
 * password as query parameters, and Retrofit appends them after any query already in the path, as
 * in player_api.php?action=get_series&username=demo&password=demo123.
 */
package com.lantarel.series.remote;

import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.InfoSerie;
import com.lantarel.series.models.SeriesModel;
import com.lantarel.series.models.UserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The player_api.php calls of the portal.
 */
public interface APIService {
    /**
     * With no action parameter, the same endpoint answers with the account and the server info.
     */
    @GET("player_api.php")
    Call<UserResponse> authentication(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series_categories")
    Call<List<CategoryModel>> get_series_categories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series")
    Call<List<SeriesModel>> get_series(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series_info")
    Call<InfoSerie> get_series_info(@Query("username") String username, @Query("password") String password, @Query("series_id") String series_id);
}
