/*
 * Settings page whose button deletes every file and folder inside the app's cache directory, then
 * shows a toast; it handles no key presses.
 */
package com.lantarel.series.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lantarel.series.R;
import com.lantarel.series.fragment.MyFragment;

import java.io.File;

/**
 * Settings page with one button that empties the app's cache directory.
 */
public class DeleteCacheFragment extends MyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_cache, container, false);
        view.findViewById(R.id.btn_delete_cache).setOnClickListener(v -> {
            deleteContents(getContext().getCacheDir());
            Toast.makeText(getContext(), R.string.cache_deleted, Toast.LENGTH_SHORT).show();
        });
        return view;
    }

    /**
     * Deletes everything under dir, subdirectories first; dir itself stays.
     */
    private void deleteContents(File dir) {
        for (File file : dir.listFiles()) {
            // A directory is emptied first, because File.delete removes only an empty directory.
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        return false;
    }
}
