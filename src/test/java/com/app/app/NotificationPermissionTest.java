/*
 * Checks both ways the app gets OneSignal to ask for POST_NOTIFICATIONS. With notifications
 * switched off, the first start of the web screen leads OneSignal to start its permission
 * activity, and tapping yes in AskNotificationDialog starts it again. OneSignal works on its own
 * threads, so each step is polled with AppRun.await.
 */
package com.app.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.app.app.Dialogs.AskNotificationDialog;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** OneSignal keeps its state for the whole JVM, so this runs in a fork of its own (surefire reuseForks=false). */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutNotificationPermissionOneSignalAsksOnFirstLaunchAndFromTheAskDialog() throws Exception {
        // Switched off before the splash, so OneSignal sees no permission from its very first
        // read.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity splash = AppRun.splash(null);
        // OneSignal reads the permission again when the app comes to the front
        assertTrue(AppRun.await(() -> !OneSignal.getNotifications().getPermission()));
        Secondactivity web = AppRun.webScreen(splash);
        assertTrue(AppRun.await(this::oneSignalAskedForPermission));

        // The fragment is shown by hand, and idling commits the transaction so the dialog exists
        // to be clicked.
        new AskNotificationDialog().show(web.getSupportFragmentManager(), "AskNotificationDialog");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Earlier started activities were popped by the first poll, so a match here comes from the
        // tap.
        assertTrue(AppRun.await(this::oneSignalAskedForPermission));
    }

    /** OneSignal asks through its own PermissionsActivity. */
    private boolean oneSignalAskedForPermission() {
        // Pops one started activity per call, so unrelated ones are discarded while waiting.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && Manifest.permission.POST_NOTIFICATIONS.equals(
                next.getStringExtra("INTENT_EXTRA_ANDROID_PERMISSION_STRING"));
    }
}
