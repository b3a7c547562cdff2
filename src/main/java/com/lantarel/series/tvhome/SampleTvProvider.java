package com.lantarel.series.tvhome;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

import com.lantarel.series.activity.LaunchedSeasonActivity;
import com.lantarel.series.apps.GetRealmModels;
import com.lantarel.series.models.CategoryModel;
import com.lantarel.series.models.SeriesModel;

/**
 * Publishes a series category as a preview channel of the TV home screen, one preview program per
 * series; a program opens LaunchedSeasonActivity with the data URI lantarelseries://series/<id>.
 */
public class SampleTvProvider {
    private static final String SCHEME = "lantarelseries";
    private static final String SERIES_HOST = "series";

    /**
     * Inserts the channel and its programs and keeps the channel id on the category (for its
     * removal); returns the channel id, or null when no channel was inserted.
     */
    public static Long addChannel(Context context, CategoryModel category) {
        Intent appLink = new Intent(Intent.ACTION_MAIN);
        appLink.addCategory(Intent.CATEGORY_LAUNCHER);
        appLink.setPackage(context.getPackageName());

        ContentValues channelValues = new ContentValues();
        channelValues.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        channelValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, category.getName());
        channelValues.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, category.getId());
        channelValues.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, appLink.toUri(Intent.URI_INTENT_SCHEME));
        Uri channelUri = context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channelValues);
        if (channelUri == null) {
            return null;
        }
        long channelId = ContentUris.parseId(channelUri);
        category.setSetChannelPublishedId(channelId);

        for (SeriesModel series : GetRealmModels.getSeriesFromRealm(context, category.getId(), "")) {
            Uri seriesUri = Uri.parse(SCHEME + "://" + SERIES_HOST + "/" + series.getSeries_id());
            Intent intent = new Intent(Intent.ACTION_VIEW, seriesUri, context, LaunchedSeasonActivity.class);

            ContentValues programValues = new ContentValues();
            programValues.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            programValues.put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_TV_SERIES);
            programValues.put(TvContract.PreviewPrograms.COLUMN_TITLE, series.getName());
            programValues.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, series.getStream_icon());
            programValues.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, series.getSeries_id());
            programValues.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, programValues);
        }
        return channelId;
    }

    /** Deletes the channel (the provider removes its programs with it). */
    public static void deleteChannel(Context context, long channelId) {
        context.getContentResolver().delete(TvContract.buildChannelUri(channelId), null, null);
    }

    /** The series id of a program's data URI lantarelseries://series/<id>. */
    public static String decodeVideoId(Uri uri) {
        return uri.getLastPathSegment();
    }
}
