/*
 * Drives Secondactivity under Robolectric and checks what its WebView settings, WebChromeClient,
 * WebViewClient and download listener do. It reaches them through the WebView shadow and calls
 * their callbacks directly in place of a real page. Several tests set static AppConstants flags
 * before building the screen, and the After method puts them back. File-chooser, permission and
 * download results are fed back through the activity shadow or onRequestPermissionsResult.
 * Reflection stands in where a view hides a field or Robolectric does no layout.
 */
package com.app.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * The flags are static, so a value set in one test would otherwise reach later tests in the
     * same JVM.
     */
    @After
    public void restoreConstants() {
        AppConstants.first_launch_Dialog_text = "";
        AppConstants.first_launch_button = "";
        AppConstants.BOTTOM_MENU_ENABLE = false;
        AppConstants.TURN_ON_CAMERA_PERMISSION = false;
        AppConstants.TURN_ON_LOCATION_PERMISSION = false;
        AppConstants.TURN_ON_STORAGE_PERMISSION = false;
        AppConstants.TURN_ON_AUDIO_PERMISSION = false;
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the client the activity installed on its WebView, fetched again on each call.
     */
    private static WebChromeClient chrome(Secondactivity web) {
        return shadowOf(web.webView).getWebChromeClient();
    }

    @Test
    public void webScreenLoadsStartPageWithItsSettingsAndProgress() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        WebView view = web.webView;

        // With no openURL, the start page is loaded.
        assertEquals(AppConstants.getWebUrl(web), shadowOf(view).getLastLoadedUrl());
        // The screen counts its starts in preferences, and one fresh start gives 1.
        assertEquals(1, new PrefManager(web).getInt("launchCount", 0));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // The blob-download bridge is registered under the user-agent constant, the same name its
        // script looks up on window.
        assertTrue(shadowOf(view).getJavascriptInterface(AppConstants.USER_AGENT) instanceof JavaScriptInterface);

        ProgressBar bar = web.findViewById(R.id.progressBar);
        // Below 100 the bar shows the value it is given, and at 100 it hides.
        chrome(web).onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome(web).onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        SwipeRefreshLayout refresh = web.findViewById(R.id.refreshLayout);
        assertTrue(refresh.isEnabled());
        // SwipeRefreshLayout keeps its listener private, so reflection reads mListener; one
        // pull-to-refresh reloads the page exactly once.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void onlyHttpOpenUrlIsLoadedAndRefreshColourFollowsDarkMode() throws Exception {
        // Dark mode is read from preferences, so it is set before the screen is built.
        new PrefManager(app).putBoolean("isDarkMode", true);
        // A file: URL in openURL is ignored and the start page loads instead.
        Intent intent = new Intent(app, Secondactivity.class).putExtra("openURL", "file:///etc/hosts");
        Secondactivity web = Robolectric.buildActivity(Secondactivity.class, intent).setup().get();
        assertEquals(AppConstants.getWebUrl(web), shadowOf(web.webView).getLastLoadedUrl());
        // The spinner colours live on a private drawable and are read by reflection; the first one
        // should be the dark refresh colour.
        Object progress = ReflectionHelpers.getField(web.findViewById(R.id.refreshLayout), "mProgress");
        int[] colours = ReflectionHelpers.callInstanceMethod(progress, "getColorSchemeColors");
        assertEquals(AppConstants.getSwipeRefreshDarkColor(web), colours[0]);
    }

    @Test
    public void firstLaunchDialogShowsOnce() throws Exception {
        // Non-empty text and button text switch the dialog on for the first start.
        AppConstants.first_launch_Dialog_text = "Welcome to the app";
        AppConstants.first_launch_button = "Got it";
        AppRun.webScreen((String) null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome to the app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Got it", ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // A second start with the same preferences shows no new dialog, so the count of shown
        // dialogs stays at 1.
        AppRun.webScreen((String) null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void runtimePermissionsFollowTheirFlags() throws Exception {
        // Storage stays off, so the request holds exactly the three enabled permissions, in this
        // order.
        AppConstants.TURN_ON_CAMERA_PERMISSION = true;
        AppConstants.TURN_ON_LOCATION_PERMISSION = true;
        AppConstants.TURN_ON_AUDIO_PERMISSION = true;
        Secondactivity web = AppRun.webScreen((String) null);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO}, shadowOf(web).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void bottomMenuShowsColouredAndLoadsItsPages() throws Exception {
        // With the flag off by default, the menu is built but hidden.
        BottomNavigationView hidden = AppRun.webScreen((String) null).findViewById(R.id.bottomNavigationView);
        assertEquals(View.GONE, hidden.getVisibility());

        AppConstants.BOTTOM_MENU_ENABLE = true;
        Secondactivity web = AppRun.webScreen((String) null);
        BottomNavigationView menu = web.findViewById(R.id.bottomNavigationView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Icons take the selected colour in the checked state, and text takes the unselected
        // colour in the default state.
        assertEquals(web.getColor(R.color.bottom_nav_selected_color),
                menu.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(web.getColor(R.color.bottom_nav_un_selected_color),
                menu.getItemTextColor().getColorForState(new int[0], 0));
        // Selecting an item loads the page tied to it.
        menu.setSelectedItemId(R.id.settings);
        assertEquals("https://wordpress.com/", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void screenshotOfFinishedPageIsSaved() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        WebView view = web.webView;
        // Robolectric lays out no WebView: give it the size the device would
        ReflectionHelpers.setField(View.class, view, "mRight", 320);
        // With mRight set above, the view spans 320 by 400 from the origin, so the capture has a
        // non-zero size.
        ReflectionHelpers.setField(View.class, view, "mBottom", 400);
        // screenshot=true in the finished page's URL triggers the capture, which is saved through
        // MediaStore and announced by a toast.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://webapp.example/card?screenshot=true");
        assertEquals("Screenshot Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(),
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri().getAuthority());
    }

    /** What a page's file input hands the chooser. */
    private static WebChromeClient.FileChooserParams accepting(String... types) {
        // A minimal params object: multiple files, the given accept types and no capture, with the
        // remaining getters returning null.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    private static Uri[][] chooseFile(Secondactivity web) {
        // Prefilled with a non-null entry, so a later null shows the callback ran with null rather
        // than never ran.
        Uri[][] handedBack = {{Uri.EMPTY}};
        ValueCallback<Uri[]> page = uris -> handedBack[0] = uris;
        // True tells the WebView the screen took over the chooser.
        assertTrue(chrome(web).onShowFileChooser(web.webView, page, accepting("image/*")));
        // Returned as a holder so the test can read what the page got after the result arrives.
        return handedBack;
    }

    @Test
    public void fileInputOpensChooserWithCameraAndGetsThePickedFile() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Making a camera app resolvable leads the screen to add a capture intent to the chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "camera";
            activityInfo.name = "Camera";
        }});
        Secondactivity web = AppRun.webScreen((String) null);
        Uri[][] handedBack = chooseFile(web);

        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The camera intent is the chooser's first initial intent, and its output URI uses the
        // app's AUTHORITY.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AppConstants.AUTHORITY, photo.getAuthority());

        Uri picked = Uri.parse("content://media/external/images/7");
        // A single data URI reaches the page as a one-element array.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, handedBack[0]);
    }

    @Test
    public void fileChooserResultsCancelSeveralAndTakenPhoto() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        Uri[][] handedBack = chooseFile(web);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        // Cancelling hands the page null.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(handedBack[0]);

        // Each chooseFile call installs a new callback, while results are still delivered against
        // the first chooser intent.
        handedBack = chooseFile(web);
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");
        // Multiple picks arrive as ClipData, and every item reaches the page in order.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{a, b}, handedBack[0]);

        handedBack = chooseFile(web);
        // With OK but no data, the screen falls back to currentPhotoPath parsed as a URI.
        web.currentPhotoPath = "file:/sdcard/Pictures/JPEG_1.jpg";
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse("file:/sdcard/Pictures/JPEG_1.jpg")}, handedBack[0]);
    }

    @Test
    public void downloadGoesToDownloadManagerWithCookiesAndUserAgent() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        String url = "https://webapp.example/files/report.pdf";
        // The site's cookie must be copied into the request headers along with the user agent the
        // page reported.
        CookieManager.getInstance().setCookie(url, "session=42");
        shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "TestAgent/1.0",
                "attachment; filename=report.pdf", "application/pdf", 100);

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("session=42"));
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("TestAgent/1.0"));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void belowAndroid10DownloadWaitsForStoragePermission() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // SDK_INT is forced to Android 9 for this one call and restored in finally, so other tests
        // see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(web.webView).getDownloadListener().onDownloadStart("https://webapp.example/a.zip",
                    "TestAgent/1.0", "", "application/zip", 10);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below Android 10, nothing is enqueued until storage permission is granted.
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(web).getLastRequestedPermission().requestedPermissions);

        // Granting through the permission-result callback enqueues the waiting download.
        web.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void blobDownloadGoesThroughTheJavaScriptInterfaceIntoDownloads() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        String blob = "blob:https://webapp.example/6f1c";
        // For a blob: URL the listener loads a reading script into the page, carrying the blob URL
        // and the bridge call.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(blob, "TestAgent/1.0", "", "text/plain", 5);
        String script = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("'" + blob + "'"));
        assertTrue(script.contains("window['" + AppConstants.USER_AGENT + "'].getBase64FromBlobData("));

        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web.webView).getJavascriptInterface(AppConstants.USER_AGENT);
        // The empty type makes the bridge take text/plain from between the data URL's : and ;,
        // which MimeTypeMap turns into txt. The part after the comma decodes to hello.
        bridge.getBase64FromBlobData("data:text/plain;base64," + Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP), "");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file, named download_ plus the current milliseconds and the extension.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".txt"));
        assertEquals("hello", new String(Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    public void onlyTheSiteGetsPagePermissionsPosterShowsAndCustomViewHides() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        WebChromeClient chrome = chrome(web);
        List<String> granted = new ArrayList<>();
        // Requests from the site's own origin are granted the resources they ask for.
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://webapp.example"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted.addAll(List.of(resources)); }
            @Override public void deny() { }
        });
        boolean[] denied = {false};
        // Requests from any other origin are denied.
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://elsewhere.example"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted.addAll(List.of(resources)); }
            @Override public void deny() { denied[0] = true; }
        });
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted);
        assertTrue(denied[0]);
        // The second slot starts true, so false afterwards proves the callback ran and refused.
        boolean[] allowed = {false, true};
        chrome.onGeolocationPermissionsShowPrompt("https://webapp.example", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://elsewhere.example", (origin, allow, retain) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
        assertNotNull(chrome.getDefaultVideoPoster());

        FrameLayout decor = (FrameLayout) web.getWindow().getDecorView();
        View video = new View(web);
        boolean[] hidden = {false};
        // A fullscreen view is attached to the window's decor view; hiding it detaches it and
        // calls the page's callback.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(decor, video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void backGoesBackOrAsksBeforeExit() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        // With history, the back key steps the WebView back and shows no dialog.
        shadowOf(web.webView).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(web.webView).setCanGoBack(false);
        // Without history, it asks first, and confirming finishes the activity.
        web.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppConstants.EXIT_DIALOG_MESSAGE, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(AppConstants.EXIT_BUTTON_TEXT_2, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
    }

    @Test
    public void loadErrorWithoutConnectionOpensOfflineScreen() throws Exception {
        Secondactivity web = AppRun.webScreen((String) null);
        WebView view = web.webView;
        // With a connection present, a load error leaves the screen in place.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_FAILED", "https://webapp.example/");
        assertNull(shadowOf(web).getNextStartedActivity());

        // With no active network, the same error opens the offline screen and finishes this one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_INTERNET_DISCONNECTED", "https://webapp.example/");
        Intent offline = shadowOf(web).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), offline.getComponent().getClassName());
        assertTrue(web.isFinishing());

        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        assertEquals(AppConstants.NO_INTERNET_MESSAGE, ((TextView) screen.findViewById(R.id.tvNoInternetMsg)).getText().toString());
        // Try again starts the web screen anew and closes the offline screen.
        screen.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(Secondactivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
