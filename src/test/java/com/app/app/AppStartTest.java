/*
 * Drives the launcher splash through Robolectric and checks what it leaves behind: the stored
 * dark-mode flag, the system bar colours and appearance, and the intent that hands over to
 * Secondactivity after AppConstants.SPLASH_TIMEOUT. The main looper is paused, so each test
 * advances it by hand with idleFor to fire the splash's delayed work. The last test follows a
 * notification tap from OneSignal's opened activity back into the splash and on to the web view,
 * polling with AppRun.await because OneSignal handles the tap off the main thread.
 */
package com.app.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowInsetsController;

import com.onesignal.notifications.activities.NotificationOpenedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashColoursBarsThenOpensWebScreenWithItsUrl() throws Exception {
        // The URL goes in as the openURL extra and must come out unchanged on the web screen's
        // intent.
        Activity splash = AppRun.splash("https://webapp.example/offer");

        assertTrue(splash instanceof MainActivity);
        // The default here is true, so a false result proves the splash wrote the flag for the
        // default, non-night configuration.
        assertFalse(new PrefManager(splash).getBoolean("isDarkMode", true));
        assertEquals(splash.getColor(R.color.navbarcolor), splash.getWindow().getNavigationBarColor());
        assertEquals(splash.getColor(R.color.theme), splash.getWindow().getStatusBarColor());
        // Masking keeps only the light-status-bar bit; a result equal to that bit means dark icons
        // over the light theme colour.
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, splash.getWindow().getDecorView()
                .getWindowInsetsController().getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        ViewGroup content = splash.findViewById(android.R.id.content);
        // A single child shows the splash set exactly one content view.
        assertEquals(1, content.getChildCount());
        // OneSignal's servers are out of reach: the push id stays empty and nothing is cached.
        assertEquals("", new PrefManager(splash).getString("id", ""));

        // One second past the timeout lets the delayed start run; getNextStartedActivity then pops
        // the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConstants.SPLASH_TIMEOUT + 1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Secondactivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://webapp.example/offer", next.getStringExtra("openURL"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void idIsCheckedTwiceOneSecondApartBeforeTheSplashTimeout() throws Exception {
        Activity splash = AppRun.splash(null);
        // first check in onCreate, second 1 s later, then SPLASH_TIMEOUT seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 + AppConstants.SPLASH_TIMEOUT * 1000 - 100));
        // Worked through with a timeout of 2 s: 2900 ms pass with nothing started, then the 100 ms
        // step reaches 3000 ms and the start fires.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With no URL given, the splash still passes openURL, as an empty string.
        assertEquals("", next.getStringExtra("openURL"));
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeIsStoredAndGivesDarkStatusBar() throws Exception {
        Activity splash = AppRun.splash(null);
        // The default here is false, so true proves the splash stored night mode.
        assertTrue(new PrefManager(splash).getBoolean("isDarkMode", false));
        assertEquals(splash.getColor(R.color.themeDark), splash.getWindow().getStatusBarColor());
        WindowInsetsController controller = splash.getWindow().getDecorView().getWindowInsetsController();
        // The light-status-bar bit is cleared, giving light icons over the dark theme colour.
        assertEquals(0, controller.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Test
    public void tappedNotificationOpensItsLaunchUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the intent OneSignal puts on a displayed notification, carrying its payload
        Intent tap = new Intent(app, NotificationOpenedActivity.class)
                .putExtra("onesignalData", "{\"alert\":\"News\",\"custom\":\"{\\\"i\\\":\\\"n-1\\\","
                        + "\\\"u\\\":\\\"https://webapp.example/news\\\"}\"}")
                .putExtra("androidNotificationId", 1);
        // Only create is run, which starts OneSignal's handling of the payload; it finishes on
        // other threads, hence the await below.
        Robolectric.buildActivity(NotificationOpenedActivity.class, tap).create();

        Intent[] opened = new Intent[1];
        // Each poll pops one started activity and keeps the first that targets MainActivity,
        // dropping any others. The one-element array lets the lambda hand its result out.
        assertTrue(AppRun.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) opened[0] = next;
            return opened[0] != null;
        }));
        // The flags must match exactly: the splash starts in a fresh task that holds nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened[0].getFlags());
        // The u field of the custom payload becomes openURL.
        assertEquals("https://webapp.example/news", opened[0].getStringExtra("openURL"));

        Activity splash = Robolectric.buildActivity(MainActivity.class, opened[0]).setup().get();
        Secondactivity web = AppRun.webScreen(splash);
        assertEquals("https://webapp.example/news", shadowOf(web.webView).getLastLoadedUrl());
    }
}
