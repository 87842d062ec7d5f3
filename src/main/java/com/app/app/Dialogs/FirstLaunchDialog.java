package com.app.app.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.app.app.AppConstants;
import com.app.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shown once, on the first launch of the web screen, with AppConstants.first_launch_Dialog_text and one
 * button, AppConstants.first_launch_button, that closes it.
 */
public class FirstLaunchDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialogTheme)
                .setMessage(AppConstants.first_launch_Dialog_text)
                .setPositiveButton(AppConstants.first_launch_button, (dialog, which) -> dismiss())
                .create();
    }
}
