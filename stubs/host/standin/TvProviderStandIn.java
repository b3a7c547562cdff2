// Stand-in for the TV provider of Android TV (authority android.media.tv), which the host registers as a device has it.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TV provider of Android TV (authority android.media.tv): keeps the tables channel
 * and preview_program in memory, for the TvContract URIs of channels and preview programs.
 * Register it with Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv").
 */
public class TvProviderStandIn extends ContentProvider {
    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new LinkedHashMap<>());
    }

    /** The rows the URI names: all, the one of its id, or those of its channel parameter. */
    private List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        String channel = uri.getQueryParameter("channel");
        for (ContentValues row : table(uri).values()) {
            if (uri.getPathSegments().size() > 1 && row.getAsLong(BaseColumns._ID) != ContentUris.parseId(uri)) continue;
            if (channel != null && !channel.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) continue;
            rows.add(row);
        }
        return rows;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = rows(uri);
        if (projection == null) {
            Set<String> columns = new LinkedHashSet<>();
            columns.add(BaseColumns._ID);
            for (ContentValues row : table(uri).values()) columns.addAll(row.keySet());
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, unlike the Android TV provider, which returns the
        // MIME type of channels or programs.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String name = uri.getPathSegments().get(0);
        long id = lastIds.merge(name, 1L, Long::sum);
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, id);
        table(uri).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        for (ContentValues row : rows) {
            long id = row.getAsLong(BaseColumns._ID);
            table(uri).remove(id);
            if (uri.getPathSegments().get(0).equals("channel"))
                tables.getOrDefault("preview_program", new HashMap<>()).values().removeIf(
                        p -> String.valueOf(id).equals(p.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID)));
        }
        return rows.size();
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        for (ContentValues row : rows) row.putAll(values);
        return rows.size();
    }
}
