package com.app.app;

import android.content.Context;
import android.util.Log;

/**
 * Every field is public, static and non-final, so any class can reassign it at runtime and the new
 * value stays until the process ends.
 */
public class AppConstants {

    // Here edit all variables and change them as you want to configure the app instead of building the app from the beginning

    //  ONESIGNAL KEY
    public static String ONESIGNAL_KEY = "YOUR_ONESIGNAL_APP_ID";


    // when true, the cached OneSignal id is read while building the web URL
    public static boolean append_OneSignal = true;


    // This is a set of URLs that will be opened in the browser instead of our app
    //here you might put social media links or help center links
    public static String urls_to_open_in_browser = "https://www.facebook.com,https://www.instagram.com";

    // bottom navigation menu on/off
    public static Boolean BOTTOM_MENU_ENABLE = false;

    /**
     * These flags are boxed Booleans; assigning null to one makes any if-test on it throw
     * NullPointerException.
     */
    public static Boolean TURN_ON_ALL_LINKS_THAT_DO_NOT_BELONG_TO_WEBSITE = false;

    // HERE WE ADD PERMISSIONS TO OUR WEBAPP, PLEASE INCLUDE THE PERMISSIONS ONLY THAT YOU NEED
    public static Boolean TURN_ON_PROGRESS_BAR = true;
    public static Boolean TURN_ON_SWIPE_TO_REFRESH = true;
    public static Boolean TURN_ON_CAMERA_PERMISSION = false;
    public static Boolean TURN_ON_LOCATION_PERMISSION = false;
    public static Boolean TURN_ON_STORAGE_PERMISSION = false;
    public static Boolean TURN_ON_AUDIO_PERMISSION = false;

    public static Boolean TURN_ON_OPEN_EXTERNAL_LINKS = true;

    //No Internet Activity
    public static String NO_INTERNET_MESSAGE = "There is no internet connection, please check your connection and try again.";
    public static String first_launch_Dialog_text = "";
    public static String first_launch_button = "";


    public static String EXIT_DIALOG_MESSAGE = "Are you sure you want to exit ?";

    public static String EXIT_BUTTON_TEXT_1 = "yes";

    public static String EXIT_BUTTON_TEXT_2 = "No";


    /**
     * Matches APPLICATION_ID plus ".provider" by hand; changing the application id does not update
     * this string.
     */
    public static String AUTHORITY = "com.KWAAZE.KWAAZE.provider";


    /**
     * Colors come from the context's theme, so themed color resources resolve differently per
     * context.
     */
    public static int getnavbarcolor(Context mContext) {
        return mContext.getResources().getColor(R.color.navbarcolor, mContext.getTheme());
    }


    public static int many_Time_Ask_Notification = 1;//number to be called notification alert


    // Time of splash screen
    // here you can edit the time of Splash screen in seconds only
    // if you would like to make it 1 second, just put the value =1
    public static int SPLASH_TIMEOUT = 1;


    // when CLEAR_CACHE_ON_STARTUP_ENABLE = true the app cache will be cleared on each launch
    public static Boolean CLEAR_CACHE_ON_STARTUP_ENABLE = false;


    public static Boolean DARK_STATUS_BAR_TEXT_ENABLE = false;

    /**
     * Returns the start page URL used by the web screen.
     */
    public static String getWebUrl(Context mContext) {

        // Every call returns this value unchanged.
        String uriPrefix = "https://webapp.example/welcome";

        if (AppConstants.append_OneSignal) {

            // the cached OneSignal id is read but not appended to the URL
            PrefManager pref_manager = new PrefManager(mContext);
            pref_manager.getString("id", "").isEmpty();
        }
        Log.d("LOG BY DEV ->", "AppConstants getWebUrl " + uriPrefix);
        return uriPrefix;
    }

    // colors are configured in colors.xml
    public static int getThemeColor(Context mContext) {
        return mContext.getResources().getColor(R.color.theme, mContext.getTheme());
    }

    public static int getDarkThemeColor(Context mContext) {
        return mContext.getResources().getColor(R.color.themeDark, mContext.getTheme());
    }


    /**
     * Light and dark variants are separate getters; choosing between them is left to the caller.
     */
    public static int getSwipeRefreshColor(Context mContext) {
        return mContext.getResources().getColor(R.color.swipeRefreshColorLight, mContext.getTheme());
    }

    public static int getSwipeRefreshDarkColor(Context mContext) {
        return mContext.getResources().getColor(R.color.swipeRefreshColorDark, mContext.getTheme());
    }


    /**
     * The bottom navigation colors are read fresh from resources on each call, so nothing here
     * caches them.
     */
    public static int bottomNavigationBgColor(Context mContext) {
        return mContext.getResources().getColor(R.color.bottom_nav_bg_color, mContext.getTheme());
    }

    public static int bottomNavigationBgSelectedColor(Context mContext) {
        return mContext.getResources().getColor(R.color.bottom_nav_selected_color, mContext.getTheme());
    }

    public static int bottomNavigationBgUnSelectedColor(Context mContext) {
        return mContext.getResources().getColor(R.color.bottom_nav_un_selected_color, mContext.getTheme());
    }


    public static String USER_AGENT = "";

    public static boolean APP_LAUNCH_NUMBER_ENABLE = true;

    public static boolean APP_REQUEST = true;

}
