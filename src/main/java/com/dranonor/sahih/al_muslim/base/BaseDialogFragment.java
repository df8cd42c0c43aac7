package com.dranonor.sahih.al_muslim.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that knows the activity it is attached to, for building its dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity hostActivity;

    /**
     * A dialog that the system re-creates, after a rotation or a restored process, has lost what
     * its constructor was given, so it closes without building its dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Showing is turned off before dismiss, so this restored instance never builds a
            // dialog.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set only once attached, so it is null before onAttach.
        hostActivity = requireActivity();
    }
}
