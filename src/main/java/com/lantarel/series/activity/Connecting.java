/*
 * Shows a progress screen while the playlist for the stored account loads, then opens
 * HomeActivity. When started with from_main it first re-authenticates the stored credentials
 * against the stored host. Only an "active" status continues, into BaseActivity's category and
 * series chain. The base class reports progress and the outcome through the sendProgress and
 * doNextTask overrides. Back, or a failed login, returns to DnsActivity with the remembered
 * playlist position reset to -1.
 */
package com.lantarel.series.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarel.series.R;
import com.lantarel.series.apps.Constants;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Configuration;
import com.lantarel.series.models.User;
import com.lantarel.series.models.UserResponse;
import com.lantarel.series.remote.RetroClass;
import com.lantarel.series.utils.Utils;
import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Connecting extends BaseActivity {

    TextView txt_connecting;
    ProgressBar progressBar;
    /**
     * Declared again here, so this class's code uses its own helper while the inherited download
     * methods use the base field. Both read the same preferences.
     */
    SharedPreferenceHelper sharedPreferenceHelper;
    User user = new User();
    boolean from_main = false;
    Configuration configuration;
    ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        Utils.FullScreenCall(this);
        txt_connecting = findViewById(R.id.txt_connecting);
        progressBar = findViewById(R.id.progressbar);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();
        // The stored User supplies the host, username and password for both paths below.
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        from_main = getIntent().getBooleanExtra("from_main", false);
        logo = findViewById(R.id.logo);
        // A non-empty logo address from the configuration is loaded, with the launcher icon used
        // while loading and on error. Otherwise the launcher icon is shown directly.
        if (configuration.getIcons().getLogo() != null && !configuration.getIcons().getLogo().isEmpty()) {
            Glide.with(this).load(configuration.getIcons().getLogo()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(logo);
        } else {
            Glide.with(this).load(R.mipmap.ic_launcher).into(logo);
        }

        // Re-authenticates only when opened with from_main. Otherwise the stored session is
        // trusted and the download starts at once.
        if (from_main) {
            goToLogin(user.getUsername(), user.getPassword());
        } else {
            goToPlayList(user, false);
        }

    }

    private void goToLogin(String username, String password) {
        String host = user.getHost_url();
        RetroClass.getAPIService(host).authentication(username, password).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // After back the screen is finishing and the user is on the portal list already.
                if (isFinishing()) {
                    return;
                }
                try {
                    // A null body or a missing user_info throws inside the try and lands in the
                    // catch, which is handled the same as an inactive account.
                    if (response.body().getUser_info().getStatus().equalsIgnoreCase("active")) {
                        response.body().getUser_info().setHost_url(host);
                        sharedPreferenceHelper.setSharedPreferenceHostUrl(host);
                        sharedPreferenceHelper.setSharedPreferenceUsername(username);
                        sharedPreferenceHelper.setSharedPreferencePassword(password);
                        sharedPreferenceHelper.setSharedPreferenceUser(response.body().getUser_info());
                        // Stores the server's clock offset for later use by Constants before
                        // loading begins.
                        Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                        // Passes the User read in onCreate, not the freshly saved user_info, so
                        // the download uses the stored credentials.
                        goToPlayList(user, false);
                        Toasty.success(Connecting.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT, true).show();
                    } else {
                        goToSelectPlaylist();
                        Toasty.error(Connecting.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toasty.error(Connecting.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    goToSelectPlaylist();
                }

            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                Toasty.error(Connecting.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
                goToSelectPlaylist();
            }
        });
    }

    private void goToSelectPlaylist() {
        // Position -1 tells DnsActivity that no playlist is remembered.
        sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(-1);
        Intent intent = new Intent(this, DnsActivity.class);
        intent.putExtra("is_home", false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void sendProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void doNextTask(boolean is_success) {
        // Success forces the bar to 100 and replaces this screen with HomeActivity. Failure only
        // shows a toast and leaves the user here to press back.
        if (is_success) {
            progressBar.setProgress(100);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            // Posted to the UI thread so the toast is safe whichever thread delivers the failure.
            runOnUiThread(() -> Toasty.error(Connecting.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Stops the chain first, so a request that finishes after the user leaves does not
                // also open HomeActivity.
                stopLoadingData(true);
                sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(-1);
                Intent intent = new Intent(Connecting.this, DnsActivity.class);
                intent.putExtra("is_home", false);
                startActivity(intent);
                finish();
            }
        }
        // The back press still reaches the default handling after this screen finishes itself.
        return super.dispatchKeyEvent(event);
    }
}
