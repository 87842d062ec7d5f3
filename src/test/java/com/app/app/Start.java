package com.app.app;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher would (README): App, then the launcher activity from the
 * manifest, whose splash opens the web screen; prints the URL that the web screen loads. -DopenURL=... hands the
 * splash a URL as a notification tap does. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Secondactivity web = AppRun.webScreen(System.getProperty("openURL"));
        System.out.println("Web screen loads: " + shadowOf(web.webView).getLastLoadedUrl());
    }
}
