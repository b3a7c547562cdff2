// Stand-in for it.sephiroth.android.library.widget.HListView (the HListView library, not served by
// any registry): all the adapter's views in one scrolling row, without view recycling.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Holds a horizontal LinearLayout with one focusable view per adapter item, rebuilt when the
 * adapter's data changes. A click on an item view reports onItemClick; an item view gaining focus
 * (the D-pad moving along the row) reports onItemSelected.
 */
public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(position, null, row);
            item.setFocusable(true);
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, v, position, adapter.getItemId(position));
                }
            });
            item.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this, v, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
