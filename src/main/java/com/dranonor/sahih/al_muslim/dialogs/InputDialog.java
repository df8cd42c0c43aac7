/*
 * Asks for one line of text in a custom layout and passes it to a GoToCallback when "Go To" is
 * pressed, or signals cancel from the other button.
 */
package com.dranonor.sahih.al_muslim.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.dranonor.sahih.al_muslim.R;
import com.dranonor.sahih.al_muslim.base.BaseDialogFragment;

public class InputDialog extends BaseDialogFragment {
    private final String hint, title;
    /**
     * Used only to inflate the layout; the builder itself is built on hostActivity.
     */
    private final Context context;
    private final GoToCallback listener;

    public InputDialog(Context c, String hint, String title, GoToCallback gotoListener) {
        this.context = c;
        this.hint = hint;
        this.title = title;
        listener = gotoListener;
    }

    /**
     * Used only when the system re-creates the dialog, which then closes at once.
     */
    public InputDialog() {
        this(null, null, null, null);
    }

    private void onCancel(DialogInterface dialog, int id) {
        listener.onCancel();
    }

    private void onGoTo(AppCompatEditText etText, DialogInterface dialog, int id) {
        Editable textEditable = etText.getText();
        // A null Editable becomes an empty string, so onGoTo always gets a non-null value that may
        // be empty; the text is passed as typed, without trimming or checks.
        String text = textEditable != null ? textEditable.toString() : "";
        listener.onGoTo(text);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.AppCompatAlertDialogStyle);

        // The layout is inflated with no parent because the AlertDialog supplies the container,
        // which is why the lint warning is suppressed.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_goto_detail, null);
        AppCompatEditText etText = layout.findViewById(R.id.etGotoText);
        AppCompatTextView tvGotoTitle = layout.findViewById(R.id.tvGoToTitle);
        tvGotoTitle.setText(title);
        etText.setHint(hint);

        // These are AlertDialog buttons, so the dialog closes by itself after either callback
        // returns.
        builder.setView(layout)
                .setNegativeButton("Cancel", (dialog, id) -> onCancel(dialog, id))
                .setPositiveButton("Go To", (dialog, id) -> onGoTo(etText, dialog, id));

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Sets a fixed title on the dialog itself; the caller's title is shown in the layout's
        // text view instead.
        dialog.setTitle("Go To");
        return dialog;
    }

    public interface GoToCallback {
        void onGoTo(String input);

        void onCancel();
    }
}
