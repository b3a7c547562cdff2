package com.lantarel.series.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.lantarel.series.R;

/**
 * Full-screen exit question with OK and cancel; the listener gets the clicked button's id
 * (R.id.btn_ok or R.id.btn_cancel) and decides what happens.
 */
public class ExitDlgFragment extends DialogFragment {

    SelectButtonListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_exit_dlg, container, false);
        // The listener must be set before a button is clicked.
        View.OnClickListener onClick = v -> listener.onButtonClick(v.getId());
        root.findViewById(R.id.btn_ok).setOnClickListener(onClick);
        root.findViewById(R.id.btn_cancel).setOnClickListener(onClick);
        return root;
    }

    public void setSelectButtonListener(SelectButtonListener listener) {
        this.listener = listener;
    }

    public interface SelectButtonListener {
        void onButtonClick(int id);
    }
}
