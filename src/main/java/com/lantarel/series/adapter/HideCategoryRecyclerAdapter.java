/*
 * Lists category names with a check mark per row, read from a parallel boolean array, for choosing
 * which categories to hide. A click flips that entry in place through toggleChecked, then reports
 * the position and its new value to the callback. Focus only changes text color and background.
 * The checks array is the caller's own object, so the flips are visible to whoever passed it in,
 * and it must be at least as long as category_data.
 */
package com.lantarel.series.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class HideCategoryRecyclerAdapter extends RecyclerView.Adapter<HideCategoryRecyclerAdapter.CategoryViewHolder> {

    Function2<Integer,Boolean, Unit> clickFunctionListener;
    String[] category_data;
    boolean[] checks;

    public HideCategoryRecyclerAdapter(String[] category_data, boolean[] checks, Function2<Integer, Boolean, Unit> clickFunctionListener) {
        this.category_data=category_data;
        this.clickFunctionListener=clickFunctionListener;
        this.checks=checks;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hide_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.txt_category.setText(category_data[position]);
        if (checks[position]){
            holder.image_check.setVisibility(View.VISIBLE);
        }else {
            holder.image_check.setVisibility(View.GONE);
        }
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                holder.txt_category.setTextColor(Color.parseColor("#000000"));
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            }else {
                holder.txt_category.setTextColor(Color.parseColor("#ffffff"));
                holder.itemView.setBackgroundResource(R.drawable.dark_round);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            // The toggle runs first, so the callback receives the value after the flip; for
            // example, clicking an unchecked row reports true.
            toggleChecked(position);
            clickFunctionListener.invoke(position,checks[position]);
        });

    }

    /**
     * Only this row is redrawn, which runs onBindViewHolder again and shows or hides the check
     * mark from the new value.
     */
    public void toggleChecked(int position) {
        checks[position] = !checks[position];
        notifyItemChanged(position);
    }
    @Override
    public int getItemCount() {
        return category_data.length;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder{
        TextView txt_category;
        ImageView image_check;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            txt_category=itemView.findViewById(R.id.txt_category);
            image_check=itemView.findViewById(R.id.image_check);
        }
    }
}
