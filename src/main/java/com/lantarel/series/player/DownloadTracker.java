package com.lantarel.series.player;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;

/** Looks up completed downloads in the download manager's index, so the players can play them. */
public class DownloadTracker {
    private static final String TAG = "DownloadTracker";

    private final DownloadIndex downloadIndex;

    public DownloadTracker(DownloadManager downloadManager) {
        downloadIndex = downloadManager.getDownloadIndex();
    }

    /** The request of the completed download of this uri, or null when there is none. */
    public DownloadRequest getDownloadRequest(Uri uri) {
        try (DownloadCursor cursor = downloadIndex.getDownloads(Download.STATE_COMPLETED)) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                if (download.request.uri.equals(uri)) {
                    return download.request;
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
        return null;
    }
}
