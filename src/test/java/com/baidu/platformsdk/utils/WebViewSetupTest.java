/*
 * Checks the WebView set-up shared by the exit dialog and H5 pay through the Robolectric WebView
 * shadow. setupWebView registers the JS bridge, appends the SDK's marker to the user agent and
 * loads the home URL at once. Its WebViewClient then claims each followed link and loads it in the
 * same view, with a Referer header set to the link itself.
 */
package com.baidu.platformsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.platform.web.config.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web pages of the exit dialog and H5 pay: the page gets the JS bridge, the home page and every followed http(s)
 * link are loaded inside the WebView with a Referer header naming the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewSetupTest {

    @Test
    public void linksStayInsideWithReferer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewSetup.setupWebView(activity, webView);
        ShadowWebView shadow = shadowOf(webView);

        assertNotNull(shadow.getJavascriptInterface("BaiduMobileGameJsBridge"));
        // The marker is appended after the platform's own user agent, hence the leading space in
        // the expected suffix.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" BaiduMgame/1.6.0.3"));
        assertEquals(WebUrls.HOME_URL, shadow.getLastLoadedUrl());
        // Even the first load carries a Referer, equal to the home URL it loads.
        assertEquals(WebUrls.HOME_URL, shadow.getLastAdditionalHttpHeaders().get("Referer"));

        String link = "https://127.0.0.1/activity/page.html";
        // Returning true means the client has taken over the navigation, and the shadow shows it
        // reloaded the link itself with a matching Referer.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        assertEquals(link, shadow.getLastAdditionalHttpHeaders().get("Referer"));
    }
}
