/*
 * Changes the parental PIN through a chain of PIN dialogs. showLockDlgFragment shows one
 * LockDlgFragment per step, and its listener picks the next step from order: 0 checks the current
 * PIN, 1 records the new PIN, 2 confirms and saves it. Each step dismisses the current dialog and
 * opens the next one under the same tag.
 */
package com.lantarel.series.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantarel.series.R;
import com.lantarel.series.dialogfragment.LockDlgFragment;
import com.lantarel.series.fragment.MyFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;

public class ParentalControlFragment extends MyFragment {
    Button btn_lock;
    LockDlgFragment lockDlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * New PIN entered in step 1, held until step 2 compares against it.
     */
    String changed_pin = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());

        btn_lock = view.findViewById(R.id.btn_lock);
        btn_lock.setOnClickListener(v->{
            // Every change starts at step 0, the current-PIN check.
            showLockDlgFragment(getString(R.string.enter_parental_password), 0);
        });
        return view;
    }

    private void showLockDlgFragment(String desc, int order){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if(prev != null){
            ft.remove(prev);
            ft.addToBackStack(null);
        }
        // The field points to the dialog shown last, which is the one the listener dismisses.
        lockDlgFragment = LockDlgFragment.newInstance(desc);
        lockDlgFragment.setPinChangedListener(pin_code->{
            switch (order){
                case 0:
                    // The current PIN is compared ignoring case, unlike the confirmation in step
                    // 2.
                    if(pin_code.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())){
                        lockDlgFragment.dismiss();
                        showLockDlgFragment(getString(R.string.enter_new_password), 1);
                    }else{
                        lockDlgFragment.dismiss();
                        // A wrong current PIN reopens step 0 rather than ending the flow.
                        showLockDlgFragment(getString(R.string.enter_parental_password), 0);
                        Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // Any entry is accepted here; the only check is the match in step 2.
                    changed_pin = pin_code;
                    lockDlgFragment.dismiss();
                    showLockDlgFragment(getString(R.string.confirm_password), 2);
                    break;
                case 2:
                    // Exact match needed: new PIN 1234 confirmed as 1234 is saved, while 1243
                    // reopens step 2 with changed_pin still 1234.
                    if(changed_pin.equals(pin_code)){
                        lockDlgFragment.dismiss();
                        sharedPreferenceHelper.setSharedPreferencePinCode(pin_code);
                        Toast.makeText(getContext(), getString(R.string.pin_updated), Toast.LENGTH_SHORT).show();
                    }else{
                        lockDlgFragment.dismiss();
                        showLockDlgFragment(getString(R.string.confirm_password), 2);
                        Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        });
        lockDlgFragment.show(fm, "fragment_alert");
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Reports every key as unhandled.
        return false;
    }

}
