/*
 * Lists language names, shows a check mark on the row at new_pos, and reports each clicked
 * position to a one-argument callback. The starting index comes from the constructor, and -1 hides
 * every check mark. On a click the mark moves to the clicked row only when an index was already
 * set, and only the previous and new rows are redrawn.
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

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.LanguageViewHolder> {

    Function1<Integer, Unit> clickFunctionListener;
    List<String> language_data;
    /**
     * Holds the row that lost the mark at the last click, kept only so that row can be redrawn.
     */
    int old_pos = -1;
    int new_pos=-1;

    public LanguageRecyclerAdapter(List<String> language_data,int new_pos, Function1<Integer, Unit> clickFunctionListener) {
        this.language_data=language_data;
        this.clickFunctionListener=clickFunctionListener;
        this.new_pos=new_pos;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.txt_language.setText(language_data.get(position));

        // With new_pos at -1 every row hides its check; otherwise only the row equal to new_pos
        // shows it.
        if (new_pos==-1){
            holder.image_check.setVisibility(View.GONE);
        }else {

            if (new_pos==position){
                holder.image_check.setVisibility(View.VISIBLE);
            }else {
                holder.image_check.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                holder.txt_language.setTextColor(Color.parseColor("#000000"));
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            }else {
                holder.txt_language.setTextColor(Color.parseColor("#ffffff"));
                holder.itemView.setBackgroundResource(R.drawable.dark_round);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            clickFunctionListener.invoke(position);
            // When the adapter started at -1, a click still invokes the callback but leaves
            // new_pos unchanged, so no mark appears. For example, with new_pos 2, clicking row 5
            // redraws rows 2 and 5 and row 5 shows the check.
            if (new_pos!=-1){
                old_pos=new_pos;
                new_pos=position;
                notifyItemChanged(old_pos);
                notifyItemChanged(new_pos);
            }
        });

    }
    @Override
    public int getItemCount() {
        return language_data.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder{

        TextView txt_language;
        ImageView image_check;
        public LanguageViewHolder(View itemView) {
            super(itemView);
            txt_language=itemView.findViewById(R.id.txt_language);
            image_check=itemView.findViewById(R.id.image_check);
        }
    }
}
