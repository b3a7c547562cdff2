/*
 * Offers an update choice in a title-less dialog on a transparent window. Each of the two buttons
 * dismisses the dialog and then reports to the DialogUpdateListener: skip through
 * OnUpdateSkipClick, update through OnUpdateNowClick.
 */
package com.lantarel.series.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantarel.series.R;

public class UpdateDlg extends Dialog {
    TextView txt_new;
    Button btn_update;
    Button btn_skip;

    public UpdateDlg(Context context, DialogUpdateListener listener) {

        super(context);
        // Must precede setContentView, because window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_update);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_new = findViewById(R.id.txt_new);
        btn_skip = findViewById(R.id.dlg_update_skip_btn);
        btn_update = findViewById(R.id.dlg_update_now_btn);
        // The listener is the constructor parameter and is never stored, so the buttons always
        // report to the one given at construction.
        btn_skip.setOnClickListener(view -> {
            UpdateDlg.this.dismiss();
            listener.OnUpdateSkipClick(UpdateDlg.this);
        });

        btn_update.setOnClickListener(view -> {
            UpdateDlg.this.dismiss();
            listener.OnUpdateNowClick(UpdateDlg.this);
        });

    }

    public interface DialogUpdateListener {
        void OnUpdateSkipClick(Dialog dialog);

        void OnUpdateNowClick(Dialog dialog);
    }
}
