/*
 * Builds an AlertDialog from the message and button texts: the left text becomes the negative
 * button and the right text the positive one, and each click passes this fragment to the listener.
 * The texts are kept in the arguments so they survive the fragment being recreated. The listener
 * cannot be stored there, so it is looked up again.
 */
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
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LEFT_TEXT = "left_text";
    private static final String ARG_RIGHT_TEXT = "right_text";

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
        // Only a fragment made by newInstance has this listener; after recreation it is null and
        // onCreateDialog finds another one.
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putCharSequence(ARG_MESSAGE, message);
        args.putCharSequence(ARG_LEFT_TEXT, leftText);
        args.putCharSequence(ARG_RIGHT_TEXT, rightText);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            message = args.getCharSequence(ARG_MESSAGE);
            leftText = args.getCharSequence(ARG_LEFT_TEXT);
            rightText = args.getCharSequence(ARG_RIGHT_TEXT);
        }
        // The parent fragment is tried before the activity; if neither implements
        // SimpleDialogClickListener, the buttons just close the dialog.
        if (listener == null) {
            if (getParentFragment() instanceof SimpleDialogClickListener) {
                listener = (SimpleDialogClickListener) getParentFragment();
            } else if (getActivity() instanceof SimpleDialogClickListener) {
                listener = (SimpleDialogClickListener) getActivity();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(message);
        // Leaving a text null skips that button; with both null the dialog shows only the message.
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
