/*
 * The launcher. Fetches the configuration from the master server off the main thread and stores
 * it; when the fetch fails the configuration stored before is used, and without one it stops with
 * a message. A configured version newer than the app's offers the update, then the remembered
 * portal is reopened through Connecting, or the portal list is shown.
 */
package com.lantarel.series.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lantarel.series.R;
import com.lantarel.series.dialog.UpdateDlg;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Configuration;
import com.lantarel.series.utils.Utils;

import masterclient.ApiClient;
import masterclient.Masterclient;

public class MainActivity extends AppCompatActivity {

    TextView txt_status;
    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.FullScreenCall(this);
        txt_status = findViewById(R.id.txt_status);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        new Thread(() -> {
            try {
                ApiClient apiClient = Masterclient.newApiClient();
                apiClient.setApplicationId(getPackageName());
                Configuration configuration = new Gson().fromJson(apiClient.getResponse("configuration"), Configuration.class);
                // An empty reply parses to null; storing it would drop the configuration kept before.
                if (configuration != null) {
                    sharedPreferenceHelper.setConfiguration(configuration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(this::checkVersion);
        }).start();
    }

    private void checkVersion() {
        Configuration configuration = sharedPreferenceHelper.getConfiguration();
        if (configuration == null) {
            txt_status.setText(R.string.no_configuration);
            return;
        }
        double app_version = 0;
        try {
            app_version = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (configuration.getVersion() > app_version) {
            new UpdateDlg(this, new UpdateDlg.DialogUpdateListener() {
                @Override
                public void OnUpdateSkipClick(Dialog dialog) {
                    goNext();
                }

                @Override
                public void OnUpdateNowClick(Dialog dialog) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(configuration.getApk())));
                    finish();
                }
            }).show();
        } else {
            goNext();
        }
    }

    private void goNext() {
        Intent intent;
        if (sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition() != -1 && sharedPreferenceHelper.getSharedPreferenceUser() != null) {
            intent = new Intent(this, Connecting.class);
            intent.putExtra("from_main", true);
        } else {
            intent = new Intent(this, DnsActivity.class);
            intent.putExtra("is_home", false);
        }
        startActivity(intent);
        finish();
    }
}
