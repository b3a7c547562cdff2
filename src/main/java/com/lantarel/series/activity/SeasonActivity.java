/*
 * Shows a series's seasons and episodes, taking its id, name and background URL from intent
 * extras. Series info is requested asynchronously from the stored host with the stored
 * credentials. The response fills the season list, and the first displayable season's episodes
 * fill the episode list. Clicking a season swaps in that season's episodes. Clicking an episode
 * saves the season's episode list to preferences, then starts SeriesPlayActivity with the episode
 * position, season number, series id and image URL.
 */
package com.lantarel.series.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.EpisodeRecyclerAdapter;
import com.lantarel.series.adapter.SeasonRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Episode;
import com.lantarel.series.models.InfoSerie;
import com.lantarel.series.models.Season;
import com.lantarel.series.remote.RetroClass;
import com.lantarel.series.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeasonActivity extends AppCompatActivity {
    ImageButton image_back;
    ImageView image_bg;
    LiveVerticalGridView season_list, episode_list;
    SeasonRecyclerAdapter seasonRecyclerAdapter;
    EpisodeRecyclerAdapter episodeRecyclerAdapter;
    List<Episode> episodes;
    TextView txt_name;

    ProgressBar progressBar;
    InfoSerie infoSerie;
    /**
     * All three come from the launching intent's extras and may be null; series_id and image_url
     * are forwarded to the player.
     */
    String series_id, series_name, image_url;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Written by the season callback: focus changes go into season_pos and clicks into
     * pre_season_pos.
     */
    int season_pos = 0, pre_season_pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        initView();

        series_id = getIntent().getStringExtra("series_id");
        image_url = getIntent().getStringExtra("image_url");
        series_name = getIntent().getStringExtra("series_name");
        // setText accepts a null name and then shows empty text.
        txt_name.setText(series_name);

        // Picasso loads the URL with default_bg as both placeholder and error image; without a
        // URL, default_bg is loaded directly.
        if (image_url != null && !image_url.isEmpty()) {
            Picasso.get().load(image_url).error(R.drawable.default_bg).placeholder(R.drawable.default_bg).into(image_bg);
        } else {
            Picasso.get().load(R.drawable.default_bg).into(image_bg);
        }

        getSeriesInfo();
    }

    private void getSeriesInfo() {
        // Host and credentials come from SharedPreferenceHelper. The call is queued
        // asynchronously, and its callbacks run on the main thread, which is why they touch views
        // directly.
        Call<InfoSerie> call = RetroClass.getAPIService(sharedPreferenceHelper.getSharedPreferenceHostUrl()).get_series_info(sharedPreferenceHelper.getSharedPreferenceUsername(),
                sharedPreferenceHelper.getSharedPreferencePassword(),
                series_id);
        call.enqueue(new Callback<InfoSerie>() {
            @Override
            public void onResponse(Call<InfoSerie> call, Response<InfoSerie> response) {
                // Hidden first so it disappears whatever the outcome.
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Kept in the field because setEpisodeAdapter and later season clicks read
                    // infoSerie from there.
                    infoSerie = response.body();
                    setSeasonAdapter(infoSerie);
                    // The first displayable season is shown straight away; with none, the lists stay empty.
                    List<Season> seasons = infoSerie.getEpisodes().getListSerieDisp(infoSerie.getSeasons());
                    if (seasons.isEmpty()) {
                        Toast.makeText(SeasonActivity.this, "No Episodes", Toast.LENGTH_SHORT).show();
                    } else {
                        setEpisodeAdapter(seasons.get(0));
                    }
                } else {
                    // A null body, as Retrofit gives for non-success statuses, is reported the
                    // same way as a failure.
                    Toast.makeText(SeasonActivity.this, "No Episodes", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InfoSerie> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SeasonActivity.this, "No Episodes", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setSeasonAdapter(InfoSerie infoSerie) {
        // Replaces the empty placeholder data given in initView and gives the season list focus
        // for remote navigation.
        seasonRecyclerAdapter.setInfoSerie(infoSerie);
        season_list.requestFocus();
    }

    private void setEpisodeAdapter(Season season) {
        // getEpisodesBySaison filters by the season's number, and the result replaces the field
        // that the click handler reads.
        episodes = infoSerie.getEpisodes().getEpisodesBySaison(season.getSeason_number());
        episodeRecyclerAdapter = new EpisodeRecyclerAdapter(this, episodes, (pos, is_clicked) -> {
            if (is_clicked) {
                // Storing the list in preferences lets SeriesPlayActivity look up the clicked
                // episode by episode_pos.
                sharedPreferenceHelper.setSharedPreferenceEpisodeModels(episodes);
                Intent intent = new Intent(SeasonActivity.this, SeriesPlayActivity.class);
                intent.putExtra("episode_pos", pos);
                intent.putExtra("season_num", season.getSeason_number());
                intent.putExtra("series_id", series_id);
                intent.putExtra("image_url", image_url);
                startActivity(intent);
            }
            // The listener type requires a return value, so null is returned in both branches.
            return null;
        });
        episode_list.setAdapter(episodeRecyclerAdapter);
    }

    private void initView() {
        image_back = findViewById(R.id.image_back);
        image_bg = findViewById(R.id.image_bg);
        season_list = findViewById(R.id.season_list);
        episode_list = findViewById(R.id.episode_list);
        txt_name = findViewById(R.id.txt_name);
        progressBar = findViewById(R.id.progress_bar);

        season_list.setNumColumns(1);
        // Focus preservation keeps D-pad focus on a row when the adapter content changes.
        season_list.setPreserveFocusAfterLayout(true);
        // Held in an array because the anonymous listener cannot reassign a captured local.
        final View[] previousSelectedSeasonView = {null};
        season_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The row that held the highlight loses it, and the selected row takes it.
                if (previousSelectedSeasonView[0] != null) {
                    previousSelectedSeasonView[0].setSelected(false);
                }
                previousSelectedSeasonView[0] = child != null ? child.itemView : null;
                if (previousSelectedSeasonView[0] != null) {
                    previousSelectedSeasonView[0].setSelected(true);
                }
            }
        });

        // Clicking a season shows its episodes; a focus change only records the position.
        seasonRecyclerAdapter = new SeasonRecyclerAdapter(this, new InfoSerie(), (season, pos, is_clicked) -> {
            if (is_clicked) {
                pre_season_pos = pos;
                setEpisodeAdapter(season);
            } else {
                season_pos = pos;
            }
            return null;
        });
        season_list.setAdapter(seasonRecyclerAdapter);

        episode_list.setNumColumns(1);
        episode_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedEpisodeView = {null};
        episode_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Same pattern as the season list.
                if (previousSelectedEpisodeView[0] != null) {
                    previousSelectedEpisodeView[0].setSelected(false);
                }
                // A null child leaves nothing highlighted.
                previousSelectedEpisodeView[0] = child != null ? child.itemView : null;
                if (previousSelectedEpisodeView[0] != null) {
                    previousSelectedEpisodeView[0].setSelected(true);
                }
            }
        });
    }
}
