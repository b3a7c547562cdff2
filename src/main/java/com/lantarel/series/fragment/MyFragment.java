/*
 * Base fragment with overridable search, first-focus and key hooks; the defaults do nothing and
 * report true.
 */
package com.lantarel.series.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {

    public void doSearch() {

    }

    public boolean setMyFirstFocus(boolean isFavouriteChange)
    {
        return true;
    }

    public boolean myOnKeyDown(KeyEvent event)
    {
        return true;
    }
}
