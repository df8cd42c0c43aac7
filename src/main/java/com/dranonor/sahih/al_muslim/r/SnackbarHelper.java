/*
 * Shows an indefinite snackbar with a retry action that forwards its click to the caller's
 * listener; it stays until the action is tapped or it is dismissed or replaced.
 */
package com.dranonor.sahih.al_muslim.r;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.dranonor.sahih.al_muslim.R;

public class SnackbarHelper {
    public static void showRetrySnackbar(View parentView, String errorMessage, View.OnClickListener pListener) {
        Snackbar snackbar = Snackbar.make(parentView, errorMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        snackbar.setAction(R.string.btn_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pListener.onClick(v);
            }
        });
    }
}
