/*
 * Lists the configured portals in a grid and logs the user into one of them. Portal definitions
 * come from the saved Configuration, and saved credentials come from a parallel list of
 * UserInfoModel kept in preferences. The two lists are matched by index, so onCreate pads the
 * credentials list until every portal has a slot. A tap logs in directly when the slot has a
 * username and opens the credentials dialog otherwise; a long press always opens that dialog for
 * editing. A successful login saves the session and the slot, then hands over to Connecting. A
 * failure reopens the dialog with the entered values.
 */
package com.lantarel.series.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantarel.series.R;
import com.lantarel.series.adapter.PortalAdapter;
import com.lantarel.series.apps.Constants;
import com.lantarel.series.apps.FatCatTVApp;
import com.lantarel.series.dialogfragment.ExitDlgFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Configuration;
import com.lantarel.series.models.UserInfoModel;
import com.lantarel.series.models.UserModel;
import com.lantarel.series.models.UserResponse;
import com.lantarel.series.remote.RetroClass;
import com.lantarel.series.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DnsActivity extends AppCompatActivity {


    GridView gridView;
    /**
     * Portal definitions from the configuration. Each index is the position used everywhere in
     * this class.
     */
    List<UserModel> userModels;
    EditText edtUser, edtPass;
    Button btnCancel, btnSave;
    Configuration configuration;
    AlertDialog dialog;
    PortalAdapter portalAdapter;
    TextView txt_dns;
    TextView txt_mac_address;
    SharedPreferenceHelper sharedPreferenceHelper;
    ExitDlgFragment exitDlgFragment;
    /**
     * Saved credentials per portal, at the same index as userModels.
     */
    List<UserInfoModel> userInfoModels = new ArrayList<>();
    SimpleDateFormat expired_format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * True when opened from home, where back returns to HomeActivity instead of asking to exit.
     */
    boolean is_home = false;
    int last_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns);
        Utils.FullScreenCall(this);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        gridView = findViewById(R.id.gridView);
        txt_mac_address = findViewById(R.id.txt_mac_address);
        configuration = sharedPreferenceHelper.getConfiguration();
        userModels = configuration.getUserModels();
        is_home = getIntent().getBooleanExtra("is_home", false);
        last_position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();

        userInfoModels = sharedPreferenceHelper.getSharedPreferenceUserInfoModels();
        // On a first run nothing is saved, so one blank slot is made per portal. With 3 portals,
        // the list becomes 3 empty entries.
        if (userInfoModels.size() == 0) {
            for (int i = 0; i < userModels.size(); i++) {
                userInfoModels.add(new UserInfoModel());
            }

        } else {
            if (userInfoModels.size() <= userModels.size()) {
                // pad with empty entries so every portal has one
                int missing = userModels.size() - userInfoModels.size();
                for (int i = 0; i < missing; i++) {
                    userInfoModels.add(new UserInfoModel());
                }
            } else {
                userInfoModels.subList(userModels.size(), userInfoModels.size()).clear();
            }
        }

        portalAdapter = new PortalAdapter(this, userModels, userInfoModels);
        gridView.setAdapter(portalAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            FatCatTVApp.is_first_launch = true;
            // Slots with a saved username log in without the dialog. A blank slot asks for
            // credentials first.
            if (!userInfoModels.get(position).getUsername().isEmpty()) {
                goToLogin(userInfoModels.get(position).getUsername(), userInfoModels.get(position).getPassword(), position);
            } else {
                showUserDlg(position, false);
            }
        });

        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            showUserDlg(position, true);
            return true;
        });

    }


    private void goToLogin(String username, String password, int position) {
        // The host comes from the tapped portal, not from the stored session, so each grid item
        // logs into its own server.
        String host = userModels.get(position).getUrl();
        RetroClass.getAPIService(host).authentication(username, password).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                try {
                    // A null body or a missing field throws and lands in the catch. Like an
                    // inactive status, this reopens the dialog in edit mode so the user can
                    // correct the entry.
                    if (response.body().getUser_info().getStatus().equalsIgnoreCase("active")) {
                        response.body().getUser_info().setHost_url(host);
                        sharedPreferenceHelper.setSharedPreferenceHostUrl(host);
                        sharedPreferenceHelper.setSharedPreferenceUser(response.body().getUser_info());
                        sharedPreferenceHelper.setSharedPreferenceUsername(username);
                        sharedPreferenceHelper.setSharedPreferencePassword(password);
                        Constants.setServerTimeOffset(response.body().getServerModel().getTimestamp_now(), response.body().getServerModel().getTime_now());
                        // Builds the slot entry from the server's user_info, so the values saved
                        // for this portal are those the server echoes back rather than the typed
                        // text.
                        UserInfoModel userInfoModel = new UserInfoModel();
                        userInfoModel.setUsername(response.body().getUser_info().getUsername());
                        userInfoModel.setPassword(response.body().getUser_info().getPassword());
                        if (response.body().getUser_info().getExp_date() == null) {
                            userInfoModel.setExpired_date("Unlimited");
                        } else {
                            // exp_date is treated as seconds since the epoch and multiplied by
                            // 1000 for Date. For example, "86400" gives 86,400,000 ms, one day
                            // after the epoch, formatted as yyyy-MM-dd. A non-numeric value throws
                            // and is treated as a failed login.
                            userInfoModel.setExpired_date(expired_format.format(new Date(Long.parseLong(response.body().getUser_info().getExp_date()) * 1000L)));
                        }
                        userInfoModel.setUrl(host);
                        // Replaces only this portal's slot; the others keep their saved
                        // credentials.
                        userInfoModels.set(position, userInfoModel);
                        sharedPreferenceHelper.setSharedPreferenceUserInfoModel(userInfoModels);
                        // Remembers which portal is active. Connecting and its back handler reset
                        // this to -1.
                        sharedPreferenceHelper.setSharedPreferenceLastPlaylistPosition(position);
                        Intent intent = new Intent(DnsActivity.this, Connecting.class);
                        // from_main false makes Connecting skip a second authentication and start
                        // the download at once.
                        intent.putExtra("from_main", false);
                        startActivity(intent);
                        finish();
                        Toasty.success(DnsActivity.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT, true).show();
                    } else {
                        showUserDlg(position, true);
                        Toasty.error(DnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toasty.error(DnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    showUserDlg(position, true);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Toasty.error(DnsActivity.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
                showUserDlg(position, true);
            }
        });
    }

    /**
     * Builds a fresh login dialog for a portal. In edit mode it is pre-filled from that portal's
     * slot, and Save starts goToLogin with the typed values. The EditText and dialog fields are
     * reassigned on every call, so the listeners always act on the newest dialog.
     */
    private void showUserDlg(int position, boolean is_edit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dlg_user_login, null);
        builder.setView(dialogView);
        dialogView.findViewById(R.id.linAlertCodePin).setBackgroundColor(Color.parseColor(configuration.getBackgroundColor()));
        txt_dns = dialogView.findViewById(R.id.txt_dns);
        txt_dns.setText(userModels.get(position).getName());
        edtUser = dialogView.findViewById(R.id.edit_user);
        edtUser.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        edtPass = dialogView.findViewById(R.id.edit_pass);
        edtPass.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        if (is_edit) {
            // Guards against a position with no slot yet before reading saved values.
            if (userInfoModels.size() > position) {
                if (!userInfoModels.get(position).getUsername().isEmpty()) {
                    edtUser.setText(userInfoModels.get(position).getUsername());
                    edtPass.setText(userInfoModels.get(position).getPassword());
                }
            }
        }
        btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnSave = dialogView.findViewById(R.id.btnOk);
        btnSave.setOnClickListener(v -> {
            // Both fields must be non-empty; the username is checked first, so only one warning is
            // shown at a time.
            if (TextUtils.isEmpty(edtUser.getText())) {
                Toasty.warning(this, getString(R.string.enter_user)).show();
            } else if (TextUtils.isEmpty(edtPass.getText())) {
                Toasty.warning(this, getString(R.string.enter_pass)).show();
            } else {
                // The dialog is dismissed before the request, so a failed login opens a new
                // dialog instead of stacking on this one.
                dialog.dismiss();
                goToLogin(edtUser.getText().toString(), edtPass.getText().toString(), position);
            }
        });

        // The field is read when the button is pressed, after the assignment below, so it refers
        // to this dialog.
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog = builder.create();
        // Not cancelable, so back or an outside touch cannot close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Inside the app, back returns home. At the entry screen it asks whether to quit
                // the app.
                if (is_home) {
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                } else {
                    showExitDlgFragment();
                }
                // The back key is consumed, so the default finish does not also run.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        // If a dialog with this tag is already shown, returns before creating another, so repeated
        // back presses do not stack exit dialogs.
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            return;
        }
        exitDlgFragment = new ExitDlgFragment();
        exitDlgFragment.setSelectButtonListener(id -> {
            // Cancel just closes the dialog; OK exits the app.
            if (id == R.id.btn_cancel) {
                exitDlgFragment.dismiss();
            } else if (id == R.id.btn_ok) {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ActivityManager.AppTask> tasks = am.getAppTasks();
                        if (tasks != null && tasks.size() > 0) {
                            tasks.get(0).setExcludeFromRecents(true);
                        }
                    }

                    finishAndRemoveTask();
                } else {
                    finish();
                }
            }
        });
        exitDlgFragment.show(fm, "fragment_alert");
    }


}
