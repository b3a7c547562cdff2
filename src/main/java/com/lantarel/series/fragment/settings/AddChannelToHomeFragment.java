/*
 * Lets the user pick series categories to publish as channels on the TV home screen. onCreateView
 * builds parallel name, id and checked arrays from the stored category list, skipping its first
 * entry. A row toggle then starts AddChannelInBackground or RemoveChannelInBackground for the
 * matching CategoryModel. A LoadPublishedChannels task, started in onCreateView and cancelled in
 * onDestroyView, reports channels already published through onPublishedChannelsLoaded, which
 * copies each channel id onto its category. selectedIds changes on the UI thread at toggle time
 * but is written back to preferences only when a background task finishes.
 */
package com.lantarel.series.fragment.settings;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lantarel.series.R;
import com.lantarel.series.adapter.HideCategoryRecyclerAdapter;
import com.lantarel.series.apps.LiveVerticalGridView;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.tvhome.LoadPublishedChannels;
import com.lantarel.series.tvhome.SampleTvProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddChannelToHomeFragment extends MyFragment implements LoadPublishedChannels.Listener{
    private static String TAG = "AddChannelToHomeFragment";
    LiveVerticalGridView category_list;
    HideCategoryRecyclerAdapter adapter;
    /**
     * Parallel arrays indexed by row position: row i holds the name, id and checked state of
     * stored category entry i+1.
     */
    String category_names[];
    String category_ids[];
    /**
     * Ids of categories the user has put on the home screen; loaded from preferences in
     * onCreateView and saved back after each add or remove task.
     */
    List<String> selectedIds = new ArrayList<>();

    boolean checkedItems[];

    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Request code sent with the channel-browsable request in
     * AddChannelInBackground.onPostExecute.
     */
    private static final int ADD_CHANNEL_REQUEST = 1;

    ProgressDialog progressDialog;
    ProgressBar progressBar;

    /**
     * Stored categories minus the first entry, so index pos matches row pos of the arrays above;
     * onPublishedChannelsLoaded writes published channel ids into these objects.
     */
    List<CategoryModel> categoryModels = new ArrayList<>();

    private boolean mPlaylistsLoadedFromServer = false;
    private AsyncTask mLoadPublishedChannelsTask;

    /**
     * Published channels keyed by category id (getmId), rebuilt on every load.
     */
    Map<String, LoadPublishedChannels.ChannelPlaylistId> mPublishedChannels = new HashMap<>();

    /**
     * Value pair of a program id and a view count, equal only when both fields match.
     */
    private static final class ClipData {
        long programId;
        int viewCount;

        ClipData(long programId, int viewCount) {
            this.programId = programId;
            this.viewCount = viewCount;
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof is false for null and for other types, so those compare unequal.
            if (!(obj instanceof ClipData)) {
                return false;
            }
            ClipData data = (ClipData) obj;
            return programId == data.programId && viewCount == data.viewCount;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by XOR of its high and low halves, then adds 17 and
            // the count; for programId 0x100000002 and viewCount 4 that is (1 ^ 2) + 17 + 4 = 24,
            // and equal objects always get equal hashes.
            return ((int) (programId ^ (programId >>> 32))) + 17 + viewCount;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_home, container, false);
        category_list = view.findViewById(R.id.category_list);
        progressBar = view.findViewById(R.id.progress_bar);

        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        selectedIds = sharedPreferenceHelper.getSharedPreferenceAddedCategory();
        categoryModels = sharedPreferenceHelper.getSharedPreferenceSeriesCategory();
        // Skip the first entry so indices line up with category_ids
        categoryModels = categoryModels.subList(1, categoryModels.size());


        // The flag is set just before the call, so the load in loadPublishedChannelsIfReady runs
        // on every view creation.
        mPlaylistsLoadedFromServer = true;
        loadPublishedChannelsIfReady();

        // Row i maps to stored entry i+1, so entries [All, Drama id 7, Comedy id 9] give names
        // [Drama, Comedy] and ids [7, 9]; the stored list needs at least one entry or subList
        // above throws.
        category_names = new String[sharedPreferenceHelper.getSharedPreferenceSeriesCategory().size()-1];
        category_ids = new String[sharedPreferenceHelper.getSharedPreferenceSeriesCategory().size()-1];
        checkedItems = new boolean[category_names.length];

        for(int i = 0; i<sharedPreferenceHelper.getSharedPreferenceSeriesCategory().size()-1; i++){
            CategoryModel categoryModel = sharedPreferenceHelper.getSharedPreferenceSeriesCategory().get(i+1);
            category_names[i] = categoryModel.getName();
            category_ids[i] = categoryModel.getId();
            // A row starts checked when its id is already in the saved selection.
            checkedItems[i] = selectedIds.contains(categoryModel.getId());
        }
        adapter = new HideCategoryRecyclerAdapter(category_names, checkedItems, (pos, is_checked)->{
            // Toggles are ignored while the progress bar is visible.
            if(progressBar.getVisibility()== View.GONE) {
                if (is_checked) {
                    // The contains check keeps the id from being listed twice; removeAll below
                    // drops every copy of it.
                    if (!selectedIds.contains(category_ids[pos]))
                        selectedIds.add(category_ids[pos]);
                    // pos indexes both category_ids and categoryModels, so in the example above
                    // pos 1 sends the Comedy model to the add task.
                    addMoviesToHomeScreen(pos);
                } else {
                    if (selectedIds.contains(category_ids[pos]))
                        selectedIds.removeAll(Collections.singletonList(category_ids[pos]));

                    removeMoviesFromHomeScreen(pos);
                }
            }
            return null;
        });

        category_list.setAdapter(adapter);
        // Focus starts on the first row, and one column makes the grid a plain vertical list.
        category_list.setSelectedPosition(0);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The holder array lets the anonymous listener update the remembered view, so
                // exactly one row is in the selected state at a time.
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

    private void loadPublishedChannelsIfReady() {
        // Returns without loading while the flag is false.
        if (!mPlaylistsLoadedFromServer) {
            return;
        }

        // Any earlier load is cancelled first, so the field only ever tracks the newest task.
        cleanUpLoadChannelsTask();
        // This fragment is passed as the listener, so the result arrives in
        // onPublishedChannelsLoaded.
        mLoadPublishedChannelsTask = new LoadPublishedChannels(getActivity(), this).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The load belongs to the view; onCreateView starts it again.
        cleanUpLoadChannelsTask();
    }

    private void cleanUpLoadChannelsTask() {
        if (mLoadPublishedChannelsTask != null) {
            // cancel(true) allows running background work to be interrupted; clearing the field
            // makes a second call do nothing.
            mLoadPublishedChannelsTask.cancel(true);
            mLoadPublishedChannelsTask = null;
        }
    }

    @Override
    public void onPublishedChannelsLoaded(List<LoadPublishedChannels.ChannelPlaylistId> channelPlaylistIds) {
        // Clearing first drops channels from an earlier load that are no longer reported.
        mPublishedChannels.clear();
        for (LoadPublishedChannels.ChannelPlaylistId channel : channelPlaylistIds) {
            mPublishedChannels.put(channel.getmId(), channel);
        }

        for(CategoryModel categoryModel : categoryModels){
            // A category with no matching published channel keeps whatever published id it already
            // had.
            LoadPublishedChannels.ChannelPlaylistId channel = mPublishedChannels.get(categoryModel.getId());
            if (channel != null) {
                categoryModel.setSetChannelPublishedId(channel.getmChannelId());

                Map<String, ClipData> publishedPrograms = new HashMap<>();
                for (LoadPublishedChannels.ProgramClipId clip : channel.getmProgramClipIds()) {
                    publishedPrograms.put(
                            clip.getmId(), new ClipData(clip.getmProgramId(), clip.getmViewCount()));
                }
            }
        }
    }

    private void addMoviesToHomeScreen(int pos){
        Log.e("category_id", category_ids[pos]);
        new AddChannelInBackground().execute(categoryModels.get(pos));
    }

    private void removeMoviesFromHomeScreen(int pos){
        Log.e("category_id", category_ids[pos]);
        new RemoveChannelInBackground().execute(categoryModels.get(pos));
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Reports every key as unhandled.
        return false;
    }

    /**
     * Publishes one category as a home-screen channel off the UI thread, then asks the system to
     * make it browsable.
     */
    private final class AddChannelInBackground extends AsyncTask<CategoryModel, Void, Long> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the dialog is up before the background call
            // starts.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("Add Series To Home");
            progressDialog.setMessage("Adding...");
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(CategoryModel... params) {
            CategoryModel category = params[0];
            // The returned Long is the new channel id handed to onPostExecute.
            return SampleTvProvider.addChannel(getContext(), category);
        }

        @Override
        protected void onPostExecute(Long channelId) {
            progressDialog.dismiss();
            // The selection is saved only after the channel exists, so preferences lag the
            // checkbox until then.
            sharedPreferenceHelper.setSharedPreferenceAddedCategory(selectedIds);
            // Standard TV provider action asking the user to approve showing the channel, with the
            // channel id in its extra.
            Intent intent = new Intent("android.media.tv.action.REQUEST_CHANNEL_BROWSABLE");
            intent.putExtra("android.media.tv.extra.CHANNEL_ID", channelId);
            try {
                startActivityForResult(intent, ADD_CHANNEL_REQUEST);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "could not start add channel approval UI", e);
            }

        }

    }

    /**
     * Deletes a category's published channel off the UI thread and then saves the selection.
     */
    private final class RemoveChannelInBackground extends AsyncTask<CategoryModel, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(CategoryModel... params) {
            CategoryModel category = params[0];
            // Uses the published id set by SampleTvProvider.addChannel or in
            // onPublishedChannelsLoaded.
            SampleTvProvider.deleteChannel(getActivity(), category.getSetChannelPublishedId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the deletion, so the saved selection reflects the
            // removal only once it has finished.
            sharedPreferenceHelper.setSharedPreferenceAddedCategory(selectedIds);
            super.onPostExecute(aVoid);
        }
    }
}
