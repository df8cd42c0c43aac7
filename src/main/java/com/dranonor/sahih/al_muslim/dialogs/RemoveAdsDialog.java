/*
 * Offers a choice between removing ads and keeping them through two buttons in a custom layout,
 * and reports the choice to a RemoveAdsCallback before closing.
 */
package com.dranonor.sahih.al_muslim.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.base.BaseDialogFragment;

public class RemoveAdsDialog extends BaseDialogFragment {
    private final RemoveAdsCallback listener;

    public RemoveAdsDialog(RemoveAdsCallback removeAdsListener) {
        listener = removeAdsListener;
    }

    /**
     * Used only when the system re-creates the dialog, which then closes at once.
     */
    public RemoveAdsDialog() {
        this(null);
    }

    /**
     * Buttons inside a custom view do not close the dialog themselves, so each handler dismisses
     * it after calling the listener; getDialog is checked because it can be null.
     */
    private void onRemoveAdsClicked(View v) {
        listener.onRemoveAds();
        if (getDialog() != null)
            getDialog().dismiss();
    }

    private void onShowAdsClicked(View v) {
        listener.onShowAds();
        if (getDialog() != null)
            getDialog().dismiss();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);

        View layout = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_remove_ads, null);
        AppCompatButton btnRemoveAds = layout.findViewById(R.id.btnRemoveAds);
        AppCompatButton btnShowAds = layout.findViewById(R.id.btnShowAds);

        builder.setView(layout);
        // The click handlers are attached to the inflated views before create, so the built dialog
        // carries them.
        btnRemoveAds.setOnClickListener(this::onRemoveAdsClicked);
        btnShowAds.setOnClickListener(this::onShowAdsClicked);
        return builder.create();
    }

    public interface RemoveAdsCallback {
        void onRemoveAds();

        void onShowAds();
    }
}
