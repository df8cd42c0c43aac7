package com.dranonor.sahih.al_muslim.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that knows the activity it is attached to, for building its dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity hostActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = requireActivity();
    }
}
