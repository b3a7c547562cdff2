/*
 * Lazily builds, once per process, the ExoPlayer factories that the players share. One HTTP data
 * source factory feeds both the playback data source factory and the download manager. The
 * download tracker sits on a download cache in the app's files directory. Each getter is
 * synchronized on the class, so concurrent first calls still create a single instance, and each
 * getter keeps only the application context.
 */
package com.lantarel.series.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Shared ExoPlayer parts of the players: one data source factory, the renderers factory and one
 * download tracker over the app's download index.
 */
public final class DemoUtil {
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    private static DefaultHttpDataSource.Factory httpDataSourceFactory;
    private static DataSource.Factory dataSourceFactory;
    private static DownloadTracker downloadTracker;

    private DemoUtil() {}

    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // This factory reads local schemes such as file or content itself, and sends http and
            // https requests to the shared HTTP factory.
            dataSourceFactory = new DefaultDataSourceFactory(context.getApplicationContext(), getHttpDataSourceFactory());
        }
        return dataSourceFactory;
    }

    /** PREFER puts extension decoders before the platform ones, ON after them. */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        int extensionRendererMode = preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            context = context.getApplicationContext();
            ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(context);
            // NoOpCacheEvictor never removes entries, so downloaded media stays until it is
            // deleted. SimpleCache locks its folder, so it must be built only once, inside the
            // null check.
            SimpleCache downloadCache = new SimpleCache(new File(context.getFilesDir(), DOWNLOAD_CONTENT_DIRECTORY),
                    new NoOpCacheEvictor(), databaseProvider);
            DownloadManager downloadManager = new DownloadManager(context, databaseProvider, downloadCache,
                    getHttpDataSourceFactory());
            downloadTracker = new DownloadTracker(downloadManager);
        }
        return downloadTracker;
    }

    /**
     * This method takes the same class lock as the public getters; Java locks are reentrant, so
     * calling it from inside them cannot deadlock.
     */
    private static synchronized DefaultHttpDataSource.Factory getHttpDataSourceFactory() {
        if (httpDataSourceFactory == null) {
            httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        }
        return httpDataSourceFactory;
    }
}
