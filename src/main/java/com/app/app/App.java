/*
 * Starts OneSignal with the configured app key when the process is created and registers a
 * notification click listener that relaunches MainActivity in a cleared task, passing the
 * notification's launch URL as the "openURL" extra.
 */
package com.app.app;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.initWithContext(this, AppConstants.ONESIGNAL_KEY);


        OneSignal.getNotifications()
                .addClickListener(new INotificationClickListener() {
                    @Override
                    public void onClick(INotificationClickEvent event) {
                        String url = "";
                        try {
                            // If reading the URL throws, url stays empty; a null URL is passed on
                            // as is, and MainActivity turns it into an empty string.
                            url = event.getNotification().getLaunchURL();
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("openURL", url);
                        startActivity(intent);
                    }
                });


    }
}
