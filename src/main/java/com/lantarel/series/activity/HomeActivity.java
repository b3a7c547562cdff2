/*
 * Main screen that shows one of two fragments in frame_layout and routes remote-control key
 * presses to whichever one is visible. The series list is shown first, and settings only on
 * request. An options dialog can switch to settings, move to DnsActivity, or start a refresh. The
 * refresh shows the progress bar and calls the inherited goToPlayList with the stored user, and
 * the doNextTask override hides the bar and toasts the outcome. A second dialog asks before
 * exiting, and both dialogs are looked up by fragment tag before a new one is created.
 */
package com.lantarel.series.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantarel.series.R;
import com.lantarel.series.dialogfragment.ExitDlgFragment;
import com.lantarel.series.dialogfragment.SettingOptionDlgFragment;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.fragment.SeriesFragment;
import com.lantarel.series.fragment.settings.SettingFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Configuration;
import com.lantarel.series.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    ExitDlgFragment exitDlgFragment;
    SettingOptionDlgFragment optionDlgFragment;
    /**
     * Holds the series fragment at index 0 and the settings fragment at index 1. The option
     * dialog's position 0 and dispatchKeyEvent both depend on this order and these contents.
     */
    public List<MyFragment> fragmentList;

    SharedPreferenceHelper sharedPreferenceHelper;
    Configuration configuration;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utils.FullScreenCall(this);
        progressBar = findViewById(R.id.progress_bar);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();

        fragmentList = new ArrayList<>();
        fragmentList.add(new SeriesFragment());
        fragmentList.add(new SettingFragment());

        // Starts on the series fragment; because changeFragment adds every replacement to the back
        // stack, this first screen is itself a back-stack entry.
        changeFragment(fragmentList.get(0));

    }

    public void showSettingOptionDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A dialog already registered under "fragment_option" is removed rather than shown again,
        // so a second request does not stack a duplicate; otherwise a new dialog is built and
        // shown under that tag.
        Fragment prev = fragmentManager.findFragmentByTag("fragment_option");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            optionDlgFragment = new SettingOptionDlgFragment();
            optionDlgFragment.setSelectItemClickListener((position) -> {
                // Menu positions map to actions: 0 swaps in the settings fragment, 1 opens
                // DnsActivity, 2 refreshes; any other position does nothing.
                switch (position) {
                    case 0:
                        changeFragment(fragmentList.get(1));
                        break;
                    case 1:
                        Intent intent = new Intent(HomeActivity.this, DnsActivity.class);
                        // DnsActivity receives is_home set to true, and finish() then closes this
                        // activity so it is not left on the task below.
                        intent.putExtra("is_home", true);
                        startActivity(intent);
                        finish();
                        break;
                    case 2:
                        refresh();
                        break;
                }
            });
            optionDlgFragment.show(fragmentManager, "fragment_option");
        }
    }

    private void refresh() {
        // The bar stays visible until doNextTask hides it.
        progressBar.setVisibility(View.VISIBLE);
        goToPlayList(sharedPreferenceHelper.getSharedPreferenceUser(), true);
    }

    @Override
    protected void doNextTask(boolean is_success) {
        progressBar.setVisibility(View.GONE);
        // Success shows a plain toast; failure shows the authentication_error string with the icon
        // flag set to true.
        if (is_success) {
            runOnUiThread(() -> {
                Toasty.success(HomeActivity.this, "Success", Toast.LENGTH_SHORT).show();
            });
        } else {
            runOnUiThread(() -> {
                Toasty.error(HomeActivity.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
            });
        }
    }

    private void changeFragment(Fragment fragment) {
        // Replaces whatever frame_layout holds and pushes a back-stack entry on every call;
        // commitAllowingStateLoss does not throw when called after the activity state has been
        // saved, for example from a dialog callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void showExitDlgFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Same tag check as the option dialog, using "fragment_alert", so an existing exit dialog
        // is removed instead of a second one being created.
        Fragment prev = fragmentManager.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            exitDlgFragment = new ExitDlgFragment();
            exitDlgFragment.setSelectButtonListener((btn_id) -> {
                // Cancel only dismisses the dialog; OK ends the process through System.exit and
                // killProcess.
                if (btn_id == R.id.btn_cancel) {
                    exitDlgFragment.dismiss();
                } else if (btn_id == R.id.btn_ok) {
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
            exitDlgFragment.show(fragmentManager, "fragment_alert");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 together with RESULT_OK calls onResume again; any other result is
        // ignored.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            onResume();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events go to fragments, and the first visible fragment whose myOnKeyDown
        // returns true consumes the event. Key-up events and unhandled presses fall through to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            for (MyFragment fragment : fragmentList) {
                if (fragment.isVisible() && fragment.myOnKeyDown(event)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


}
