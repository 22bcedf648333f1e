/*
 * DialogFragment that wraps an AlertDialog. newInstance keeps the callback in a field and puts the
 * title, message and positive label in the arguments. onCreateDialog rebuilds the dialog from
 * those arguments, so the text survives re-creation while the callback does not. The negative
 * button always uses the localized cancel label.
 */
package com.cyrobex.track.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.util.Utils;

/**
 * Yes/no question. The positive button shows the label handed in, or "yes" when it is null; the
 * answer goes to the callback. It can't be cancelled, so one of the two always runs.
 */
public class ConfirmDialog extends DialogFragment {
    private ConfirmDialogCallBack confirmDialogCallBack;

    public static ConfirmDialog newInstance(ConfirmDialogCallBack confirmDialogCallBack, String title, String message,
                                            String positive) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.confirmDialogCallBack = confirmDialogCallBack;
        // Strings go in the arguments because a fragment's arguments are restored after
        // re-creation, while plain fields are not.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        confirmDialog.setArguments(args);
        confirmDialog.setCancelable(false);
        return confirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String positive = getArguments().getString("positive");
        // Only null falls back to the localized yes; an empty string is passed through unchanged.
        if (positive == null) {
            positive = Utils.getLocaleValue(getActivity(), getString(R.string.yes));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is not kept when the activity is re-created.
                        if (confirmDialogCallBack != null) {
                            confirmDialogCallBack.onYes();
                        }
                    }
                })
                .setNegativeButton(Utils.getLocaleValue(getActivity(), getString(R.string.cncl)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same null guard as onYes: after re-creation neither button
                                // reaches a callback, and the dialog just closes.
                                if (confirmDialogCallBack != null) {
                                    confirmDialogCallBack.onNo();
                                }
                            }
                        })
                .create();
    }
}
