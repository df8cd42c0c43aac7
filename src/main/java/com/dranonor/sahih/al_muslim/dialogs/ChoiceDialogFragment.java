/*
 * Shows a single-choice list with one item preselected and reports the tapped index, together with
 * the caller's key, before closing.
 */
package com.dranonor.sahih.al_muslim.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.base.BaseDialogFragment;

public class ChoiceDialogFragment extends BaseDialogFragment {
    private final String title;
    private final String[] items;
    /**
     * Returned unchanged to the listener, so one ChoiceListener can tell several of these dialogs
     * apart.
     */
    private final String key;
    /**
     * Index checked when the dialog opens; -1, as passed by the no-argument constructor, checks no
     * item.
     */
    private final int selectedIndex;
    private final ChoiceListener listener;

    public ChoiceDialogFragment(String key, String title, int selected, String[] items, ChoiceListener choiceListener) {
        this.key = key;
        this.title = title;
        this.selectedIndex = selected;
        this.items = items;
        this.listener = choiceListener;
    }

    /**
     * Used only when the system re-creates the dialog, which then closes at once.
     */
    public ChoiceDialogFragment() {
        this(null, null, -1, null, null);
    }

    /**
     * A single-choice list does not close when an item is tapped, so the dismiss is needed;
     * without a listener a tap only closes the dialog.
     */
    private void onChoiceClicked(DialogInterface dialog, int index) {
        if (listener != null) {
            listener.onItemSelected(key, index);
        }
        dialog.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, selectedIndex, (dialog, index) -> onChoiceClicked(dialog, index));
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public interface ChoiceListener {
        void onItemSelected(String tag, int index);
    }
}
