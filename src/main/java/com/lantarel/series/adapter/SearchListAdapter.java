/*
 * Lists series names that GetRealmModels finds for one category and search key, and marks the row
 * at selected_pos with top and bottom views. The query runs in the constructor and again in
 * setKey, so the list reflects the latest key. selectItem moves the marker and redraws all rows.
 */
package com.lantarel.series.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantarel.series.R;
import com.lantarel.series.apps.GetRealmModels;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.SeriesModel;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<SeriesModel> seriesModelList;
    CategoryModel categoryModel;
    String key;
    TextView txt_name;
    View top_view,bottom_view;
    /**
     * Starts at 0, so the first result is marked before any selectItem call.
     */
    int selected_pos=0;
    int lay_pos;


    public SearchListAdapter(Context context, CategoryModel categoryModel,String key,int lay_pos) {
        this.context=context;
        this.categoryModel=categoryModel;
        this.key=key;
        this.lay_pos=lay_pos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        seriesModelList = GetRealmModels.getSeriesFromRealm(context,categoryModel.getId(),key);
    }

    @Override
    public int getCount() {
        return seriesModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return seriesModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_search,parent,false);
        }

        txt_name=convertView.findViewById(R.id.txt_name);
        top_view=convertView.findViewById(R.id.top_view);
        bottom_view=convertView.findViewById(R.id.bottom_view);

        txt_name.setText(seriesModelList.get(position).getName());

        // Each bind sets both marker views, so a recycled row never keeps markers from the row it
        // showed before.
        if (selected_pos==position){
            top_view.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);
        }else {
            top_view.setVisibility(View.GONE);
            bottom_view.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Reruns the query for the same category with the new key and redraws; selected_pos is kept,
     * so the same index stays marked in the new results, or no row is marked if the list got
     * shorter.
     */
    public void setKey(String key){
        this.key=key;
        seriesModelList = GetRealmModels.getSeriesFromRealm(context,categoryModel.getId(),key);
        notifyDataSetChanged();
    }

    public void selectItem(int position){
        this.selected_pos=position;
        notifyDataSetChanged();
    }

}
