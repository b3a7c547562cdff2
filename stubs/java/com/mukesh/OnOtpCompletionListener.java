// Stand-in for com.mukesh.OnOtpCompletionListener of the OtpView library (not served by any registry).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
