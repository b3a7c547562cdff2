// Stand-in for com.mukesh.OtpView (the OtpView library, not served by any registry): a plain text
// field instead of a row of digit boxes.
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Takes up to itemCount characters and reports the entry once that many are in. */
public class OtpView extends AppCompatEditText {
    private int itemCount = 4;
    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.onOtpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onOtpCompletionListener != null && text.length() == itemCount) {
            onOtpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
