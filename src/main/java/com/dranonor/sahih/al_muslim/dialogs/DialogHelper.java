/*
 * Static helpers that build and show platform AlertDialogs immediately: a one-button message and a
 * two-button confirmation, each calling an optional callback before it dismisses.
 */
package com.dranonor.sahih.al_muslim.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {
    public interface ClickCallback {
        void onClick();
    }

    public interface DialogCallback {
        void onPositive();

        void onNegative();
    }

    /**
     * cancelable controls whether back or an outside tap may close the dialog, and closing it that
     * way calls no callback.
     */
    public static void showMessage(Context context, String message, String title, String positiveTitle, boolean cancelable, final ClickCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveTitle, (dialog, which) -> {
                    if (callback != null) {
                        callback.onClick();
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Always cancelable; cancelling calls neither onPositive nor onNegative, so callers cannot
     * count on one of them running.
     */
    public static void showConfirm(Context context, String message, String title, String positiveTitle, String negativeTitle, final DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveTitle, (dialog, which) -> {
                    if (callback != null)
                        callback.onPositive();
                    dialog.dismiss();
                })
                .setNegativeButton(negativeTitle, (dialog, which) -> {
                    if (callback != null)
                        callback.onNegative();
                    dialog.dismiss();
                })
                .show();
    }
}
