/*
 * Asks the user to confirm a position in a title-less dialog on a transparent window. The
 * constructor shows the position as formatted by Utils.milliSecondsToTimer and wires two buttons
 * to the PositionDlgListener: OK leads to OnYesClick, while Cancel and a back-key press lead to
 * OnNoClick, each passing this dialog.
 */
package com.lantarel.series.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantarel.series.R;
import com.lantarel.series.utils.Utils;

public class PositionDlg extends Dialog {
    PositionDlgListener listener;
    private TextView txt_position;
    private Button btn_ok;
    private Button btn_cancel;
    public PositionDlg(Context context, long position, PositionDlgListener listener) {
        super(context);
        this.listener = listener;
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_position);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txt_position=findViewById(R.id.txt_position);
        btn_ok=findViewById(R.id.btn_ok);
        btn_cancel=findViewById(R.id.btn_cancel);

        txt_position.setText(Utils.milliSecondsToTimer(position));

        // Dismisses before notifying, so the listener runs while the dialog is already closing.
        btn_ok.setOnClickListener( view -> {
            dismiss();
            listener.OnYesClick(this);

        });
        btn_cancel.setOnClickListener( view -> {
            dismiss();
            listener.OnNoClick(this);

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are checked, so one back press triggers OnNoClick once, not again
        // on release.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            listener.OnNoClick(this);
            dismiss();
        }

        // The event is still passed on to Dialog's own handling after the back-key branch.
        return super.dispatchKeyEvent(event);
    }

    public interface PositionDlgListener {
        void OnYesClick(Dialog dialog);

        void OnNoClick(Dialog dialog);
    }
}
