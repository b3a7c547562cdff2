/*
 * Binds SideMenu rows into item_setting views and forwards focus and clicks to one Function3
 * listener. Gaining focus shows the row's top and bottom bars and calls the listener with true.
 * Losing focus hides the bars, and a click calls the listener with false. The list is kept as
 * given and never changed here.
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
import com.lantarel.series.apps.SideMenu;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Settings side menu: icon and name per row. The listener gets (menu, position, on_focus): true
 * when a row gains focus, so its page shows while moving through the menu; false on a click.
 */
public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.SettingViewHolder> {

    Context context;
    List<SideMenu> sideMenus;
    Function3<SideMenu, Integer, Boolean, Unit> clickFunctionListener;

    public SettingRecyclerAdapter(Context context, List<SideMenu> sideMenus, Function3<SideMenu, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.sideMenus = sideMenus;
        this.clickFunctionListener = clickFunctionListener;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        SideMenu sideMenu = sideMenus.get(position);
        holder.image_icon.setImageResource(sideMenu.getIcon());
        holder.txt_name.setText(sideMenu.getName());

        // Fires on every focus gain, so moving the D-pad across the menu calls the listener once
        // for each row reached.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clickFunctionListener.invoke(sideMenu, position, true);
                holder.top_view.setVisibility(View.VISIBLE);
                holder.bottom_view.setVisibility(View.VISIBLE);
            } else {
                holder.top_view.setVisibility(View.GONE);
                holder.bottom_view.setVisibility(View.GONE);
            }
        });

        // A row that is clicked already has focus, so the click is a second call for the same row,
        // now with false.
        holder.itemView.setOnClickListener(v -> clickFunctionListener.invoke(sideMenu, position, false));
    }

    @Override
    public int getItemCount() {
        return sideMenus.size();
    }

    /**
     * top_view and bottom_view are the bars that the focus listener shows and hides.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder {
        ImageView image_icon;
        TextView txt_name;
        View top_view, bottom_view;

        public SettingViewHolder(View itemView) {
            super(itemView);
            image_icon = itemView.findViewById(R.id.image_icon);
            txt_name = itemView.findViewById(R.id.txt_name);
            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);
        }
    }
}
