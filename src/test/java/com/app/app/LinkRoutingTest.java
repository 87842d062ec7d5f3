/*
 * Checks how the web screen routes URLs. Each test starts a fresh Secondactivity, hands URLs to
 * shouldOverrideUrlLoading and then reads either the next activity it started or the URL the
 * shadowed WebView last loaded. A null next activity means the link stayed inside the web view. A
 * last-loaded URL still equal to AppConstants.getWebUrl means nothing was loaded there.
 */
package com.app.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** Links the page follows, through the web view's own WebViewClient as Secondactivity sets it. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

    /**
     * Replaced before each test, so state such as the spinner or window flags never carries from
     * one test to the next.
     */
    private Secondactivity web;

    @Before
    public void start() throws Exception {
        // The cast selects the String overload; null means the splash gets no openURL and the
        // start page loads.
        web = AppRun.webScreen((String) null);
    }

    @After
    public void restoreConstants() {
        // The field is static, so it would otherwise stay on for later tests in the same JVM.
        AppConstants.TURN_ON_ALL_LINKS_THAT_DO_NOT_BELONG_TO_WEBSITE = false;
    }

    private boolean follow(String url) {
        // True means the client handled the URL itself instead of letting the WebView load it.
        return shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
    }

    /** Follows the link and returns what it opened outside the web view. */
    private Intent open(String url) {
        assertTrue(follow(url));
        // Pops the activity, so each call sees only what its own link started; the result is null
        // when the link loaded in the web view.
        return shadowOf(web).getNextStartedActivity();
    }

    private String loaded() {
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    @Test
    public void withOnlyWebsiteLinksInAppOtherHostsOpenOutside() {
        AppConstants.TURN_ON_ALL_LINKS_THAT_DO_NOT_BELONG_TO_WEBSITE = true;
        // A same-host link with the flag on loads in the view with nothing started. It is loaded
        // exactly as written, without the extra query that other in-view loads get.
        assertNull(open("https://webapp.example/shop"));
        assertEquals("https://webapp.example/shop", loaded());
        Intent outside = open("https://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());
    }

    @Test
    public void dialerMailAndSmsOpenTheirApps() {
        assertEquals(Intent.ACTION_DIAL, open("tel:+15550100").getAction());
        // Recipient, subject, body and cc are split out of the mailto query into the send intent's
        // extras, with body going to EXTRA_TEXT.
        Intent mail = open("mailto:help@webapp.example?subject=Order&body=Hello&cc=boss@webapp.example");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@webapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("boss@webapp.example", mail.getStringExtra(Intent.EXTRA_CC));
        // SMS links use SENDTO and keep the sms: URI as the intent's data.
        Intent sms = open("sms:+15550100");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
    }

    @Test
    public void appLinksOpenTheirApps() {
        // This scheme is expected to give an intent aimed at a fixed package, not just a view of
        // the URL.
        assertEquals("com.truecaller", open("truecallersdk://verify").getPackage());
        for (String link : new String[]{"fb-messenger://user/1", "upi://pay?pa=a@b", "gpay://pay", "phonepe://pay",
                "paytmmp://pay", "viber://chat", "tg://resolve", "whatsapp://send?text=hi",
                "https://api.whatsapp.com/send?phone=1"}) {
            Intent app = open(link);
            assertEquals(link, Intent.ACTION_VIEW, app.getAction());
            assertTrue(link, app.getDataString().startsWith(link.substring(0, link.indexOf(':'))));
            // The start page is still the last load, so the link never reached the web view.
            assertEquals(link, AppConstants.getWebUrl(web), loaded());
        }
        assertEquals("zxing://scan/", open("intent://scan/#Intent;scheme=zxing;end").getDataString());
    }

    @Test
    public void socialStoreAndMapLinksOpenOutside() {
        for (String link : new String[]{"https://www.facebook.com/page", "https://twitter.com/x",
                "https://www.youtube.com/watch", "https://play.google.com/store/apps/details?id=a",
                "https://www.google.com/maps/place/1", "geo:0,0?q=cafe"}) {
            Intent outside = open(link);
            assertEquals(link, Intent.ACTION_VIEW, outside.getAction());
            // startsWith lets the handler add to the end of the URL.
            assertTrue(link, outside.getDataString().startsWith(link));
            assertEquals(link, AppConstants.getWebUrl(web), loaded());
        }
        // Download pages are mapped to a store listing by package id rather than opened as given.
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp",
                open("https://www.whatsapp.com/download").getDataString());
        assertTrue(open("https://telegram.org/android").getDataString().contains("id=org.telegram.messenger"));
        assertEquals(AppConstants.getWebUrl(web), loaded());
    }

    @Test
    public void shareLinkOpensShareSheet() {
        Intent chooser = open("shareurl://https://webapp.example/item/9");
        // The started intent is a chooser that wraps the ACTION_SEND.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://webapp.example/item/9", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageCommandsDriveTheScreen() {
        SwipeRefreshLayout refresh = web.findViewById(R.id.refreshLayout);
        // The spinner commands only switch the refresh spinner and load nothing, as the unchanged
        // start page below shows.
        follow("spinneron://");
        assertTrue(refresh.isRefreshing());
        follow("spinneroff://");
        assertFalse(refresh.isRefreshing());
        assertEquals(AppConstants.getWebUrl(web), loaded());

        // scanningmode=true raises the window brightness to full, 1.0.
        follow("https://webapp.example/scan?scanningmode=true");
        assertEquals(1.0f, web.getWindow().getAttributes().screenBrightness, 0f);
        // reset=true clears the WebView cache.
        follow("https://webapp.example/?reset=true");
        assertTrue(shadowOf(web.webView).wasClearCacheCalled());

        // preventsleeping=true sets keep-screen-on, and the next ordinary link clears it again.
        follow("https://webapp.example/read?preventsleeping=true");
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        follow("https://webapp.example/home");
        assertEquals(0, web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getudud=true reloads the URL with uuid set to the device's ANDROID_ID, followed by the
        // usual launchnois and app pairs. This is done through loadUrl, not loadData.
        follow("https://webapp.example/me?getudud=true");
        String id = Settings.Secure.getString(web.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("https://webapp.example/me?getudud=true&uuid=" + id + "&launchnois=value&app=true", loaded());
        assertNull(shadowOf(web.webView).getLastLoadData());
    }

    @Test
    public void otherLinksLoadInTheWebView() {
        // With the flag off, a same-site link is loaded in the view with launchnois=value&app=true
        // appended. It is joined with ? here because the URL had no query, whereas the getudud
        // case above joined with &.
        assertTrue(follow("https://webapp.example/news"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("https://webapp.example/news?launchnois=value&app=true", loaded());
    }

    @Test
    public void subscriptionCheckAnswersUnpaidAndGatesExpiryUrl() {
        // Before any purchase check has run, an expiryurl link opens nothing.
        follow("https://webapp.example/expired?expiryurl=https://webapp.example/renew");
        assertNull(shadowOf(web).getNextStartedActivity());

        // productid and successurl together open the success URL outside and start a product
        // query.
        Intent success = open("https://webapp.example/buy?productid=gold&successurl=https://webapp.example/thanks");
        assertEquals("https://webapp.example/thanks", success.getDataString());
        // Idling lets the query's result reach the main thread and be stored.
        shadowOf(Looper.getMainLooper()).idle();
        // no Play Store here: the product query comes back empty
        assertTrue(new PrefManager(web).getBoolean("purchaseExpired", false));

        // Once purchaseExpired is stored, the same link opens its expiryurl.
        assertEquals("https://webapp.example/renew",
                open("https://webapp.example/expired?expiryurl=https://webapp.example/renew").getDataString());
    }

    @Test
    public void urlQueriesKeepOnlyKeyValuePairs() {
        // A part without = such as flag is dropped, and the keys come back sorted.
        TreeMap<String, String> queries = web.getURLQueries("https://webapp.example/p?productid=gold&flag&successurl=s");
        assertEquals(Map.of("productid", "gold", "successurl", "s"), queries);
        // A URL with no query string gives an empty map, not null.
        assertTrue(web.getURLQueries("https://webapp.example/p").isEmpty());
    }
}
