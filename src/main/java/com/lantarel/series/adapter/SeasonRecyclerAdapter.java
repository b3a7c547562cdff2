/*
 * Shows the seasons of one series in a RecyclerView; the list is built from InfoSerie through its
 * episodes object and season data, both in the constructor and in setInfoSerie. Focus and clicks
 * report to a callback with the Season, its position and a flag that is false for focus and true
 * for a click. Focus draws the top and bottom marker views. selected_pos gives one row a distinct
 * text color, and setSelectedItem moves it on each click, redrawing only the old and new rows.
 */
package com.lantarel.series.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.models.InfoSerie;
import com.lantarel.series.models.Season;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter<SeasonRecyclerAdapter.SeasonViewHolder> {

    Context context;
    InfoSerie infoSerie;
    List<Season> seasonList;
    Function3<Season, Integer, Boolean, Unit> clickFunctionListener;
    /**
     * -1 means no season is marked yet.
     */
    int selected_pos = -1;


    public SeasonRecyclerAdapter(Context context, InfoSerie infoSerie, Function3<Season, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.infoSerie = infoSerie;
        this.clickFunctionListener = clickFunctionListener;
        // Computed once here; later changes to the series reach the list only through
        // setInfoSerie.
        this.seasonList = infoSerie.getEpisodes().getListSerieDisp(infoSerie.getSeasons());

    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder holder, int position) {

        holder.txt_season.setText(seasonList.get(position).getName());

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });

        // Restores the look for the current focus state whenever a row is bound; on a focused row
        // this also invokes the callback with false again.
        setBackgroundColor(holder, position, holder.itemView.isFocused());

        holder.itemView.setOnClickListener(v -> {

            // Unlike focus, a click both moves the marker and reports true; for example, clicking
            // row 3 while row 1 is marked redraws rows 1 and 3.
            setSelectedItem(position);
            clickFunctionListener.invoke(seasonList.get(position), position, true);


        });
    }

    private void setBackgroundColor(SeasonViewHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {

            Season season = seasonList.get(position);

            clickFunctionListener.invoke(season, position, false);

            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_season.setTextColor(Color.parseColor("#ffffff"));
            holder.top_view.setVisibility(View.VISIBLE);
            holder.bottom_view.setVisibility(View.VISIBLE);

        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_season.setTextColor(Color.parseColor("#ffffff"));
            holder.top_view.setVisibility(View.GONE);
            holder.bottom_view.setVisibility(View.GONE);

        }

        // Checked after the focus branches so the selection color wins over the white text in both
        // states.
        if (position == selected_pos) {


            holder.txt_season.setTextColor(Color.parseColor("#028BF8"));
        }

    }


    public void setSelectedItem(int selected_pos) {

        int oldPosition = this.selected_pos;
        this.selected_pos = selected_pos;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }

        notifyItemChanged(selected_pos);


    }


    @Override
    public int getItemCount() {
        return seasonList.size();
    }


    /**
     * Rebuilds the season list and redraws everything; selected_pos is not reset, so the same
     * index stays marked in the new list.
     */
    public void setInfoSerie(InfoSerie infoSerie) {
        this.infoSerie = infoSerie;
        this.seasonList = infoSerie.getEpisodes().getListSerieDisp(infoSerie.getSeasons());
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class SeasonViewHolder extends RecyclerView.ViewHolder {
        TextView txt_season;
        View top_view, bottom_view;

        public SeasonViewHolder(View itemView) {
            super(itemView);
            txt_season = itemView.findViewById(R.id.txt_name);
            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);
        }
    }
}
