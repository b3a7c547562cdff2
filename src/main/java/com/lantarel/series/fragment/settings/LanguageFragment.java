/*
 * Offers a fixed list of fourteen languages and saves the index of the picked one.
 * LanguageRecyclerAdapter receives the saved index as the current choice and calls back with a new
 * index, which is written straight to preferences, while the selection listener only moves the
 * highlighted row.
 */
package com.lantarel.series.fragment.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.LanguageRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LanguageFragment extends MyFragment {
    LiveVerticalGridView language_list;
    List<String> language_data;
    LanguageRecyclerAdapter adapter;
    int language_pos = 0;

    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        language_list = view.findViewById(R.id.language_list);

        // The order here defines what each saved index means, so inserting or reordering entries
        // changes which language an existing saved position refers to; for example index 3 is the
        // english entry.
        language_data = new ArrayList<>();
        language_data.add(getString(R.string.arabic));
        language_data.add(getString(R.string.bulgarian));
        language_data.add(getString(R.string.dutch));
        language_data.add(getString(R.string.english));
        language_data.add(getString(R.string.french));
        language_data.add(getString(R.string.german));
        language_data.add(getString(R.string.greek));
        language_data.add(getString(R.string.hindi));
        language_data.add(getString(R.string.italian));
        language_data.add(getString(R.string.polish));
        language_data.add(getString(R.string.slovakian));
        language_data.add(getString(R.string.slovenian));
        language_data.add(getString(R.string.spanish));
        language_data.add(getString(R.string.turkish));

        Log.e("lang", language_data.toString());
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // The saved position is an index into language_data.
        language_pos = sharedPreferenceHelper.getSharedPreferenceLanguagePosition();
        adapter = new LanguageRecyclerAdapter(language_data, language_pos, pos->{
            // Each pick is saved immediately; nothing else in this fragment applies the language.
            sharedPreferenceHelper.setSharedPreferenceLanguagePosition(pos);
            return null;
        });

        language_list.setAdapter(adapter);
        // Focus starts on the first row whatever the saved language is; the saved choice reaches
        // the adapter separately.
        language_list.setSelectedPosition(0);
        language_list.setNumColumns(1);
        language_list.setPreserveFocusAfterLayout(true);
        // One-slot array so the anonymous listener can replace the remembered row, leaving exactly
        // one row in the selected state.
        final View[] previousSelectedView = {null};
        language_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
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
