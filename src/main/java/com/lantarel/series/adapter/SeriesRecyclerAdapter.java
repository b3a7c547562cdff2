/*
 * Binds SeriesModel rows into item_series views and reports focus, clicks and long presses to one
 * Function4 listener. The list is held by reference: setMovieData either appends to it or swaps in
 * the given list, then rebinds all rows. Each bind loads the icon through Picasso and sets the
 * name and favourite mark. It also installs fresh listeners that capture that row's model and
 * position.
 */
package com.lantarel.series.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.models.SeriesModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Series grid: image, name and the favourite mark. The listener gets (series, position, clicked,
 * long_pressed): focus reports (false, false), a click (true, false), a long press (false, true).
 */
public class SeriesRecyclerAdapter extends RecyclerView.Adapter<SeriesRecyclerAdapter.SeriesViewHolder> {

    Context context;
    /**
     * Held, not copied, so appending in setMovieData also grows the list the caller passed in.
     */
    List<SeriesModel> seriesModels;
    LiveVerticalGridView series_grid;
    Function4<SeriesModel, Integer, Boolean, Boolean, Unit> clickFunctionListener;

    public SeriesRecyclerAdapter(Context context, List<SeriesModel> seriesModels, LiveVerticalGridView series_grid, Function4<SeriesModel, Integer, Boolean, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.seriesModels = seriesModels;
        this.series_grid = series_grid;
        this.clickFunctionListener = clickFunctionListener;
    }

    /**
     * is_add true appends the series to the current list (a next page); false replaces the list.
     */
    public void setMovieData(List<SeriesModel> seriesModels, boolean is_add) {
        // With 10 rows and a page of 10, is_add true gives 20 rows. With false the count becomes
        // the new list's size, and later appends go to that new list.
        if (is_add)
            this.seriesModels.addAll(seriesModels);
        else
            this.seriesModels = seriesModels;
        // notifyDataSetChanged carries no change detail, so every shown row is bound again and its
        // listeners get the new model and position.
        notifyDataSetChanged();
    }

    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeriesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_series, parent, false));
    }

    @Override
    public void onBindViewHolder(SeriesViewHolder holder, int position) {
        SeriesModel seriesModel = seriesModels.get(position);
        // A missing or empty icon URL loads the default drawable, as Picasso rejects an empty path.
        if (seriesModel.getStream_icon() != null && !seriesModel.getStream_icon().isEmpty())
            Picasso.get().load(seriesModel.getStream_icon()).error(R.drawable.default_bg).placeholder(R.drawable.default_bg).into(holder.series_image);
        else
            Picasso.get().load(R.drawable.default_bg).into(holder.series_image);
        holder.txt_name.setText(seriesModel.getName());
        // GONE rather than INVISIBLE, so the mark takes no room on a series that is not a
        // favourite.
        holder.image_favorite.setVisibility(seriesModel.isIs_favorite() ? View.VISIBLE : View.GONE);

        // The position is captured at bind time; setMovieData rebinds every row.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(seriesModel, position, false, false);
                // The white border marks the focused row; losing focus puts back the transparent
                // colour.
                holder.series_image.setBackgroundResource(R.drawable.round_white_border);
            } else {
                holder.series_image.setBackgroundResource(R.color.trans_parent);
            }
        });

        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(seriesModel, position, true, false));

        holder.itemView.setOnLongClickListener(v -> {
            clickFunctionListener.invoke(seriesModel, position, false, true);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return seriesModels.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot, not a series, and a replaced list reuses the
        // same ids.
        return position;
    }

    /**
     * Looks up the three views once per inflated row, so each bind skips findViewById.
     */
    public class SeriesViewHolder extends RecyclerView.ViewHolder {
        ImageView series_image, image_favorite;
        TextView txt_name;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            series_image = itemView.findViewById(R.id.series_image);
            image_favorite = itemView.findViewById(R.id.image_favorite);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }
}
