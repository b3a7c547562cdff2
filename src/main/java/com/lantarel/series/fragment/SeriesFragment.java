/*
 * Shows series grouped by category on a TV-style screen: a one-column category list drives a
 * series grid, and the focused series fills a details panel. Picking a category loads its series
 * from Realm, saves the position in shared preferences and resets the grid to the first item.
 * Remote keys routed through myOnKeyDown move focus between the list and the top search and
 * setting icons, and toggle a full view that shifts two guidelines and widens the grid from four
 * to six columns. The search dialog maps a chosen result back to its index in the loaded list and
 * jumps there.
 */
package com.lantarel.series.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.activity.HomeActivity;
import com.lantarel.series.activity.SeasonActivity;
import com.lantarel.series.adapter.CategoryRecyclerAdapter;
import com.lantarel.series.adapter.SeriesRecyclerAdapter;
import com.lantarel.series.apps.Constants;
import com.lantarel.series.apps.FatCatTVApp;
import com.lantarel.series.apps.GetRealmModels;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.dialogfragment.SearchDlgFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.Configuration;
import com.lantarel.series.models.SeriesModel;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SeriesFragment extends MyFragment implements View.OnClickListener, View.OnFocusChangeListener {
    ConstraintLayout fullContainer;
    LiveVerticalGridView category_list, series_grid;
    ImageView series_image, image_search, image_setting, image_logo;
    TextView txt_name, txt_year, txt_cast, txt_director, txt_category, txt_duration, txt_rating, txt_description;
    CategoryRecyclerAdapter categoryRecyclerAdapter;
    SeriesRecyclerAdapter seriesGridAdapter;
    List<CategoryModel> series_categories;
    List<SeriesModel> seriesModels;
    /**
     * category_pos is the category whose series are loaded; series_pos is the index in
     * seriesModels last focused, clicked or picked from search.
     */
    int category_pos, series_pos = 0;
    /**
     * The category row that last got focus or a click; DPAD_UP leaves the list for the top icons
     * only when it is 0.
     */
    int focus_pos = 0;
    /**
     * True while the grid is in the six-column full view; only then does a click open the series.
     */
    boolean is_full = false;
    SearchDlgFragment dlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    Configuration configuration;
    /**
     * Lets the first onResume after onCreateView skip reloading categories that were just loaded.
     */
    boolean is_create = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_series, container, false);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        configuration = sharedPreferenceHelper.getConfiguration();
        // initView reads configuration, so it has to run after configuration is loaded above.
        initView(rootView);
        // Applies the hidden-category preference; the list used below is then read from
        // FatCatTVApp.series_categories_filter.
        Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
        series_categories = FatCatTVApp.series_categories_filter;

        // Restores the last chosen category, so focus_pos and category_pos both start at the saved
        // index.
        focus_pos = category_pos = sharedPreferenceHelper.getSharedPreferenceSeriesCategoryPos();
        // A click loads that category's series; focus alone only updates focus_pos, so moving
        // through the list does not reload the grid.
        categoryRecyclerAdapter = new CategoryRecyclerAdapter(getContext(), new ArrayList<>(), false, (model, pos, is_click) -> {
            if (is_click) {
                focus_pos = pos;
                setSeriesToAdapter(pos);
            } else {
                focus_pos = pos;
            }
            return null;
        });
        categoryRecyclerAdapter.setData(series_categories, category_pos);
        category_list.setAdapter(categoryRecyclerAdapter);
        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // One-element array so the anonymous listener can keep and replace the last selected row
        // between calls; it clears that row's selected state and marks the new one, so at most one
        // category row shows as selected.
        final View[] previousSelectedCategoryView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedCategoryView[0] != null) {
                    previousSelectedCategoryView[0].setSelected(false);
                }
                previousSelectedCategoryView[0] = child != null ? child.itemView : null;
                if (previousSelectedCategoryView[0] != null) {
                    previousSelectedCategoryView[0].setSelected(true);
                }
            }
        });

        // A click opens SeasonActivity only in full view and does nothing in the four-column view;
        // the non-click, non-long event refreshes the details panel; a long press toggles the
        // favourite through GetRealmModels and redraws that cell.
        seriesGridAdapter = new SeriesRecyclerAdapter(getContext(), new ArrayList<>(), series_grid, (model, pos, is_click, is_long) -> {
            if (is_click) {
                if (is_full) {
                    series_pos = pos;
                    Intent intent = new Intent(getContext(), SeasonActivity.class);
                    intent.putExtra("series_id", model.getSeries_id());
                    intent.putExtra("series_name", model.getName());
                    intent.putExtra("image_url", model.getStream_icon());
                    startActivity(intent);
                }
            } else if (!is_long) {
                series_pos = pos;
                setSeriesInfo(pos);
            } else {
                series_pos = pos;
                // The message is picked from the flag before setFavoriteSeries runs, so a series
                // that is already a favourite gets the removed message.
                if (seriesModels.get(series_pos).isIs_favorite())
                    Toast.makeText(getContext(), "This series is removed from Favorite", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "This series is added to Favorite", Toast.LENGTH_SHORT).show();
                GetRealmModels.setFavoriteSeries(getContext(), seriesModels.get(series_pos));
                seriesGridAdapter.notifyItemChanged(pos);
            }
            return null;
        });
        series_grid.setAdapter(seriesGridAdapter);
        // Four columns match the narrow view; the code that sets is_full to true switches to six.
        series_grid.setNumColumns(4);
        series_grid.setLoop(false);
        series_grid.setPreserveFocusAfterLayout(true);
        // Same single-selected-row bookkeeping as the category list, applied to grid cells.
        final View[] previousSelectedSeriesView = {null};
        series_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (previousSelectedSeriesView[0] != null) {
                    previousSelectedSeriesView[0].setSelected(false);
                }
                previousSelectedSeriesView[0] = child != null ? child.itemView : null;
                if (previousSelectedSeriesView[0] != null) {
                    previousSelectedSeriesView[0].setSelected(true);
                }
            }
        });
        // Fills the grid for the restored category, which also resets series_pos to 0.
        setSeriesToAdapter(category_pos);

        // The top icons start unfocusable so D-pad moves stay in the lists; DPAD_UP on the first
        // category makes them focusable.
        image_search.setFocusable(false);
        image_setting.setFocusable(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView and is skipped; later resumes re-apply the
        // hidden-category filter and rebind the list at category_pos, without reloading the series
        // grid.
        if (is_create)
            is_create = false;
        else {
            Constants.getSeriesFilter(sharedPreferenceHelper.getSharedPreferenceInvisibleSeriesCategory());
            series_categories = FatCatTVApp.series_categories_filter;
            categoryRecyclerAdapter.setData(series_categories, category_pos);
        }
    }

    /**
     * pos must index series_categories. Loads that category's series with an empty search key,
     * saves pos, shows the name with a count such as "Drama (12)" and selects the first cell;
     * details are filled only when the list is non-empty, so an empty category leaves the previous
     * details on screen.
     */
    private void setSeriesToAdapter(int pos) {
        sharedPreferenceHelper.setSharedPreferenceSeriesCategoryPos(pos);
        category_pos = pos;
        seriesModels = GetRealmModels.getSeriesFromRealm(getContext(), series_categories.get(pos).getId(),"");
        txt_category.setText(series_categories.get(category_pos).getName() + " (" + seriesModels.size() + ")");
        seriesGridAdapter.setMovieData(seriesModels, false);
        series_pos = 0;
        series_grid.setSelectedPosition(series_pos);
        if (seriesModels.size() > 0)
            setSeriesInfo(series_pos);
    }

    /**
     * Fills the details panel from seriesModels at pos; a null or empty icon URL loads the default
     * background, which also serves as placeholder and error image for real URLs.
     */
    private void setSeriesInfo(int pos) {
        txt_name.setText(seriesModels.get(pos).getName());
        if (seriesModels.get(pos).getStream_icon() != null && !seriesModels.get(pos).getStream_icon().equals(""))
            Picasso.get().load(seriesModels.get(pos).getStream_icon()).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(series_image);
        else
            Picasso.get().load(R.drawable.default_bg).into(series_image);

        // The year is always cleared here, and txt_duration is never set by this method.
        txt_year.setText("");
        txt_cast.setText(seriesModels.get(pos).getCast());
        txt_rating.setText(String.valueOf(seriesModels.get(pos).getRating()));
        txt_director.setText(seriesModels.get(pos).getDirector());
        txt_description.setText(seriesModels.get(pos).getPlot());
    }

    /**
     * Positions both guidelines from is_full: full view puts guide_line0 at -0.30 and guide_line1
     * at 0, narrow view puts them at 0 and 0.30, a shift of 0.30 of the width. Callers set is_full
     * and the column count first.
     */
    private void setFull() {
        ConstraintSet set = new ConstraintSet();
        set.clone(fullContainer);
        if (is_full) {
            set.setGuidelinePercent(R.id.guide_line0, -0.30f);
            set.setGuidelinePercent(R.id.guide_line1, 0.0f);
        } else {
            set.setGuidelinePercent(R.id.guide_line0, 0.0f);
            set.setGuidelinePercent(R.id.guide_line1, 0.30f);
        }
        // beginDelayedTransition needs KITKAT, so older versions jump to the new layout without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(fullContainer);
        }
        set.applyTo(fullContainer);
    }

    /**
     * Binds views by id and hooks both top icons to this fragment's click and focus handlers;
     * series_image and series_grid come from the movie_image and movie_grid ids.
     */
    private void initView(View rootView) {
        fullContainer = rootView.findViewById(R.id.fullContainer);
        category_list = rootView.findViewById(R.id.category_list);
        series_image = rootView.findViewById(R.id.movie_image);
        txt_name = rootView.findViewById(R.id.txt_name);
        txt_year = rootView.findViewById(R.id.txt_year);
        txt_duration = rootView.findViewById(R.id.txt_duration);
        txt_rating = rootView.findViewById(R.id.txt_rating);
        txt_cast = rootView.findViewById(R.id.txt_cast);
        txt_director = rootView.findViewById(R.id.txt_director);
        txt_description = rootView.findViewById(R.id.txt_description);
        txt_category = rootView.findViewById(R.id.txt_category_name);
        series_grid = rootView.findViewById(R.id.movie_grid);
        image_search = rootView.findViewById(R.id.image_search);
        image_setting = rootView.findViewById(R.id.image_setting);
        image_logo = rootView.findViewById(R.id.image_logo);
        image_search.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        image_search.setOnFocusChangeListener(this);
        image_setting.setOnFocusChangeListener(this);
        configuration.setupBackgroundActivity(getActivity());
        // The logo is replaced only when the configuration has a non-empty logo URL; otherwise the
        // layout's own image stays.
        if(configuration.getIcons() != null && configuration.getIcons().getLogo() != null && !configuration.getIcons().getLogo().isEmpty()) {
            Glide.with(getContext()).load(configuration.getIcons().getLogo()).placeholder(R.drawable.logo_mm).error(R.drawable.logo_mm).into(image_logo);
        }
    }

    /**
     * Handles only ACTION_DOWN; returning true consumes the key, false passes it on to the
     * caller's default handling.
     */
    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // In full view, Back returns to the narrow view and the category list only when
                // series are loaded; outside full view it asks HomeActivity for the exit dialog.
                // Back is consumed in every case, even when nothing changes.
                case KeyEvent.KEYCODE_BACK:
                    if (is_full) {
                        if (seriesModels.size() > 0) {
                            series_grid.setNumColumns(4);
                            is_full = false;
                            setFull();
                            category_list.requestFocus();
                        }
                    }
                    else if(getActivity() instanceof HomeActivity){
                        ((HomeActivity)getActivity()).showExitDlgFragment();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Only the first category row hands focus upward, after making the icons
                    // focusable so requestFocus can land on them.
                    if (category_list.hasFocus() && focus_pos == 0) {
                        image_search.setFocusable(true);
                        image_setting.setFocusable(true);
                        image_search.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Going down from either icon makes both unfocusable again and returns focus
                    // to the category list.
                    if (image_search.hasFocus() || image_setting.hasFocus()) {
                        image_search.setFocusable(false);
                        image_setting.setFocusable(false);
                        category_list.requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left is swallowed on the search icon and in the category list, so focus
                    // cannot leave them that way.
                    if (image_search.hasFocus()) {
                        return true;
                    } else if (category_list.hasFocus()) {
                        return true;
                    } else if (series_grid.hasFocus()) {
                        // In the six-column view, series_pos % 6 == 0 marks the first column, e.g.
                        // index 12; there Left collapses back to four columns. The key is not
                        // consumed, so default handling still runs.
                        if ((series_pos % 6) == 0) {
                            series_grid.setNumColumns(4);
                            is_full = false;
                            setFull();
                            category_list.setFocusable(true);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right from the category list enters full view only when the loaded category
                    // has series; the key is then passed on.
                    if (category_list.hasFocus()) {
                        if (seriesModels.size() > 0) {
                            series_grid.setNumColumns(6);
                            is_full = true;
                            setFull();
                        }
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void doSearch() {
        super.doSearch();
        // Searches within the current category.
        showSearchDlgFragment(category_pos, false);
    }

    /**
     * If a dialog tagged fragment_search already exists, the method returns early without
     * committing the transaction or showing a new dialog.
     */
    private void showSearchDlgFragment(int pos, boolean is_all) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_search");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        // Create and show the dialog.
        dlgFragment = SearchDlgFragment.newInstance(series_categories.get(pos), 2);
        // The callback gives an index within the results for key, so the same Realm query is rerun
        // to get that series' name, which is then mapped to its index in the loaded seriesModels;
        // a name not found there maps to 0.
        dlgFragment.setSearchItemClickListener((position, key) -> {
            dlgFragment.dismiss();
            series_pos = seriesPositionByName(GetRealmModels.getSeriesFromRealm(getContext(), series_categories.get(pos).getId(),key).get(position).getName());
            // A search hit always enters full view with six columns, shows the details and focuses
            // the matching cell.
            is_full = true;
            series_grid.setNumColumns(6);
            setFull();
            setSeriesInfo(series_pos);
            series_grid.setSelectedPosition(series_pos);
            series_grid.requestFocus();
        });
        dlgFragment.show(fm, "fragment_search");
    }

    /**
     * Linear, case-insensitive name match returning the first hit; no match returns 0, the same as
     * a real match at index 0.
     */
    private int seriesPositionByName(String name) {
        for (int j = 0; j < seriesModels.size(); j++) {
            if (seriesModels.get(j).getName().equalsIgnoreCase(name))
                return j;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_search:
                showSearchDlgFragment(category_pos, false);
                break;
            case R.id.image_setting:
                // Settings open only when hosted by HomeActivity; otherwise the click is ignored.
                if(getActivity() instanceof HomeActivity){
                    ((HomeActivity) getActivity()).showSettingOptionDlgFragment();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused icon shows at full size and an unfocused one at 80%, the only focus cue for
        // these icons.
        switch (v.getId()) {
            case R.id.image_search:
                if (hasFocus) {
                    image_search.setScaleX(1.0f);
                    image_search.setScaleY(1.0f);
                } else {
                    image_search.setScaleX(0.8f);
                    image_search.setScaleY(0.8f);
                }
                break;
            case R.id.image_setting:
                if (hasFocus) {
                    image_setting.setScaleX(1.0f);
                    image_setting.setScaleY(1.0f);
                } else {
                    image_setting.setScaleX(0.8f);
                    image_setting.setScaleY(0.8f);
                }
                break;
        }
    }
}
