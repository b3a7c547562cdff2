/*
 * Shows a full-screen PIN entry with a description above a four-digit OtpView. newInstance stores
 * the description, and onCreateView displays it. Once all four digits are entered, the text goes
 * to the PinChangedListener. That listener is set separately and must be set before the fourth
 * digit is typed, because the completion callback calls it without a null check.
 */
package com.lantarel.series.dialogfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantarel.series.R;
import com.mukesh.OtpView;

public class LockDlgFragment  extends DialogFragment {

    String password_description;
    OtpView et_pass;
    TextView txt_parent_password;
    PinChangedListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it applies before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    public static LockDlgFragment newInstance(String password_description) {
        LockDlgFragment f = new LockDlgFragment();
        f.password_description =password_description;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_lock, container);
        txt_parent_password = v.findViewById(R.id.txt_parent_password);
        txt_parent_password.setText(password_description);
        et_pass = v.findViewById(R.id.et_pass);
        // With four cells, completion fires on the fourth digit; typing 1, 2, 3 and 4 delivers
        // "1234".
        et_pass.setItemCount(4);
        et_pass.setOtpCompletionListener(otp -> {
            Log.e("onOtpCompleted=>", otp);
            listener.onPinChanged(otp);
        });
        return  v;

    }
    public void setPinChangedListener(PinChangedListener listener)
    {
        this.listener=listener;
    }
    public interface PinChangedListener{
        void onPinChanged(String pin);
    }
}
