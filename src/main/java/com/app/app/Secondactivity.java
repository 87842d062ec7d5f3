/*
 * Shows a configured website in a WebView and turns page links and downloads into native actions
 * such as dialing, mailing, sharing, hand-offs to other apps, file picking with camera capture,
 * brightness changes and subscription lookups. onCreate reads and bumps launch counters in
 * PrefManager, asks for runtime and push permissions, styles the bottom navigation, configures the
 * WebView with its clients and download listener, and loads a URL last. State crosses callbacks
 * through fields: file_path and currentPhotoPath carry a file pick into onActivityResult, and the
 * pending download fields carry a download across the storage prompt into
 * onRequestPermissionsResult.
 */
package com.app.app;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.app.app.Dialogs.AskNotificationDialog;
import com.app.app.Dialogs.FirstLaunchDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Secondactivity extends AppCompatActivity {
    /**
     * Path of the file the camera is told to write into. createImageFile first stores the bare
     * absolute path, then onShowFileChooser overwrites it with a "file:"-prefixed form, which
     * onActivityResult parses back into a Uri when the camera returns no data intent.
     */
    String currentPhotoPath;
    WebView webView;
    /**
     * Same object as this; the anonymous WebChromeClient uses it to reach the window for
     * full-screen video, orientation and the poster bitmap.
     */
    Activity activity = this;
    /**
     * These three are filled by onDownloadStart before any permission check, so a download held up
     * by the storage prompt (request code 1001) can be resumed in onRequestPermissionsResult.
     * downloadFile resets all three to empty strings once the request is queued.
     */
    private String pendingDownloadUrl;
    private String pendingDownloadUserAgent;
    private String pendingDownloadFileName;

    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request code sent with the chooser intent; onActivityResult handles every result it gets as
     * a file-chooser answer without comparing this code.
     */
    private final static int file_req_code = 1;
    private static final String file_type = "*/*";
    ProgressBar bar;
    private ValueCallback<Uri> file_data;
    /**
     * Callback the WebView handed to onShowFileChooser. The WebView waits for it to be answered;
     * onActivityResult delivers the picked Uris, or null when the pick is cancelled or ends with
     * another result code.
     */
    private ValueCallback<Uri[]> file_path;
    private static final String TAG = Secondactivity.class.getSimpleName();
    private static final String TAG_BY_AR = "LOG BY AR ->";
    /**
     * Kept so that onStop removes exactly the instance that onStart registered.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    public TreeMap<String, String> getURLQueries(String url) {
        String[] urls = url.split("\\?");
        TreeMap<String, String> params = new TreeMap<String, String>();
        if(urls.length > 1) {
            String query = urls[1];
            for (String param : query.split("&")) {
                String[] pair = param.split("=");
                if(pair.length > 1) {
                    String key = pair[0];
                    String value = pair[1];
                    params.put(key, value);
                }

            }
        }
        return params;

    }
    /**
     * Keys in the activity-private preferences returned by getPreferences, not in PrefManager; the
     * till-notification count is raised on every onCreate.
     */
    private String count_Till_NotificationKey = "UNTIL_NOTIFICATION";
    private String NUMBER_ASK_FOR_NOTIFICATION_Key = "NUMBER_ASK_FOR_NOTIFICATION";

    /**
     * App-wide preference wrapper, created first in onCreate. It holds launchCount,
     * isFirstLaunchDone, isDarkMode, the push subscription id under "id" and purchaseExpired, all
     * of which later callbacks read.
     */
    PrefManager prefManager;

    private boolean isFirstLaunch() {
        Log.d(TAG, "isFirstLaunch: ");

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        int launchCount = preferences.getInt("launchCount", 0);
        Log.d(TAG, "isFirstLaunch: " + launchCount);
        return launchCount == 0;
    }

    /**
     * Read-increment-write on PrefManager's launchCount, called once per onCreate, so the first
     * creation after install stores 1, and onCreate reads that value straight back as promptCount.
     */
    private void incrementLaunchCount() {

        int launchCount = prefManager.getInt("launchCount", 0);
        launchCount++;
        prefManager.putInt("launchCount", launchCount);
    }

    /**
     * Same increment pattern but on the getPreferences store; apply() queues the write instead of
     * blocking the caller.
     */
    private void incrementTillNotification() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        int askTillNotification = preferences.getInt(count_Till_NotificationKey, 0);
        askTillNotification++;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(count_Till_NotificationKey, askTillNotification);
        editor.apply();
    }

    private boolean isShowNotification() {

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        int askTillNotification = preferences.getInt(count_Till_NotificationKey, 0);
        int numberToAskForNotification = preferences.getInt(NUMBER_ASK_FOR_NOTIFICATION_Key, -1);

        Log.d(TAG, "isShowNotification: " + askTillNotification + " " + numberToAskForNotification + " " + (askTillNotification >= numberToAskForNotification));
        return askTillNotification > numberToAskForNotification;
    }

    /**
     * Shown through the support FragmentManager under a fixed tag; onCreate guards the call with
     * the isFirstLaunchDone flag.
     */
    private void showFirstLaunchDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FirstLaunchDialog dialog = new FirstLaunchDialog();
        dialog.show(fragmentManager, "FirstLaunchDialog");
    }

    private void showAskNotificationDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        AskNotificationDialog dialog = new AskNotificationDialog();
        dialog.show(fragmentManager, "AskNotificationDialog");
    }
    /**
     * Queries the provider for the MediaStore DATA column and returns the value in the first row.
     * managedQuery ties the cursor to the activity lifecycle. A missing column, a null cursor or
     * an empty result throws here, and onActivityResult catches that and keeps the Uri string it
     * already had.
     */
    public String getRealPathFromURI(Uri contentUri) {

        Cursor cursor = managedQuery(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);

    }

    /**
     * Pull-to-refresh is turned on only while the WebView is scrolled to the very top (scrollY 0).
     * A downward swipe inside a scrolled page therefore scrolls the page instead of starting a
     * reload. The listener is added here and removed in onStop, so it is attached only while the
     * activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener =
                new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);

            }
        });
    }

    @Override
    public void onStop() {
        // A new listener is created on every onStart, so removing the stored one here keeps them
        // from piling up across stop/start cycles.
        swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }

    /**
     * Answers the WebView's pending file chooser. On RESULT_OK there are three cases. No clip data
     * and no data string, with a camera path known, gives the camera photo. Clip data gives one
     * Uri per selected item. Anything else parses a single data string. Any result code other than
     * OK or CANCELED delivers null. file_path is cleared at the end so the next chooser can store
     * its own callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {// if the user does not pick any file
            file_path.onReceiveValue(null);
            return;
        }

        Uri[] results = null;


        if (resultCode == RESULT_OK) {
            // A result with no waiting chooser callback is dropped.
            if(file_path == null){ // no pending file chooser callback
                return;
            }
            String dataString = null;
            ClipData clipData = null;
            // getClipData and getDataString throw when data is null, which is common after a
            // camera capture with EXTRA_OUTPUT. The exception is swallowed and both values stay
            // null, and that selects the camera branch below.
            try {
                clipData = data.getClipData();
                dataString = data.getDataString();
            } catch (Exception e) {

            }

            // Example: after a photo is taken, data is null, so results becomes the single Uri
            // parsed from "file:/…/Pictures/JPEG_<stamp>_<digits>.jpg".
            if(clipData == null && dataString == null && currentPhotoPath != null ){ // if the data and clip data is null it means the photo is taken
                results = new Uri[]{Uri.parse(currentPhotoPath)};
            }else if (clipData != null) { // checks if the clip data is multiple image
                // Multi-select returns items in ClipData; the array is sized to the item count, so
                // selecting three files sends three Uris in pick order.
                results = new Uri[clipData.getItemCount()];

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }else { // otherwise try to resolve the real path of the captured photo
                // Tries to swap in the MediaStore path of the camera file. If that throws,
                // dataString keeps the Uri string the picker returned, and that is what the page
                // receives.
                try {
                    dataString = getRealPathFromURI(Uri.parse(currentPhotoPath));
                    Log.d(TAG, "onActivityResult: " + dataString);
                }catch (Exception ex){

                }
                results = new Uri[]{Uri.parse(dataString)};
            }

        }
        file_path.onReceiveValue(results);
        file_path = null;
    }

    private void request_notification_api13_permission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,  new String[] {Manifest.permission.POST_NOTIFICATIONS}, 22);
            }
        }
    }
    private BottomNavigationView bottomNavigationView;
    /**
     * The order of steps matters. PrefManager must exist before the counters are touched,
     * setContentView must run before any findViewById, and swipeRefreshLayout and bar are found
     * before the WebView clients that use them can fire. The URL is loaded last, after every
     * client and listener is attached, so the first navigation already passes through them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url;

        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // The billing client built below is only used by shouldOverrideUrlLoading, which connects
        // it when a link carries productid and successurl query parameters.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {
            }
        };


        BillingClient billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();


        // Navigation bar and status bar colours are applied to the window before setContentView
        // inflates the layout.
        getWindow().setNavigationBarColor(AppConstants.getnavbarcolor(getApplicationContext()));
        StatusBarManager.toggleLightDarkStatusBar(this);
        setContentView(R.layout.activity_main);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        if (AppConstants.BOTTOM_MENU_ENABLE) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
        // Both counters go up on every onCreate; launchCount is read back just below as
        // promptCount.
        incrementLaunchCount();
        incrementTillNotification();
        // OneSignal must be initialised before any getNotifications or getUser call that follows.
        OneSignal.initWithContext(this, AppConstants.ONESIGNAL_KEY);


        // Because incrementLaunchCount has just stored the count, this reads the current launch
        // number; the default of 1 only applies when nothing is stored.
        int promptCount = prefManager.getInt("launchCount", 1);
        // Shown at most once. The flag is written right after showing, so later launches skip it
        // even if the dialog was dismissed at once. Null or empty text skips the dialog without
        // setting the flag, so text added later is still shown once.
        if (AppConstants.first_launch_Dialog_text != null && !AppConstants.first_launch_Dialog_text.isEmpty() && !prefManager.getBoolean("isFirstLaunchDone", false)) {
            showFirstLaunchDialog();
            prefManager.putBoolean("isFirstLaunchDone", true);
        }

        Log.d(TAG_BY_AR, "promptCount " + promptCount);
        // Ask for notification permission on the first launch and then every many_Time_Ask_Notification launches
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (OneSignal.getNotifications().getPermission()) {
                Log.d(TAG_BY_AR, "promptCount if " + promptCount);
                OneSignal.getUser().getPushSubscription().optIn();
                String OneSignalId = OneSignal.getUser().getPushSubscription().getId();
                if (!OneSignalId.isEmpty()) {
                    prefManager.putString("id", OneSignalId);
                    Log.e("device", "id is " + OneSignalId);

                    Log.d(TAG_BY_AR, "SecondActivity" + " OneSignalId " + OneSignalId);
                }
            } else if (promptCount == 1 || promptCount % AppConstants.many_Time_Ask_Notification == 0) {
                Log.d(TAG_BY_AR, "promptCount else if " + promptCount);

                Log.d(TAG_BY_AR, "promptCount MOD " + promptCount % AppConstants.many_Time_Ask_Notification);
                // The callback ignores the user's answer. The subscription id is still read just
                // below, whatever the choice.
                OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {

                }));
                // Prompt for notification permission
            } else {
                Log.d(TAG_BY_AR, "promptCount else " + promptCount);
                // Not yet time to prompt again
            }
        }
        // Runs on every API level, so below S the id is stored here with no prompt, and on S and
        // up with permission granted it repeats the store above. An empty id leaves the id saved
        // earlier in place.
        String OneSignalId = OneSignal.getUser().getPushSubscription().getId();
        if (!OneSignalId.isEmpty()) {
            prefManager.putString("id", OneSignalId);
            Log.e("device", "id is " + OneSignalId);

            Log.d(TAG_BY_AR, "SecondActivity" + " OneSignalId " + OneSignalId);

        }


        // ColorStateList takes the first matching state set, so the unchecked entry (negated
        // state_checked) pairs with colors[0] and the checked entry with colors[1]. The two arrays
        // must stay in the same order.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // not checked
                new int[] {android.R.attr.state_checked }  // checked
        };
        int[] colors = new int[] {
                AppConstants.bottomNavigationBgUnSelectedColor(getApplicationContext()),
                AppConstants.bottomNavigationBgSelectedColor(getApplicationContext())
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemIconTintList(colorStateList);
        bottomNavigationView.setItemTextColor(colorStateList);
        bottomNavigationView.setBackgroundColor(AppConstants.bottomNavigationBgColor(getApplicationContext()));


        // Each item loads a fixed address into the same WebView. Returning true marks the tapped
        // item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.person) {
                webView.loadUrl("https://www.google.com/");
            } else if (item.getItemId() == R.id.home) {
                webView.loadUrl("https://stackoverflow.com/");
            } else if (item.getItemId() == R.id.settings) {
                webView.loadUrl("https://wordpress.com/");
            }
            return true;
        });

        // Runtime permissions chosen by the AppConstants switches are requested in one batch under
        // request code 1. onRequestPermissionsResult has no case for 1, so the grants only matter
        // through later checks such as file_permission and the download listener.
        ArrayList<String> permissionArray = new ArrayList<String>();
        if (AppConstants.TURN_ON_CAMERA_PERMISSION) {
            permissionArray.add(Manifest.permission.CAMERA);
        }
        if (AppConstants.TURN_ON_LOCATION_PERMISSION) {
            permissionArray.add(ACCESS_FINE_LOCATION);
        }
        if (AppConstants.TURN_ON_STORAGE_PERMISSION) {
            permissionArray.add(WRITE_EXTERNAL_STORAGE);
        }
        if (AppConstants.TURN_ON_AUDIO_PERMISSION) {
            permissionArray.add(Manifest.permission.RECORD_AUDIO);
        }
        String[] permissions = permissionArray.toArray(new String[permissionArray.size()]);

        if (!permissionArray.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // The refresh listener only reloads. The spinner it starts is stopped by onProgressChanged
        // at 100% or by onReceivedError.
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setEnabled(AppConstants.TURN_ON_SWIPE_TO_REFRESH);
        if (AppConstants.TURN_ON_SWIPE_TO_REFRESH) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                webView.reload();
            });
        }


        // Reads the openURL extra and then removes it, so later reads of getIntent no longer see
        // it. Any exception while reading falls back to an empty URL.
        try{
            if(getIntent() != null && getIntent().hasExtra("openURL")) {
                url = getIntent().getStringExtra("openURL");
                try {
                    getIntent().removeExtra("openURL");
                } catch (Exception ignored) {
                }
            }
            else
                url = "";

        }catch (Exception ignored){
            url = "";
        }
        if(url==null || !(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))){
            url="";
        }

        Log.d(TAG_BY_AR, "=====url===" + " open " + url);

        bar = findViewById(R.id.progressBar);
        bar.setMax(100);
        // The dark-mode flag in PrefManager picks which single colour the refresh spinner cycles
        // through.
        if (prefManager.getBoolean("isDarkMode", false)) {
            swipeRefreshLayout.setColorSchemeColors(AppConstants.getSwipeRefreshDarkColor(getApplicationContext()), AppConstants.getSwipeRefreshDarkColor(getApplicationContext()), AppConstants.getSwipeRefreshDarkColor(getApplicationContext()));

        } else {
            swipeRefreshLayout.setColorSchemeColors(AppConstants.getSwipeRefreshColor(getApplicationContext()), AppConstants.getSwipeRefreshColor(getApplicationContext()), AppConstants.getSwipeRefreshColor(getApplicationContext()));

        }
                // WebView settings are applied before the clients are attached and before the
                // first loadUrl.
                webView = findViewById(R.id.webview);

                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);

                if (AppConstants.CLEAR_CACHE_ON_STARTUP_ENABLE) {

                    webView.clearCache(true);
                }

                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setDisplayZoomControls(false);
                // The plain clients set here and a few lines down are replaced by the custom ones
                // installed further below; only the last setWebViewClient and setWebChromeClient
                // calls take effect.
                webView.setWebChromeClient(new WebChromeClient());
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                // Cookies, including those for file: URLs, are accepted so page sessions persist
                // and downloadFile can forward them with its request.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.acceptCookie();
                CookieManager.setAcceptFileSchemeCookies(true);
                CookieManager cooMan = CookieManager.getInstance();
                cooMan.setAcceptCookie(true);


                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                // Media may start without a user tap. MIXED_CONTENT_NEVER_ALLOW stops HTTPS pages
                // from loading HTTP subresources.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // The same AppConstants.USER_AGENT string is sent as the user agent and is also
                // the global name under which JavaScriptInterface is exposed to page scripts.
                webView.getSettings().setUserAgentString(AppConstants.USER_AGENT);

                webView.getSettings().setGeolocationEnabled(true);


                WebSettings webSettings = webView.getSettings();
                webSettings.setDatabaseEnabled(true);

                webView.addJavascriptInterface(new JavaScriptInterface(getApplicationContext()), AppConstants.USER_AGENT);
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient());
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().startSync();

                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Log.d(TAG_BY_AR, "onReceivedError errorCode " + errorCode + " description " + description + " failingUrl " + failingUrl);
                        try {
                            webView.stopLoading();
                        } catch (Exception e) {
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        if (!checkConnection()) {
                            startActivity(new Intent(Secondactivity.this, NoInternetActivity.class));
                            finish();
                        }
                        super.onReceivedError(webView, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        CookieManager.getInstance().setAcceptCookie(true);
                        CookieManager.getInstance().acceptCookie();
                        CookieManager.getInstance().flush();
                        String cookies = CookieManager.getInstance().getCookie(url);

                        Log.d(TAG, "Cookies present: " + (cookies != null && !cookies.isEmpty()));
                        Log.d(TAG, "onPageFinished: " + url);

                        if (url.contains("screenshot=true")) {
                            takeScreenshot(view);
                        }

                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: URL " + url);
                        if (url.contains("getudud=true")) {
                            String deviceAlternativeID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: " + deviceAlternativeID);
                            if (url.contains("?")) {
                                url = url + "&" + "uuid=" + deviceAlternativeID;
                            } else {
                                url = url + "?" + "uuid=" + deviceAlternativeID;
                            }
                        }

                        boolean isBelongsToWebsite = false;
                        try {
                            URL webUrl = new URL(AppConstants.getWebUrl(Secondactivity.this));
                            URL loadedWebUrl = new URL(url);
                            Log.d(TAG_BY_AR, "SecondActivity" + " webUrl " + webUrl + " loadedWebUrl.getHost() " + loadedWebUrl.getHost());
                            isBelongsToWebsite = webUrl.getHost().equals(loadedWebUrl.getHost());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // When this flag is on, the method ends here. Same-host links load in the
                        // WebView, and every other link, custom schemes included, goes out as an
                        // ACTION_VIEW intent. Billing, spinner, share and scheme handling below
                        // never run.
                        if (AppConstants.TURN_ON_ALL_LINKS_THAT_DO_NOT_BELONG_TO_WEBSITE) {

                            if (isBelongsToWebsite) {
                                view.loadUrl(url);
                            } else {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                            return true;
                        }
                        // A link carrying both productid and successurl starts a subscription
                        // query and opens the success URL in another app at once, without waiting
                        // for the query. The query's answer only updates purchaseExpired. A link
                        // with expiryurl opens that URL only after an earlier query has stored
                        // purchaseExpired as true. In both cases the method then continues to the
                        // checks below.
                        TreeMap<String, String> queries = getURLQueries( url);
                        if(queries.containsKey("productid") && queries.containsKey("successurl")){
                            String productId = queries.get("productid");
                            String successUrl = queries.get("successurl");

                            Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: productId " + productId + " successUrl " + successUrl);
                            // startConnection is called for each such link, and the product query
                            // is issued only from onBillingSetupFinished, once the client is
                            // connected.
                            billingClient.startConnection(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    // The BillingClient is ready. You can query purchases here.

                                    Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: onBillingSetupFinished " + billingResult.toString());

                                    // Builds a one-product SUBS query from productid as
                                    // getURLQueries extracted it, without URL decoding.
                                    QueryProductDetailsParams queryProductDetailsParams =
                                            QueryProductDetailsParams.newBuilder()
                                                    .setProductList(
                                                            ImmutableList.of(
                                                                    QueryProductDetailsParams.Product.newBuilder()
                                                                            .setProductId(Objects.requireNonNull(queries.get("productid")))
                                                                            .setProductType(BillingClient.ProductType.SUBS)
                                                                            .build()))
                                                    .build();

                                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,

                                            new ProductDetailsResponseListener() {
                                                @Override
                                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                                    Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: onProductDetailsResponse " + billingResult.toString() + " productDetailsList " + productDetailsList.toString());
                                                    // A non-empty details list is recorded as active
                                                    // with purchaseExpired=false, and an empty list as
                                                    // true. This arrives after the success URL has
                                                    // already been opened.
                                                    if(productDetailsList.size() > 0){
                                                        userHasActiveInAppPurchases = true;
                                                        prefManager.putBoolean("purchaseExpired", false);
                                                    }else{
                                                        userHasActiveInAppPurchases = false;
                                                        prefManager.putBoolean("purchaseExpired", true);
                                                    }
                                                }
                                            }
                                    );

                                }
                                @Override
                                public void onBillingServiceDisconnected() {
                                    Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: onBillingServiceDisconnected ");
                                }
                            });
                            Intent intentToOpenSuccessUrl = new Intent(Intent.ACTION_VIEW);
                            intentToOpenSuccessUrl.setData(Uri.parse(successUrl));
                            Secondactivity.this.startActivity(intentToOpenSuccessUrl);
                        }else if(queries.containsKey("expiryurl") && prefManager.getBoolean("purchaseExpired", false)){
                            String expiryUrl = queries.get("expiryurl");

                            Log.d(TAG_BY_AR, "shouldOverrideUrlLoading: expiryUrl " + expiryUrl);
                            Intent intentToOpenExpiryUrl = new Intent(Intent.ACTION_VIEW);
                            intentToOpenExpiryUrl.setData(Uri.parse(expiryUrl));
                            Secondactivity.this.startActivity(intentToOpenExpiryUrl);

                        }

                        // Runs only with TURN_ON_OPEN_EXTERNAL_LINKS on. Sharing, the spinner
                        // markers, parameter appending and the window flags fall through to the
                        // later checks. Each scheme or prefix branch below returns true after
                        // passing the link on.
                        if (AppConstants.TURN_ON_OPEN_EXTERNAL_LINKS) {
                            if (url.contains("shareurl")) {
                                String linkToShare = "";
                                if (url.startsWith("shareurl://")) {
                                    linkToShare = url.replace("shareurl://", "");
                                }else if(url.startsWith("shareurl:")){
                                    linkToShare = url.replace("shareurl:", "");
                                }else if(url.startsWith("shareurl")){
                                    linkToShare = url.replace("shareurl", "");
                                }else if(url.contains("/shareurl")){
                                    linkToShare = url.replace("shareurl", "");
                                }


                                Log.d(TAG, "shouldOverrideUrlLoading: " + linkToShare);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, linkToShare);
                                startActivity(Intent.createChooser(intent, "Share using"));
                            }
                            Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                            if (url.contains("spinneron://")) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            if (url.startsWith("spinneroff://")) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (AppConstants.APP_LAUNCH_NUMBER_ENABLE) {
                                if (url.contains("?")) {
                                    url = url + "&" + "launchnois=value";
                                } else {
                                    url = url + "?" + "launchnois=value";
                                }
                            }
                            if (AppConstants.APP_REQUEST) {
                                if (url.contains("?")) {
                                    url = url + "&" + "app=true";
                                } else {
                                    url = url + "?" + "app=true";
                                }
                            }

                            // setBrightness(1.0f) sets this window to full brightness and also
                            // tries to write the system brightness setting.
                            if (url.contains("scanningmode=true")) {
                                setBrightness(1.0f);
                            }
                            if (url.contains("reset=true")) {
                                webView.clearCache(true);
                            }
                            // Checked on every link that gets this far: a link with
                            // preventsleeping=true keeps the screen on and any other link clears
                            // the flag, so it lasts only until the next navigation.
                            if (url.contains("preventsleeping=true")) {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            } else {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            }

                            // Dial, mail and SMS links open the matching app and then reload the
                            // current page; the link itself never loads in the WebView.
                            if (url.startsWith("tel:")) {
                                Intent dial_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                Secondactivity.this.startActivity(dial_intent);
                                view.reload();
                                return true;

                            } else if (url.startsWith("truecallersdk:")) {
                                Log.d(TAG_BY_AR, "TrueCallerSdk: " + url);
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setPackage("com.truecaller");
                                    startActivity(intent);

                                } catch (Exception e) {

                                }
                                return true;

                            } else if (url.startsWith("mailto:")) {
                                // MailTo.parse splits the link into recipient, body, subject and
                                // cc. The message/rfc822 type makes the system offer mail apps.
                                MailTo mailTo = MailTo.parse(url);
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                                i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                                i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                                i.setType("message/rfc822");
                                Secondactivity.this.startActivity(i);
                                view.reload();
                                return true;

                            } else if (url.startsWith("sms:")) {
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                Secondactivity.this.startActivity(smsIntent);
                                view.reload();
                                return true;

                            } else if (url.startsWith("fb-messenger://")) {
                                // Custom app schemes from here on go to whichever app registers
                                // them. stopLoading halts the page first, and a missing handler
                                // throws ActivityNotFoundException, which is swallowed, so the
                                // link is ignored.
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                return true;

                            } else if (url.startsWith("upi://")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                return true;

                            } else if (url.startsWith("gpay://")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                return true;

                            } else if (url.startsWith("phonepe://")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                return true;

                            } else if (url.startsWith("paytmmp://")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                return true;

                            }

                            // Prefixes come from a comma-separated AppConstants string, and spaces
                            // after a comma stay part of the prefix. A match opens the link
                            // externally and goBack returns the WebView to the previous page.
                            String[] urls_to_open_in_browser = AppConstants.urls_to_open_in_browser.split(",");

                            for (String url_to_open_in_browser : urls_to_open_in_browser) {
                                if (url.startsWith(url_to_open_in_browser)) {
                                    try {
                                        webView.stopLoading();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        Secondactivity.this.startActivity(intent);
                                        webView.goBack();
                                    } catch (Exception e) {

                                    }
                                    return true;

                                }
                            }

                            // Links under these fixed site prefixes open outside the app, and the
                            // WebView steps back one page so it does not stay on the link.
                            if (url.startsWith("https://www.facebook.com")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.startsWith("https://twitter.com")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.startsWith("tg:")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.startsWith("https://www.instagram.com")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.startsWith("https://www.linkedin.com")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.startsWith("https://www.youtube.com")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            // Ignores the clicked URL and opens the store listing for the fixed
                            // package name, after stopping the load and stepping back.
                            if (url.startsWith("https://telegram.org/android")) {
                                webView.stopLoading();
                                webView.goBack();
                                final String appPackageName = "org.telegram.messenger";

                                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en_IN&gl=US"));
                                startActivity(in);
                                return true;
                            }
                            if (url.startsWith("viber:")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            // These messaging links stop loading and pass the link on, but do not
                            // go back in the WebView history.
                            if (url.startsWith("whatsapp://")) {
                                webView.stopLoading();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                Secondactivity.this.startActivity(intent);
                                return true;

                            }

                            if (url.contains("api.whatsapp.com")) {
                                webView.stopLoading();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                Secondactivity.this.startActivity(intent);
                                return true;

                            }
                            // Like the branch above, this opens the store listing for a fixed
                            // package rather than the clicked URL.
                            if (url.startsWith("https://www.whatsapp.com/download")) {
                                view.stopLoading();
                                final String appPackageName = "com.whatsapp";


                                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                startActivity(in);
                                return true;

                            }
                            if (url.startsWith("https://play.google.com")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            // Intent.parseUri rebuilds an Intent from the intent: URI syntax.
                            // Component and selector are cleared and BROWSABLE is added, so the
                            // target is resolved by action, data and category among activities
                            // that accept links from a browser, not by a class named in the link.
                            // A parse failure or missing handler is swallowed.
                            if (url.startsWith("intent://")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.contains("https://www.google.com/maps/")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }
                            if (url.contains("geo:")) {
                                try {
                                    webView.stopLoading();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Secondactivity.this.startActivity(intent);
                                    webView.goBack();
                                } catch (Exception e) {

                                }
                                return true;

                            }

                        }
                        // The spinner markers have already been acted on when external links are
                        // on. Returning here keeps these pseudo-links from reaching the WebView as
                        // real navigations.
                        if (url.contains("spinneron://") || url.startsWith("spinneroff://")) {
                            return true;
                        }
                        // Every remaining link, possibly rewritten with uuid, launchnois or app
                        // parameters, is loaded explicitly. Returning true stops the WebView from
                        // also loading the original form.
                        view.loadUrl(url);
                        return true;
                    }
                });

                // Handles page permission requests, geolocation, full-screen video, the file
                // chooser and progress. Its fields hold what is needed to leave full-screen mode.
                webView.setWebChromeClient(new WebChromeClient() {


                    protected FrameLayout mFullscreenContainer;
                    private int mOriginalOrientation;
                    private int mOriginalSystemUiVisibility;
                    private WebChromeClient.CustomViewCallback mCustomViewCallback;
                    private View mCustomView;

                    @Override
                    public void onPermissionRequest(final PermissionRequest request) {
                        if (Uri.parse(AppConstants.getWebUrl(Secondactivity.this)).getHost().equals(request.getOrigin().getHost())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        final boolean remember = false;
                        // Same host rule as page permissions. remember is false, so the WebView
                        // does not keep the answer for later requests.
                        callback.invoke(origin, Uri.parse(AppConstants.getWebUrl(Secondactivity.this)).getHost().equals(Uri.parse(origin).getHost()), remember);
                    }

                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        if (activity == null) {
                            return null;
                        }

                        return BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.video_poster);
                    }

                    @Override
                    public void onHideCustomView() {
                        ((FrameLayout) activity.getWindow().getDecorView()).removeView(this.mCustomView);
                        this.mCustomView = null;
                        activity.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                        activity.setRequestedOrientation(this.mOriginalOrientation);
                        this.mCustomViewCallback.onCustomViewHidden();
                        this.mCustomViewCallback = null;
                    }


                    @Override
                    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                        if (this.mCustomView != null) {
                            onHideCustomView();
                            return;
                        }
                        this.mCustomView = view;
                        this.mOriginalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                        this.mOriginalOrientation = activity.getRequestedOrientation();
                        this.mCustomViewCallback = callback;
                        ((FrameLayout) activity.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }

                    @Override
                    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                        Log.e("file", "file permission " + file_permission());
                        if(file_permission() ) { // checks the file permission. if we have permission then it will be true otherwise false
                            file_path = filePathCallback;

                            String[] acceptTypes = fileChooserParams.getAcceptTypes();
                            for ( String acceptType : acceptTypes ) {
                                for ( String type : acceptType.split(", ?+") ) {

                                    switch ( type ){

                                        case "*/*" :
                                            break;

                                        case "image/video/*" :

                                            break;

                                        case "image/*" :

                                            break;

                                        case "video/*" :

                                            break;

                                        case "file/*" :

                                            break;
                                    }
                                }
                            }

                            // The camera gets EXTRA_OUTPUT only when a temp file could be created.
                            // The FileProvider Uri under AppConstants.AUTHORITY is where the
                            // camera app writes, while currentPhotoPath keeps a file: form of the
                            // same path for onActivityResult.
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (takePictureIntent.resolveActivity(Secondactivity.this.getPackageManager()) != null) {

                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile();
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    Uri photoURI = FileProvider.getUriForFile(Secondactivity.this, AppConstants.AUTHORITY,
                                            photoFile);
                                    // Replaces the bare path createImageFile stored:
                                    // "/…/Pictures/JPEG_<stamp>_<digits>.jpg" becomes
                                    // "file:/…/Pictures/JPEG_<stamp>_<digits>.jpg", which
                                    // onActivityResult passes straight to Uri.parse.
                                    currentPhotoPath = "file:" + photoFile.getAbsolutePath();
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                }
                            }

                            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            contentSelectionIntent.setType("*/*");

                            Intent[] intentArray = new Intent[]{takePictureIntent };

                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);


                            // The pick or photo comes back through onActivityResult, which answers
                            // file_path.
                            startActivityForResult(chooserIntent, file_req_code);

                            return true;
                        }else{
                            return false;
                        }
                    }

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        if (AppConstants.TURN_ON_PROGRESS_BAR) {
                            if (!view.getUrl().contains("spinneroff://")) {
                                bar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!view.getUrl().contains("spinneron://")) {
                                bar.setVisibility(View.GONE);
                            }
                        }
                        bar.setProgress(progress);
                        if (progress == 100) {
                            if (!view.getUrl().contains("spinneron://")) {

                                bar.setVisibility(View.GONE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        Log.d(TAG_BY_AR, "onJsAlert: " + url);
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public void onCloseWindow(WebView window) {
                        Log.d(TAG_BY_AR, "onCloseWindow: " + window.getUrl());
                        super.onCloseWindow(window);
                    }

                });

        // Guesses the file name from the URL, Content-Disposition and getFileType's result. Below
        // Android Q, saving to public Downloads needs WRITE_EXTERNAL_STORAGE, so without it the
        // download is parked in the pending fields and resumed under request code 1001. From Q on
        // it proceeds directly. DownloadManager cannot fetch blob: URLs, so they are turned into a
        // script by JavaScriptInterface and run in the page instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                String fileName= URLUtil.guessFileName(url, contentDisposition, getFileType(url));
                pendingDownloadFileName = fileName;
                pendingDownloadUrl = url;
                pendingDownloadUserAgent = userAgent;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(Secondactivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (url.startsWith("blob")){
                            String base64StringFromBlobUrl = JavaScriptInterface.getBase64StringFromBlobUrl(url,"");
                            webView.loadUrl(base64StringFromBlobUrl);
                            return;
                        }
                        downloadFile(fileName, url, userAgent);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                    }
                } else {
                    if (url.startsWith("blob")){
                        String base64StringFromBlobUrl = JavaScriptInterface.getBase64StringFromBlobUrl(url,"");
                        webView.loadUrl(base64StringFromBlobUrl);
                        return;
                    }
                    downloadFile(fileName, url, userAgent);
                }
            }
        });
        // An empty URL means no usable openURL extra, so the configured site URL is loaded.
        if (url.length() == 0) {
            Log.d(TAG_BY_AR, "SecondActivity" + " webUrl " + AppConstants.getWebUrl(Secondactivity.this));

            webView.loadUrl(AppConstants.getWebUrl(Secondactivity.this));
        } else {
            webView.loadUrl(url);
        }


    }

    /**
     * Draws the WebView's visible area at its on-screen size into an ARGB_8888 bitmap and inserts
     * it into the shared image collection, titled with the current Date text. The view must be
     * laid out, because createBitmap throws on a zero width or height.
     */
    private void takeScreenshot(WebView view) {
        Date now = new Date();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, now.toString(), "yourDescription");
        Toast.makeText(this, "Screenshot Saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * screenBrightness uses the 0 to 1 range, and the change applies to this window at once;
     * saveBrightnessSetting then tries to make it system-wide.
     */
    private void setBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
        saveBrightnessSetting(brightness);

    }

    /**
     * 1.0f becomes 255 and 0.5f becomes 127, because the cast truncates 127.5. Without the
     * write-settings grant it opens the system screen where the user can allow it, and nothing is
     * written this time.
     */
    private void saveBrightnessSetting(float brightness) {

        if (Settings.System.canWrite(this)) {
            int brightnessValue = (int) (brightness * 255);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            startActivity(intent);
        }

    }

    /**
     * Queues the file with the system DownloadManager, sending the WebView's cookies for the URL
     * and the page's user agent so the server sees the same session. The file goes to public
     * Downloads under fileName, with a notification on completion. Any exception, for example a
     * non-http(s) URI rejected by the Request constructor, is shown as a toast of its text, and
     * the pending fields are left as they were.
     */
    private void downloadFile(String fileName, String url, String userAgent) {

        try {

            String cookies = CookieManager.getInstance().getCookie(url);

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setTitle(fileName);
            request.setDescription("Downloading...");
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setMimeType(getFileType(url));
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            Toast.makeText(Secondactivity.this, "Download Started", Toast.LENGTH_SHORT).show();

            // Cleared only after a successful enqueue, so a later storage grant does not start the
            // same download again.
            pendingDownloadUrl = "";
            pendingDownloadFileName = "";
            pendingDownloadUserAgent = "";
        } catch (Exception e){
            Toast.makeText(Secondactivity.this, e.toString(), Toast.LENGTH_SHORT).show();

        }



    }

    /**
     * Asks the content resolver for the URL's MIME type and maps it to an extension, e.g.
     * image/png gives png. When the resolver reports no type, the result is null.
     */
    private String getFileType(String url){

        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(contentResolver.getType(Uri.parse(url)));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1001 :

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!pendingDownloadUrl.equals("") && !pendingDownloadFileName.equals("") && !pendingDownloadUserAgent.equals("")) {

                        downloadFile(pendingDownloadFileName, pendingDownloadUrl, pendingDownloadUserAgent);

                    }
                }

                break;
            case 22:
                // notification permission result needs no handling
                break;

        }

    }
    /**
     * WebView subclass that reacts to its window's visibility only while the window is not GONE,
     * and then always reports VISIBLE upward. INVISIBLE is treated as visible and GONE is not
     * forwarded at all. The three constructors mirror the View constructors used when inflating
     * from code or XML.
     */
    public static class MediaWebView extends WebView {

        public MediaWebView(Context context) {
            super(context);
        }

        public MediaWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MediaWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            if (visibility != GONE) {
                super.onWindowVisibilityChanged(VISIBLE);
            }
        }

    }
    private boolean userHasActiveInAppPurchases = false;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Creates an empty .jpg in the app-specific external Pictures folder. createTempFile adds
     * digits after the prefix, so two calls in the same second still get different names, e.g.
     * JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg. currentPhotoPath gets the bare absolute path, and the
     * caller then replaces it with a file: form.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private File create_video() throws IOException { // CREATES VIDEO FILE

        String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String imageFileName = "file_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".3gp",         /* suffix */
                storageDir      /* directory */
        );

        return imageFile;
    }


    /**
     * Asks for storage and camera together through PermissionX. Nothing happens on the result; the
     * next onShowFileChooser call checks again through file_permission.
     */
    void requestPermission() {
        PermissionX.init(this)
                .permissions(WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {


                    }
                });
    }

    /**
     * Below API 33 it declines only when storage and camera are both missing, so camera granted
     * with storage denied still returns true. On 33 and later it returns true without asking.
     */
    public boolean file_permission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !PermissionX.isGranted(this, WRITE_EXTERNAL_STORAGE) && !PermissionX.isGranted(this, Manifest.permission.CAMERA)) {
            requestPermission();

            return false;

        } else {

            return true;

        }
    }
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                    .setMessage(AppConstants.EXIT_DIALOG_MESSAGE)
                    .setCancelable(false)
                    .setPositiveButton(AppConstants.EXIT_BUTTON_TEXT_1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Secondactivity.super.onBackPressed();
                        }

                    })
                    .setNegativeButton(AppConstants.EXIT_BUTTON_TEXT_2, null)
                    .create()
                    .show();
        }
    }
    /**
     * True only when there is an active network of type Wi-Fi or mobile. No ConnectivityManager,
     * no active network or any other type (for example Ethernet) counts as offline.
     * onReceivedError uses this to decide whether to switch to NoInternetActivity.
     */
    public boolean checkConnection() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    connected = true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connected = true;
                }
            }
        }
        return connected;
    }

}
