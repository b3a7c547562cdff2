/*
 * Builds the settings screen: a single-column menu and a child fragment area that shows the page
 * for the chosen row. setSettingData fills two parallel lists, menu entries and page fragments,
 * whose indices must match, because the adapter callback uses the clicked row's position to pick
 * the fragment to show. onCreateView loads the configured logo, wires up the menu and shows the
 * first page at once. Key-down events that arrive through myOnKeyDown are offered to whichever
 * page fragments are visible.
 */
package com.lantarel.series.fragment.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.SettingRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.apps.SideMenu;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Configuration;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends MyFragment {
    private List<SideMenu> setting_data;
    LiveVerticalGridView setting_list;
    SettingRecyclerAdapter settingRecyclerAdapter;
    /**
     * Public and index-aligned with setting_data. It stays null until setSettingData runs, so both
     * the adapter callback and the final changeFragment call depend on that call coming first.
     */
    public List<MyFragment> fragmentList;
    SharedPreferenceHelper sharedPreferenceHelper;
    ImageView logo;
    Configuration configuration;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        sharedPreferenceHelper =new SharedPreferenceHelper(getContext());
        // Read once per view creation; configuration saved later only shows after the view is
        // rebuilt.
        configuration = sharedPreferenceHelper.getConfiguration();
        setting_list = view.findViewById(R.id.setting_list);
        logo = view.findViewById(R.id.logo);
        // A stored logo URL loads with the launcher icon as placeholder and as fallback if the
        // load fails. A null or empty URL skips that load and shows the launcher icon directly.
        if (configuration.getIcons().getLogo() != null && !configuration.getIcons().getLogo().isEmpty()) {
            Glide.with(getContext()).load(configuration.getIcons().getLogo())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(logo);
        } else {
            Glide.with(getContext()).load(R.mipmap.ic_launcher)
                    .into(logo);
        }
        setSettingData();
        // The position passed in is the row index; for example, clicking row 2 shows
        // fragmentList.get(2), the SelectExternalFragment instance.
        settingRecyclerAdapter = new SettingRecyclerAdapter(getContext(), setting_data, (sideMenu, position, isShowingOnFocus) -> {
            changeFragment(fragmentList.get(position));
            return null;
        });
        setting_list.setAdapter(settingRecyclerAdapter);
        setting_list.setSelectedPosition(0);
        setting_list.setNumColumns(1);
        setting_list.setPreserveFocusAfterLayout(true);
        // Remembers the selected row, so the listener can move the selected state to the new one.
        View[] previousSelectedView = new View[]{null};
        setting_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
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
        // Shows the first page without waiting for a click, so the content area is filled when the
        // screen opens.
        changeFragment(fragmentList.get(0));
        return view;
    }

    /**
     * Each page fragment is created once here and reused on every later switch. To add a setting,
     * append a SideMenu and its fragment at the same index in both lists.
     */
    private void setSettingData() {
        setting_data = new ArrayList<>();
        setting_data.add(new SideMenu(getString(R.string.language), R.drawable.icon_language, "language"));
        setting_data.add(new SideMenu(getString(R.string.parental_control), R.drawable.icon_lock, "parental control"));
        setting_data.add(new SideMenu(getString(R.string.select_external_players), R.drawable.icon_media, "select external player"));
        setting_data.add(new SideMenu(getString(R.string.hide_series_categories), R.drawable.icon_hiding, "hide series categories"));
        setting_data.add(new SideMenu(getString(R.string.add_series_categories), R.drawable.icon_hiding, "add series categories"));
        setting_data.add(new SideMenu(getString(R.string.osd_time), R.drawable.icon_osd, "osd time"));
        setting_data.add(new SideMenu(getString(R.string.delete_cache), R.drawable.ic_delete_sweep, "delete cache"));
        fragmentList = new ArrayList<>();
        fragmentList.add(new LanguageFragment());
        fragmentList.add(new ParentalControlFragment());
        fragmentList.add(new SelectExternalFragment());
        fragmentList.add(new HideSeriesCategoryFragment());
        fragmentList.add(new AddChannelToHomeFragment());
        fragmentList.add(new OsdTimeFragment());
        fragmentList.add(new DeleteCacheFragment());
    }

    private void changeFragment(Fragment fragment) {
        // Replaces whatever page is in frame_layout. Each switch also pushes a back-stack entry in
        // the child manager, and commitAllowingStateLoss lets the switch go ahead even after the
        // fragment's state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Only key-down actions are forwarded; key-up events fall through and return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("setting_key", event.getKeyCode() + "");
            // Pages are checked in list order, and the first visible one that returns true
            // consumes the event. A page that returns false, such as SelectExternalFragment, lets
            // the loop continue.
            for (MyFragment fragment : fragmentList) {
                if (fragment.isVisible()) {
                    if (fragment.myOnKeyDown(event))
                        return true;
                }
            }
        }
        return false;
    }
}
