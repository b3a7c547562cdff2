/*
 * Lets the user choose one of five on-screen display durations and saves the chosen index. It
 * reuses LanguageRecyclerAdapter as a single-choice list: the saved index is passed in as the
 * current row, and each pick is written back to preferences.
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
import com.lantarel.series.adapter.LanguageRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class OsdTimeFragment extends MyFragment {
    LiveVerticalGridView osd_list;
    List<String> osd_data;
    LanguageRecyclerAdapter adapter;
    int osd_position;

    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_osd_time, container, false);
        osd_list = view.findViewById(R.id.osd_list);

        // Saved values are indexes 0 to 4 into this order, so index 2 is the fifteen-second entry.
        osd_data = new ArrayList<>();
        osd_data.add(getString(R.string.five_second));
        osd_data.add(getString(R.string.ten_second));
        osd_data.add(getString(R.string.fifteen_second));
        osd_data.add(getString(R.string.twenty_second));
        osd_data.add(getString(R.string.twenty_five_second));

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Read before the adapter is built because the adapter takes it as the initial choice.
        osd_position = sharedPreferenceHelper.getSharedPreferenceOsdPosition();
        adapter = new LanguageRecyclerAdapter(osd_data, osd_position, pos->{
            // Saved at once on each pick.
            sharedPreferenceHelper.setSharedPreferenceOsdPosition(pos);
            return null;
        });

        osd_list.setAdapter(adapter);
        osd_list.setSelectedPosition(0);
        osd_list.setNumColumns(1);
        osd_list.setPreserveFocusAfterLayout(true);
        // Holder array lets the listener swap which row is in the selected state.
        final View[] previousSelectedView = {null};
        osd_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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
