/*
 * Robolectric tests of how WebViewActivity's WebViewClient turns link URLs into app actions. The
 * activity is built, its web view and client are taken from the shadow, and
 * shouldOverrideUrlLoading is called directly with each URL. Results are read back from the
 * shadow's last loaded URL, the next started intent and the finishing flag.
 */
package com.dorsatix;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Job 19: index.html by default; start and dropboxlink open the map, instructions load url_instuctions, cancel closes. */
    @Test
    public void linksBecomeAppActions() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.welcome_webView);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // getNextStartedActivity removes the intent it returns, so each pass checks only the
        // activity started by that URL.
        for (String url : new String[] { WebViewActivity.ACTION_START, WebViewActivity.ACTION_DROPBOX }) {
            // True means the client handled the URL itself instead of letting the web view load
            // it.
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(MainMapActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        client.shouldOverrideUrlLoading(web, WebViewActivity.ACTION_INSTRUCTIONS);
        assertEquals(activity.getString(R.string.url_instuctions), shadowOf(web).getLastLoadedUrl());
        // Still open after the instructions link, which shows that only cancel finishes the
        // activity.
        assertFalse(activity.isFinishing());
        client.shouldOverrideUrlLoading(web, WebViewActivity.ACTION_CANCEL);
        assertTrue(activity.isFinishing());
    }

    /** Job 19 rule: extra_screen 1 loads url_addMap; any other followed link goes to the map as new_map_url with braces restored. */
    @Test
    public void followedLinkBecomesNewMapUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_SCREEN, WebViewActivity.SCREEN_ADD_MAP);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.welcome_webView);
        assertEquals(activity.getString(R.string.url_addMap), shadowOf(web).getLastLoadedUrl());
        // The link carries the braces percent-encoded as %7B and %7D; the map receives them
        // decoded back to { and }.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/t/%7Bz%7D/%7Bx%7D/%7By%7D.png"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/t/{z}/{x}/{y}.png", next.getStringExtra("new_map_url"));
        // The web view stays on the add-map page: the followed link is handed to the map, not
        // loaded.
        assertEquals(activity.getString(R.string.url_addMap), shadowOf(web).getLastLoadedUrl());
    }
}
