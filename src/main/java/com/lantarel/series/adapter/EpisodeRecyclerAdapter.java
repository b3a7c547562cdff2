/*
 * Binds Episode items into RecyclerView rows showing an image, episode number, title and plot, and
 * reports row events to a callback that takes the position and a flag. Focus calls it with false
 * and draws a white border behind the image; a click calls it with true. getItemCount treats a
 * null episode list as empty.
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
import com.lantarel.series.models.Episode;
import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EpisodeRecyclerAdapter extends RecyclerView.Adapter<EpisodeRecyclerAdapter.EpisodeViewHolder>{

    Context context;
    List<Episode> episodes;
    Function2<Integer,Boolean, Unit> clickFunctionListener;

    public EpisodeRecyclerAdapter(Context context, List<Episode> episodes, Function2<Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.episodes = episodes;
        this.clickFunctionListener = clickFunctionListener;
    }


    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_new, parent, false));
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        Episode mEpisodeModel = episodes.get(position);
        // Falls back to default_bg when info is absent or its image url is null or empty; the same
        // drawable serves as placeholder and error image in both branches.
        if (mEpisodeModel.getInfo()!=null && mEpisodeModel.getInfo().getMovie_image() != null && !mEpisodeModel.getInfo().getMovie_image().isEmpty())
            Picasso.get().load(mEpisodeModel.getInfo().getMovie_image()).error(R.drawable.default_bg).placeholder(R.drawable.default_bg).into(holder.image_logo);
        else
            Picasso.get().load(R.drawable.default_bg).error(R.drawable.default_bg).placeholder(R.drawable.default_bg).into(holder.image_logo);
        holder.txt_num.setText(mEpisodeModel.getEpisode_num());
        holder.txt_name.setText(mEpisodeModel.getTitle());
        // Missing info clears the description, so a recycled row never keeps the plot of the
        // episode it held before.
        if (mEpisodeModel.getInfo()!=null)
            holder.txt_description.setText(mEpisodeModel.getInfo().getPlot());
        else
            holder.txt_description.setText("");

        // Both listeners are replaced on each bind, so they report the position passed to the
        // latest onBindViewHolder call for this row.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                clickFunctionListener.invoke(position,false);
                holder.image_logo.setBackgroundResource(R.drawable.round_white_border);
            }else {
                // Losing focus swaps the border back to a transparent color resource.
                holder.image_logo.setBackgroundResource(R.color.trans_parent);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            clickFunctionListener.invoke(position,true);
        });

    }

    @Override
    public int getItemCount() {
        return episodes == null ? 0 : episodes.size();
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder{

        ImageView image_logo;
        TextView txt_name,txt_num,txt_description;
        public EpisodeViewHolder(View itemView) {
            super(itemView);
            image_logo = itemView.findViewById(R.id.image_logo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_num = itemView.findViewById(R.id.txt_num);
            txt_description = itemView.findViewById(R.id.txt_description);

        }
    }
}
