/*
 * Builds a two-button Material alert in the app's dialog theme, where the only action with an
 * effect beyond closing the dialog is the OneSignal request behind the positive button.
 */
package com.app.app.Dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.app.app.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.onesignal.Continue;
import com.onesignal.OneSignal;

/**
 * Asks the user to allow notifications; yes asks through OneSignal, no closes the dialog.
 */
public class AskNotificationDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The true argument is OneSignal's fallback-to-settings flag, and the callback ignores
        // whether permission was granted.
        return new MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialogTheme)
                .setMessage("Allow notifications to get our latest news?")
                .setPositiveButton("Yes", (dialog, which) ->
                        OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {
                        })))
                .setNegativeButton("No", (dialog, which) -> dismiss())
                .create();
    }
}
