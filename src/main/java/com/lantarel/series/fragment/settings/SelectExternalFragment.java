/*
 * Shows a one-column list of three external-player choices and saves the row the user picks as an
 * integer position through SharedPreferenceHelper. The order of the list fixes what each saved
 * index means. The stored value is read back once, when the view is created, and handed to the
 * adapter. A selection listener moves the view-selected state between rows as focus moves. It
 * handles no keys itself, so a parent that forwards key events to it moves on.
 */
package com.lantarel.series.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.LanguageRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectExternalFragment extends MyFragment {
    LiveVerticalGridView external_player_list;
    List<String> external_player_data;
    LanguageRecyclerAdapter adapter;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Index into external_player_data; it starts at 0, the first row, and onCreateView overwrites
     * it from preferences.
     */
    int external_player_pos = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_external_player, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        external_player_list = view.findViewById(R.id.external_player_list);
        // Rebuilt on every view creation. The add order sets the indices 0, 1 and 2 that get
        // stored, so reordering these lines changes what already saved values mean.
        external_player_data = new ArrayList<>();
        external_player_data.add(getString(R.string.disable));
        external_player_data.add(getString(R.string.vlc_player));
        external_player_data.add(getString(R.string.exo_player));
        external_player_pos = sharedPreferenceHelper.getSharedPreferenceExternalPosition();
        // The callback saves the picked index straight away; it does not update the field
        // external_player_pos.
        adapter =new LanguageRecyclerAdapter(external_player_data, external_player_pos, pos -> {
            sharedPreferenceHelper.setSharedPreferenceExternalPosition(pos);
            return null;
        });
        external_player_list.setAdapter(adapter);
        // Focus starts on the first row whatever position was stored.
        external_player_list.setSelectedPosition(0);
        external_player_list.setNumColumns(1);
        external_player_list.setPreserveFocusAfterLayout(true);
        // One-element array so the anonymous listener can reassign it; it keeps exactly one row in
        // the selected state at a time.
        View[] previousSelectedView = new View[]{null};
        external_player_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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
        // Returning false leaves every key unconsumed, so SettingFragment's forwarding loop goes
        // on to its later visible fragments.
        return false;
    }
}
