/*
 * Shows a plain list of items under a title and reports the tapped position, together with the
 * dialog itself, to a ChoiceCallback.
 */
package com.dranonor.sahih.al_muslim.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.base.BaseDialogFragment;

public class PickerDialog extends BaseDialogFragment {
    private final ChoiceCallback listener;
    private final String title;
    private final String[] items;

    public PickerDialog(String title, String[] items, ChoiceCallback listener) {
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Used only when the system re-creates the dialog, which then closes at once.
     */
    public PickerDialog() {
        this(null, null, null);
    }

    private void onItemClicked(DialogInterface dialog, int which) {
        // Passing this lets one callback tell which picker fired; the dismiss that follows closes
        // the list after the callback.
        listener.onItemSelected(this, which);
        dialog.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(title);
        // setItems shows no checked state, unlike a single-choice list, so no selection appears
        // before a tap.
        builder.setItems(items, (dialogInterface, which) -> onItemClicked(dialogInterface, which));
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public interface ChoiceCallback {
        void onItemSelected(DialogFragment dialog, int position);
    }
}
