package com.app.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a user does: the launcher intent from the manifest, the splash, then the web screen it opens. */
final class AppRun {

    static Activity splash(String openUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (openUrl != null) launch.putExtra("openURL", openUrl);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Lets the splash run its course and starts the web screen with the intent it hands on. */
    static Secondactivity webScreen(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConstants.SPLASH_TIMEOUT + 1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Secondactivity.class, next).setup().get();
    }

    static Secondactivity webScreen(String openUrl) throws Exception {
        return webScreen(splash(openUrl));
    }

    /** Runs the main looper and gives OneSignal's background threads real time until the condition holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return false;
    }
}
