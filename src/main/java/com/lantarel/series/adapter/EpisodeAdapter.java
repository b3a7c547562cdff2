/*
 * Feeds Episode items to an AdapterView, each row showing the episode image, an "Episode n" label
 * built from its position, and its rating. A row is inflated only when convertView is null, and
 * its views are looked up again into shared fields on every getView call. selectItem stores a row
 * index and redraws the list so that row can take focus during its next bind.
 */
package com.lantarel.series.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lantarel.series.R;
import com.lantarel.series.models.Episode;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
    Context context;
    private List<Episode> datas;
    private LayoutInflater inflater;
    private ConstraintLayout main_lay;

    private TextView movie_title,txt_rating;
    private RoundedImageView movie_image;
    private int selected_pos = -1;
    private int width = 0, height = 0;

    public EpisodeAdapter(Context ctx, List<Episode> datas) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
        this.datas = datas;
    }

    public void setData(List<Episode> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<Episode> getList() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_vod, parent, false);
        // The row container is made unfocusable on each bind, so a recycled view that once took
        // focus does not keep it; only the pending selected row is made focusable below.
        main_lay = convertView.findViewById(R.id.main_lay);
        main_lay.setFocusable(false);
        movie_title = convertView.findViewById(R.id.txt_name);
        movie_image = convertView.findViewById(R.id.image_vod);
        txt_rating = convertView.findViewById(R.id.txt_rating);


        Episode mEpisodeModel = datas.get(position);
        // A null or empty image url loads default_bg directly; otherwise default_bg shows while
        // the image loads and again if the load fails.
        if (mEpisodeModel.getInfo().getMovie_image() != null && !mEpisodeModel.getInfo().getMovie_image().equals(""))
            Picasso.get().load(mEpisodeModel.getInfo().getMovie_image()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(movie_image);
        else
            Picasso.get().load(R.drawable.default_bg).into(movie_image);

        // Numbers come from the list position plus one, so position 0 reads "Episode 1" whatever
        // number the episode itself holds.
        movie_title.setText("Episode "+(position+1));
        txt_rating.setText(mEpisodeModel.getInfo().getRating());

        // A pending selection makes its row focusable and asks for focus once, when that row is
        // bound, and is then cleared, so the request does not repeat on later rebinds.
        if (selected_pos == position) {
            main_lay.setFocusable(true);
            main_lay.requestFocus();
            selected_pos = -1;
        }
        return convertView;
    }

    /**
     * The first getView that binds row pos uses up the index, so this must be called again to
     * request focus anew.
     */
    public void selectItem(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }
}
