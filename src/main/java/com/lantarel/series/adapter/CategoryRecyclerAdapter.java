/*
 * Shows a list of CategoryModel names in a RecyclerView and reports both focus and clicks to one
 * Kotlin callback. The callback takes the model, its position and a flag that is false for focus
 * and true for a click. Focus draws the top and bottom marker views, while selected_pos gives one
 * row a distinct text color. A click moves that marker through setSelectedItem unless the adapter
 * was built with is_live set, in which case only the callback runs. setData swaps the list and the
 * marked row together.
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
import com.lantarel.series.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryHolder> {
    Context context;
    List<CategoryModel> categoryModels;

    boolean is_live;

    /**
     * Index of the marked row; -1 means none, so no row gets the selection text color.
     */
    int selected_pos = -1;

    Function3<CategoryModel, Integer,Boolean, Unit> clickListenerFunction;

    public CategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModels,boolean is_live ,Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListenerFunction;
        this.is_live=is_live;

    }

    /**
     * Replaces the list and the marked index in one step and redraws every row, so pos must index
     * the new list or be -1.
     */
    public void setData(List<CategoryModel> categoryModels,int pos) {
        this.categoryModels = categoryModels;
        this.selected_pos = pos;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the old and new marked rows; the old one is skipped when it was -1, since there
     * is then no row to clear.
     */
    public void setSelectedItem(int selected_pos) {

        int oldPosition = this.selected_pos;
        this.selected_pos = selected_pos;

        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }

        notifyItemChanged(selected_pos);


    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, final int position) {
        CategoryModel categoryModel = categoryModels.get(position);
        holder.category_name.setText(categoryModel.getName());



        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            setBackgroundColor(holder, position, hasFocus);
        });

        // Applies the look for the current focus state on every bind, which also invokes the
        // callback with false again whenever a focused row is rebound, for example after
        // setSelectedItem.
        setBackgroundColor(holder,position,holder.itemView.isFocused());

        holder.itemView.setOnClickListener(v -> {


            if (!is_live) {
                setSelectedItem(position);
            }
            clickListenerFunction.invoke(categoryModel,position,true);


        });


    }

    private void setBackgroundColor(CategoryHolder holder, int position, boolean hasFocus) {
        if (hasFocus){
            CategoryModel categoryModel = categoryModels.get(position);

            clickListenerFunction.invoke(categoryModel,position,false);

            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.category_name.setTextColor(Color.parseColor("#ffffff"));
            holder.top_view.setVisibility(View.VISIBLE);
            holder.bottom_view.setVisibility(View.VISIBLE);

        }else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.category_name.setTextColor(Color.parseColor("#ffffff"));
            holder.top_view.setVisibility(View.GONE);
            holder.bottom_view.setVisibility(View.GONE);

        }

        // Runs after both branches so the selection color overrides the white text whether or not
        // the row has focus.
        if (position==selected_pos){
            holder.category_name.setTextColor(Color.parseColor("#028BF8"));
        }

    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        View top_view,bottom_view;
        public CategoryHolder(View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.txt_category_name);
            top_view=itemView.findViewById(R.id.top_view);
            bottom_view=itemView.findViewById(R.id.bottom_view);
        }
    }


}
