// Stand-in for it.sephiroth.android.library.widget.AdapterView of the HListView library (not served
// by any registry). Here it is only the base of HListView, so it scrolls horizontally.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/** A view showing the items of an adapter, reporting item clicks and selections. */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
    protected OnItemClickListener onItemClickListener;
    protected OnItemSelectedListener onItemSelectedListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
