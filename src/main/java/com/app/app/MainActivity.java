package com.app.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

/**
 * Splash screen. It records dark mode, colors the system bars, waits for the OneSignal push
 * subscription id, then hands off to Secondactivity.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG_BY_AR = "LOG BY DEV ->";

    static String TAG = "MainActivity";

    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before checkDarkMode, which writes through it.
        prefManager = new PrefManager(this);
        checkDarkMode();
        getWindow().setNavigationBarColor(AppConstants.getnavbarcolor(getApplicationContext()));
        StatusBarManager.toggleLightDarkStatusBar(this);
        setContentView(R.layout.splash_screenbackground);


        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        OneSignal.initWithContext(this, AppConstants.ONESIGNAL_KEY);


        //How to get OneSignal User ID from OneSignal Initialized callback in OneSignal Android SDK
        //the ID is fetched through asynchronous when the app is just launched,too early, so the ID is always null when launched newly
        // so we add retry counter starting from 1 to delay getting the device ID until it has fetched the device ID
        attemptOneSignalUserIdRetrieval(1);
    }


    // retry method the same method calls itself to recheck the user id again
    private void attemptOneSignalUserIdRetrieval(int retryCount) {
        // Starting at 1 allows at most two checks one second apart. Every path ends in exactly one
        // launchWebActivity call.
        Log.e("retry", "is " + retryCount);
        String oneSignalUserId = OneSignal.getUser().getPushSubscription().getId();
        Log.d("MainActivity34 ", "is " + OneSignal.isInitialized() + " token " + OneSignal.getUser().getPushSubscription().getToken() + " ID " + oneSignalUserId);
        // Only a non-empty id is cached under "id", the key getWebUrl reads.
        if (!oneSignalUserId.isEmpty()) {
            prefManager.putString("id", oneSignalUserId);
            Log.e("id", "is " + oneSignalUserId);
            launchWebActivity();
        } else if (retryCount > 0) {
            // Retry again after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count drops by one per retry; at 0 the next failed check launches
                    // anyway.
                    attemptOneSignalUserIdRetrieval(retryCount-1);
                }
            }, 1000); // Retry after 1 second
        } else {
            // All retries failed
            Log.e("retry", "OneSignal User ID is null after all retries.");
            // Handle the case where the user ID couldn't be fetched
            launchWebActivity();
        }
    }
    //launch our main Secondactivity class and pass the URL read from openURL intent extra to it
       private void launchWebActivity() {
        // The delay is SPLASH_TIMEOUT * 1000 ms, for example 1 gives 1000 ms. With one retry the
        // web screen opens about 2 s after the splash appears.
        new Handler().postDelayed(() -> {
            String url = "";
            try {
                if (getIntent() != null && getIntent().hasExtra("openURL")) {
                    url = getIntent().getStringExtra("openURL");
                    // Removed once read, so this intent does not pass the same URL on a second
                    // time.
                    getIntent().removeExtra("openURL");
                }
            } catch (Exception e) {
            }
            // The launch URL may arrive as null when the notification had none.
            if (url == null) url = "";
            Intent intent = new Intent(MainActivity.this, Secondactivity.class);
            // With finish() below, Back from Secondactivity does not return to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("openURL", url);
            startActivity(intent);
            finish();
        }, AppConstants.SPLASH_TIMEOUT * 1000); // AppConstants.SPLASH_TIMEOUT seconds delay
    }

    /**
     * Stores "isDarkMode" on every start. A night-mode value outside the listed cases leaves the
     * previous stored value.
     */
    private void checkDarkMode() {

        // API level 30 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (getApplicationContext().getResources().getConfiguration().isNightModeActive()) {
                Log.d(TAG_BY_AR, "checkDarkMode isNightModeActive YES");
                prefManager.putBoolean("isDarkMode", true);
            } else {
                Log.d(TAG_BY_AR, "checkDarkMode isNightModeActive NO");
                prefManager.putBoolean("isDarkMode", false);
            }
        } else {
            // API level below 30
            int currentNightMode = getApplicationContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    Log.d(TAG_BY_AR, "checkDarkMode isDarkMode No");
                    prefManager.putBoolean("isDarkMode", false);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    Log.d(TAG_BY_AR, "checkDarkMode isDarkMode YES");
                    prefManager.putBoolean("isDarkMode", true);
                    break;
                // An undefined night mode is stored as light.
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    Log.d(TAG_BY_AR, "checkDarkMode isDarkMode UNDEFINED");
                    prefManager.putBoolean("isDarkMode", false);
                    break;
            }
        }

    }


}
