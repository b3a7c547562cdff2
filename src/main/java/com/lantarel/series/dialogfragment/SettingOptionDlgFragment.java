/*
 * Lists setting options from Utils.getSettingOption in a single-column grid inside a full-screen
 * dialog. Choosing a row passes its index to the SelectItemClickListener and closes the dialog, so
 * setSelectItemClickListener must be called before any row is clicked. A selection listener moves
 * the view's selected state to whichever row gains selection.
 */
package com.lantarel.series.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.LanguageRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.utils.Utils;

import java.util.List;

public class SettingOptionDlgFragment extends DialogFragment {
    LiveVerticalGridView option_list ;
    LanguageRecyclerAdapter adapter;
    List<String> setting_option ;
    SelectItemClickListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        View root= inflater.inflate(R.layout.fragment_setting_option, container,false);
        option_list = root.findViewById(R.id.option_list);
        setting_option  = Utils.getSettingOption(getContext());

        // The listener is notified before dismiss, and the callback returns null to satisfy the
        // adapter's expected return type.
        adapter = new LanguageRecyclerAdapter(setting_option , -1, index -> {
            listener.onItemClick(index);
            dismiss();
            return null;
        });

        option_list.setAdapter(adapter);
        option_list.setSelectedPosition(0);
        option_list.setNumColumns(1);
        // Keeps focus on the selected row when the grid lays out again.
        option_list.setPreserveFocusAfterLayout(true);

        // Tracks the currently highlighted row so its selection can be cleared on change
        final View[] previousSelectedView = {null};
        option_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);

                // For example, moving from row 0 to row 2 clears row 0's view and marks row 2's
                // view. With a null child, the old row is cleared but still remembered.
                if (previousSelectedView[0] != null) {
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0]=child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });
        return root;

    }
    public void setSelectItemClickListener(SelectItemClickListener listener)
    {
       this.listener= listener;
    }

    public interface SelectItemClickListener
    {
        void onItemClick(int position);
    }
}
