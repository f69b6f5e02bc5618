/*
 * Runs the OAuth sign-in flow under Robolectric: BaseOAuthClient.start must launch OAuthClient for
 * a result, and its fragment hosts a WebView. The tests fetch the page it loads from the local
 * server to pull out its allow and deny links. They then hand redirect URLs to the WebView's
 * client and watch which ones become token broadcasts. The last test checks how FlurryAnalytics
 * wraps events in sessions, through the lines logged under the FlurryAgent tag.
 */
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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VendorTest extends TestSupport {

    /**
     * Captures the intent started for a result from a bare activity, checks that it targets
     * OAuthClient, and builds that activity from the same intent so it gets the vendor and the
     * other extras.
     */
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

    /**
     * Broadcasts are kept in sending order, which the indexes 0, 1 and 2 in the first test rely
     * on.
     */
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
    public void signInLoadsThePageAndOnlyTheIssuedCodeGivesAToken() throws Exception {
        ActivityController<OAuthClient> controller = signIn((short) 2);
        WebView web = page(controller.get());
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/oauth/authorize", page.getPath());
        assertEquals("2", page.getQueryParameter("vendor"));
        assertEquals("public_profile", page.getQueryParameter("scope"));
        List<String> links = new ArrayList<>();
        try (InputStream in = new URL(page.toString()).openStream()) {
            Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            while (href.find()) {
                links.add(href.group(1));
            }
        }
        // The authorize page lists the allow link first and the deny link second.
        String allow = links.get(0);
        String deny = links.get(1);

        // A link on the same server that is not a redirect is left to the WebView to load.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18089/help"));
        // Loading a blank page first lets the check below show that deny reloads the authorize
        // page.
        web.loadUrl("about:blank");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, deny));
        waitFor(() -> tokenBroadcasts().size() == 1);
        assertEquals(false, tokenBroadcasts().get(0).getBooleanExtra(OAuthClientFragment.EXTRA_IS_TOKEN_VALID, true));
        assertEquals("access_denied", tokenBroadcasts().get(0).getStringExtra(OAuthClientFragment.EXTRA_ERROR));
        // Deny ends without any token request.
        assertTrue(!received().contains("POST oauth/token"));
        assertEquals(page.toString(), shadowOf(web).getLastLoadedUrl());
        assertTrue(!controller.get().isFinishing());

        // The allow link with its code swapped for "code-2" reaches the server, which rejects it,
        // and the activity stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Uri.parse(allow).buildUpon()
                .clearQuery().appendQueryParameter("code", "code-2").toString());
        waitFor(() -> tokenBroadcasts().size() == 2);
        assertEquals(false, tokenBroadcasts().get(1).getBooleanExtra(OAuthClientFragment.EXTRA_IS_TOKEN_VALID, true));
        assertEquals("invalid_grant", tokenBroadcasts().get(1).getStringExtra(OAuthClientFragment.EXTRA_ERROR));
        assertTrue(!controller.get().isFinishing());

        // The issued code finishes the activity with RESULT_OK and a valid-token broadcast, and
        // the token request carries the code and the vendor.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow);
        waitFor(() -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(true, tokenBroadcasts().get(2).getBooleanExtra(OAuthClientFragment.EXTRA_IS_TOKEN_VALID, false));
        assertTrue(received().contains("POST oauth/token {code=" + Uri.parse(allow).getQueryParameter("code") + ", vendor=2}"));
    }

    @Test
    public void vendorFourGetsItsPageThroughARequestToken() throws Exception {
        ActivityController<OAuthClient> controller = signIn((short) 4);
        WebView web = page(controller.get());
        // The page URL appears only after the request token is fetched, so the test waits for a
        // load instead of reading it at once.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("token-4", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void vendorWithNoClientFailsAtOnce() {
        signIn((short) 9);
    }

    @Test
    public void flurryAnalyticsOpensAShortSessionForAnEventAndPassesTheUser() {
        // trackEvent opens and closes a session around its event, and startTrackingEvent does the
        // same around the timed start. stopTrackingEvent logs the end outside any session, and
        // setGender(true) is logged as 1.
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
