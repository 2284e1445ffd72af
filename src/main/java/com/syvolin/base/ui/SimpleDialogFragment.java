package com.syvolin.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a left and a right button, reported to a SimpleDialogClickListener. A null
 * button text leaves that button out.
 */
public class SimpleDialogFragment extends DialogFragment {
    private CharSequence message;
    private CharSequence leftText;
    private CharSequence rightText;
    private SimpleDialogClickListener listener;

    public static SimpleDialogFragment newInstance(CharSequence message, CharSequence leftText, CharSequence rightText,
                                                   SimpleDialogClickListener listener) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        dialog.message = message;
        dialog.leftText = leftText;
        dialog.rightText = rightText;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(message);
        if (leftText != null) {
            builder.setNegativeButton(leftText, (d, which) -> {
                if (listener != null) {
                    listener.onDialogLeftBtnClick(this);
                }
            });
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, (d, which) -> {
                if (listener != null) {
                    listener.onDialogRightBtnClick(this);
                }
            });
        }
        return builder.create();
    }
}
