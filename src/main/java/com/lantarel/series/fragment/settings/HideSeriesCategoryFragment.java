/*
 * Shows every stored series category except the first two as a checkbox list, where a checked row
 * means the category is visible. Unchecked rows form the invisible-category list in preferences,
 * and each toggle rewrites that list at once.
 */
package com.lantarel.series.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.HideCategoryRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.CategoryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HideSeriesCategoryFragment extends MyFragment {
    LiveVerticalGridView category_list;
    HideCategoryRecyclerAdapter adapter;
    /**
     * Parallel arrays: row i holds stored category entry i+2, so a stored list of five entries
     * yields three rows; with fewer than two entries the array size goes negative.
     */
    String category_names[];
    String category_ids[];

    /**
     * Ids of hidden categories, the inverse of the checked state.
     */
    List<String> selectedIds = new ArrayList<>();

    boolean checkedItems[];

    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_series, container, false);
        category_list = view.findViewById(R.id.category_list);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        selectedIds = sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory();
        category_names = new String[sharedPreferenceHelper.getSharedPreferenceSeriesCategory().size()-2];
        category_ids = new String[sharedPreferenceHelper.getSharedPreferenceSeriesCategory().size()-2];
        checkedItems = new boolean[category_names.length];

        for(int i = 0; i<sharedPreferenceHelper.getSharedPreferenceSeriesCategory().size()-2; i++){
            CategoryModel categoryModel = sharedPreferenceHelper.getSharedPreferenceSeriesCategory().get(i+2);
            category_names[i] = categoryModel.getName();
            category_ids[i] = categoryModel.getId();
            // Checked means shown, so the flag is the negation of membership in the hidden list.
            checkedItems[i] = !selectedIds.contains(categoryModel.getId());
        }
        adapter = new HideCategoryRecyclerAdapter(category_names, checkedItems, (pos, is_checked)->{
            // Unchecking hides the category by adding its id once; checking removes every copy of
            // the id.
            if(!is_checked){
                if(!selectedIds.contains(category_ids[pos]))
                    selectedIds.add(category_ids[pos]);
            }else{
                if(selectedIds.contains(category_ids[pos]))
                    selectedIds.removeAll(Collections.singletonList(category_ids[pos]));
            }
            // Saved on every toggle, so preferences stay current without any later step.
            sharedPreferenceHelper.setSharedPreferenceInvisibleSeriesCategory(selectedIds);
            return null;
        });

        category_list.setAdapter(adapter);
        // Focus starts on the first row of a single-column list.
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The previous row loses the selected state and the new one (if any) gets it.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                previousSelectedView[0] = child != null ? child.itemView : null;
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(true);
                }

            }
        });

        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Reports every key as unhandled.
        return false;
    }

}
