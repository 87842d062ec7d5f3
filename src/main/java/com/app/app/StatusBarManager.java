/*
 * Colors the status bar for the current day/night configuration and sets whether its icons are
 * drawn dark or light. toggleLightDarkStatusBar reads the night bits of uiMode and picks the light
 * or dark theme color. The flag setter then applies the icon style through WindowInsetsController
 * on API 30 and later, or through the system UI visibility flags on older versions.
 */
package com.app.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.core.content.ContextCompat;

public class StatusBarManager {

    public static void toggleLightDarkStatusBar(Activity activity) {
        Resources res = activity.getResources();

        final int nightMode =
                res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only UI_MODE_NIGHT_NO counts as light; both night-yes and undefined take the dark path.
        boolean light = nightMode == Configuration.UI_MODE_NIGHT_NO; // Light Mode

        if (light) {
            defaultLightModeStatusBar(activity);
        } else {
            defaultDarkModeStatusBar(activity);
        }
    }

    /**
     * Set status bar and its text color for light-mode
     */
    private static void defaultLightModeStatusBar(Activity activity) {
        int color = ContextCompat.getColor(activity, R.color.theme);
        activity.getWindow().setStatusBarColor(color);
        toggleLightStatusBarFlag(activity, true);
    }

    /**
     * Set status bar and its text color for dark-mode
     */
    private static void defaultDarkModeStatusBar(Activity activity) {
        int color = ContextCompat.getColor(activity, R.color.themeDark);
        activity.getWindow().setStatusBarColor(color);
        toggleLightStatusBarFlag(activity, false);
    }

    /**
     * Toggle the lightStatusBar flag i.e. toggles the color of status bar texts between dark and light
     */
    private static void toggleLightStatusBarFlag(Activity activity, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = activity.getWindow().getDecorView().getWindowInsetsController();
            // If no controller is returned, the icon appearance is left unchanged.
            if (windowInsetsController != null) {
                // The mask limits the change to the light-status-bar bit. Passing that bit as the
                // value draws dark icons for the light bar, and passing 0 clears it so icons turn
                // light on the dark bar.
                windowInsetsController.setSystemBarsAppearance(
                        lightStatusBar ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else {
            View decorView = activity.getWindow().getDecorView();
            // Other visibility flags are kept; only the light-status-bar bit is set or cleared.
            int currentFlags = decorView.getSystemUiVisibility();
            int newFlags;
            if (lightStatusBar) {
                newFlags = currentFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                newFlags = currentFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(newFlags);

        }
    }
}
