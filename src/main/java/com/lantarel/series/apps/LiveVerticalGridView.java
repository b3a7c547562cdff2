/*
 * Wraps D-pad up and down at the ends of a VerticalGridView. Down at the last position selects the
 * first, and up at the first selects the last; in both cases the key is consumed. setLoop turns
 * this off, and then every key goes to super.
 */
package com.lantarel.series.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

/**
 * A VerticalGridView that, while loop is on (the default), moves from the last item down to the
 * first and from the first up to the last.
 */
public class LiveVerticalGridView extends VerticalGridView {
    private boolean loop = true;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no adapter, last is 0, and a single item also gives 0, so wrapping needs at least
        // two items; for example, 5 items give last 4.
        int last = getAdapter() == null ? 0 : getAdapter().getItemCount() - 1;
        // Only ACTION_DOWN is intercepted; the matching key up still goes on to super.
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && last > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedPosition() == last) {
                setSelectedPosition(0);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && getSelectedPosition() == 0) {
                setSelectedPosition(last);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
