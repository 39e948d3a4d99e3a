/*
 * Builds and shows an AlertDialog that includes the title, message and each of up to three buttons
 * only when its text is non-empty, and routes presses to a DialogListener. The listener and dialog
 * are kept in fields, so each showDialog call replaces the previous ones, and each button handler
 * calls the listener before dismissing the stored dialog.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class AlertDialogHelper {

    private final Context context;
    private AlertDialog dialog;
    private DialogListener callback;

    public AlertDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * A null or empty string leaves the matching part out; for example, an empty negativeButton
     * adds no negative button, so onNegative cannot fire for that dialog.
     */
    private void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, boolean cancelable, DialogListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        this.callback = callback;
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);
        if (!TextUtils.isEmpty(positiveButton))
            builder.setPositiveButton(positiveButton, (dialog, which) -> handlePositive(dialog, which));
        if (!TextUtils.isEmpty(neutralButton))
            builder.setNeutralButton(neutralButton, (dialog, which) -> handleNeutral(dialog, which));
        if (!TextUtils.isEmpty(negativeButton))
            builder.setNegativeButton(negativeButton, (dialog, which) -> handleNegative(dialog, which));
        builder.setCancelable(cancelable);
        // Any exception from create or show is printed and not rethrown, so the caller gets no
        // sign that the dialog failed.
        try {
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePositive(DialogInterface dialog, int which) {
        callback.onPositive();
        this.dialog.dismiss();
    }

    private void handleNeutral(DialogInterface dialog, int which) {
        callback.onNeutral();
        this.dialog.dismiss();
    }

    private void handleNegative(DialogInterface dialog, int which) {
        callback.onNegative();
        this.dialog.dismiss();
    }

    /**
     * Passes empty strings for the negative and neutral buttons, so only the positive button is
     * shown.
     */
    public void showConfirmDialog(String title, String message, String positiveButton, boolean cancelable, DialogListener callback) {
        showDialog(title, message, positiveButton, "", "", cancelable, callback);
    }

    public interface DialogListener {
        void onPositive();

        void onNegative();

        void onNeutral();
    }

}
