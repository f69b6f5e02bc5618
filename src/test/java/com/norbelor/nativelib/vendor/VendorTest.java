package com.norbelor.nativelib.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.evlelor.video.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VendorTest extends TestSupport {

    private static ActivityController<OAuthClient> signIn(short vendor) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseOAuthClient.start(caller, vendor, 7);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(OAuthClient.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OAuthClient.class, started).setup();
    }

    private static WebView page(Activity activity) {
        return (WebView) activity.getFragmentManager().findFragmentById(android.R.id.custom).getView();
    }

    private static List<Intent> tokenBroadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (OAuthClientFragment.ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void signInLoadsThePageAndTheRedirectsCodeGivesAToken() throws Exception {
        ActivityController<OAuthClient> controller = signIn((short) 2);
        WebView web = page(controller.get());
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/oauth/authorize", page.getPath());
        assertEquals("2", page.getQueryParameter("vendor"));
        assertEquals("public_profile", page.getQueryParameter("scope"));
        String redirect = page.getQueryParameter("redirect_uri");

        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18089/help"));
        web.loadUrl("about:blank");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "?code=refused"));
        waitFor(() -> !tokenBroadcasts().isEmpty());
        assertEquals(false, tokenBroadcasts().get(0).getBooleanExtra(OAuthClientFragment.EXTRA_IS_TOKEN_VALID, true));
        assertEquals("invalid_grant", tokenBroadcasts().get(0).getStringExtra(OAuthClientFragment.EXTRA_ERROR));
        assertEquals(page.toString(), shadowOf(web).getLastLoadedUrl());
        assertTrue(!controller.get().isFinishing());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "?code=code-2");
        waitFor(() -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(true, tokenBroadcasts().get(1).getBooleanExtra(OAuthClientFragment.EXTRA_IS_TOKEN_VALID, false));
        assertTrue(received().contains("POST oauth/token {code=code-2, vendor=2}"));
    }

    @Test
    public void vendorFourGetsItsPageThroughARequestToken() throws Exception {
        ActivityController<OAuthClient> controller = signIn((short) 4);
        WebView web = page(controller.get());
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("token-4", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void vendorWithNoClientFailsAtOnce() {
        signIn((short) 9);
    }

    @Test
    public void flurryAnalyticsOpensAShortSessionForAnEventAndPassesTheUser() {
        FlurryAnalytics analytics = new FlurryAnalytics(RuntimeEnvironment.getApplication());
        analytics.trackEvent("played", null);
        analytics.startTrackingEvent("watching", null);
        analytics.stopTrackingEvent("watching", null);
        analytics.setUserId("user-1");
        analytics.setGender(true);
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            log.add(item.msg);
        }
        assertEquals("[session start, event played null, session end, session start, timed event start watching null, "
                + "session end, timed event end watching null, user id user-1, gender 1]", log.toString());
    }
}
