/*
 * Gathers, on an AsyncTask, every channel row that the TV provider returns to a query of its
 * channels. It then queries each channel's preview programs in turn, so n channels cost n + 1
 * provider queries. Each ChannelPlaylistId carries the channel's internal provider id, its row id
 * and the ProgramClipIds of its programs. onPostExecute passes the finished list, which may be
 * empty, to the listener.
 */
package com.lantarel.series.tvhome;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's published channels and their preview programs from the TV provider off the main
 * thread, and hands them to the listener on the main thread.
 */
public class LoadPublishedChannels extends AsyncTask<Void, Void, List<LoadPublishedChannels.ChannelPlaylistId>> {

    public interface Listener {
        void onPublishedChannelsLoaded(List<ChannelPlaylistId> channelPlaylistIds);
    }

    /**
     * The column order fixes the cursor indexes read below: index 0 is the row id and index 1 is
     * the internal provider id.
     */
    private static final String[] CHANNELS_PROJECTION = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID
    };

    /**
     * Indexes 0, 1 and 2 are the program's row id, its internal provider id and its interaction
     * count.
     */
    private static final String[] PROGRAMS_PROJECTION = {
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.PreviewPrograms.COLUMN_INTERACTION_COUNT
    };

    private final Context mContext;
    private final Listener mListener;

    public LoadPublishedChannels(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected List<ChannelPlaylistId> doInBackground(Void... params) {
        List<ChannelPlaylistId> channelPlaylistIds = new ArrayList<>();
        // A ContentResolver query can return null, which yields an empty list; try-with-resources
        // skips closing a null resource.
        try (Cursor channels = mContext.getContentResolver().query(
                TvContract.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null)) {
            while (channels != null && channels.moveToNext()) {
                ChannelPlaylistId channel = new ChannelPlaylistId(channels.getString(1), channels.getLong(0));
                // Each program cursor is closed before the next channel row is read, so at most
                // two cursors are open at once.
                try (Cursor programs = mContext.getContentResolver().query(
                        TvContract.buildPreviewProgramsUriForChannel(channel.mChannelId),
                        PROGRAMS_PROJECTION, null, null, null)) {
                    while (programs != null && programs.moveToNext()) {
                        channel.mProgramClipIds.add(
                                new ProgramClipId(programs.getString(1), programs.getLong(0), programs.getInt(2)));
                    }
                }
                // A channel whose program query returns nothing or null is still added, with an
                // empty program list.
                channelPlaylistIds.add(channel);
            }
        }
        return channelPlaylistIds;
    }

    @Override
    protected void onPostExecute(List<ChannelPlaylistId> channelPlaylistIds) {
        // Runs on the main thread after doInBackground has returned.
        mListener.onPublishedChannelsLoaded(channelPlaylistIds);
    }

    /** A published channel: the category id it was made from, its channel id and its programs. */
    public static class ChannelPlaylistId {
        String mId;
        long mChannelId;
        /**
         * Filled only during doInBackground; the getter hands out this same list, not a copy.
         */
        List<ProgramClipId> mProgramClipIds = new ArrayList<>();

        ChannelPlaylistId(String id, long channelId) {
            mId = id;
            mChannelId = channelId;
        }

        public String getmId() {
            return mId;
        }

        public long getmChannelId() {
            return mChannelId;
        }

        public List<ProgramClipId> getmProgramClipIds() {
            return mProgramClipIds;
        }
    }

    /** A published program: the series id it was made from, its program id and its view count. */
    public static class ProgramClipId {
        String mId;
        long mProgramId;
        int mViewCount;

        ProgramClipId(String id, long programId, int viewCount) {
            mId = id;
            mProgramId = programId;
            mViewCount = viewCount;
        }

        public String getmId() {
            return mId;
        }

        public long getmProgramId() {
            return mProgramId;
        }

        public int getmViewCount() {
            return mViewCount;
        }
    }
}
