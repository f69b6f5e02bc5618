/*
 * Exercises the native core through its Java handles and the screens built on it, against the
 * content server's data. It covers paging of the featured and collection lists, where ad slots go,
 * the stored ad configuration, history after the in-memory cache is cleared, notification data
 * kept from the featured list, analytics events, and stop and reload of a handle. Results arrive
 * through observers on the main looper, so each test starts a handle and waits on Updates or on
 * its own list.
 */
package com.evlelor.video.nativelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlelor.video.R;
import com.evlelor.video.TestSupport;
import com.evlelor.video.activity.HistoryListActivity;
import com.norbelor.nativelib.ListChange;
import com.norbelor.nativelib.AdPlacement;
import com.norbelor.nativelib.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends TestSupport {

    @Test
    public void startedVideoShowsFirstInHistoryAndSurvivesARestart() throws Exception {
        loadFeatured();
        // Core.VIDEOS is cleared after the two starts, so the two rows the history screen shows
        // must come from what the starts kept, not from that cache.
        Analytics.get().logActionVideoStart("v01", -1, 0);
        Analytics.get().logActionVideoStart("v02", -1, 1);
        Core.VIDEOS.clear();

        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.recycler_view);
        // The wait needs both the adapter count and the laid-out children, because getChildAt
        // below needs the row views to exist.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Counting to Ten", ((TextView) list.getChildAt(0).findViewById(R.id.video_item_title)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.no_data_ll).getVisibility());
    }

    @Test
    public void notificationDataComesFromTheLastFeaturedList() throws Exception {
        loadFeatured();
        ArrayList<String> previews = FeaturedHandle.getVideoPreviewsLocked();
        assertEquals(4, previews.size());
        // Preview URLs follow the featured list's order; the third one is v03's image.
        assertEquals("http://127.0.0.1:18089/img/v03.png", previews.get(2));
        assertEquals(19.5f, FeaturedHandle.getSuggestedNotificationTimeLocked(), 0.001f);

        // The failure report is sent to the server, and the test waits until the request log holds
        // the id and code joined as v99_150.
        FeaturedHandle.reportYoutubeFailure("v99", (short) 150);
        waitFor(() -> received().contains("v99_150"));
    }

    @Test
    public void adConfigurationComesFromTheServerAndIsKept() throws Exception {
        // Checked before the wait: until the configuration arrives, the featured identity is not
        // enabled.
        assertFalse(AdHelper.isEnabled(AdHelper.IDENTITY_FEATURED));
        waitForAdConfiguration();
        assertTrue(AdHelper.isEnabled(AdHelper.IDENTITY_FEATURED));
        assertFalse(AdHelper.isEnabled((byte) 7));
        ArrayList<AdPlacement> placements = AdHelper.getPlacements(AdHelper.IDENTITY_APP_START);
        assertEquals(2, placements.size());
        assertEquals(AdPlacement.VENDOR_FACEBOOK, placements.get(0).getVendor());
        assertEquals(AdPlacement.VENDOR_AD_MOB, placements.get(1).getVendor());
        assertEquals("splash-admob", placements.get(1).getPlacementId());
        // Clearing the returned list leaves two stored placements, so getPlacements returns a
        // separate list on each call.
        placements.clear();
        assertEquals(2, AdHelper.getPlacements(AdHelper.IDENTITY_APP_START).size());

        // Once the configuration is in place, the featured list's item 2 is an ad slot whose first
        // placement is the install placement.
        ListItem ad = loadFeatured().at(2);
        assertEquals(ListItem.TYPE_AD, ad.type());
        assertEquals("featured-admob-install", ad.asAd().get(0).getPlacementId());
    }

    @Test
    public void listHoldsNoAdSlotForADisabledIdentityOrOneWithoutPlacements() throws Exception {
        waitForAdConfiguration();
        Platform.preferences().edit().putString("ads", "{\"4\": {\"enabled\": false, \"placements\": "
                + "[{\"vendor\": 2, \"type\": 1, \"id\": \"featured-admob-install\"}]}}").commit();
        // With the identity disabled, the five content items stay as they are, and position 2
        // holds a collection where an ad slot would otherwise go.
        AnyList featured = loadFeatured();
        assertEquals(5, featured.count());
        assertEquals(0, featured.adCount());
        assertEquals(ListItem.TYPE_COLLECTION, featured.at(2).type());

        // Enabled but with an empty placement list also yields no slot.
        Platform.preferences().edit().putString("ads", "{\"4\": {\"enabled\": true, \"placements\": []}}").commit();
        assertEquals(0, loadFeatured().adCount());
    }

    @Test
    public void analyticsAndAdEventsReachTheAnalyticsSdk() {
        Analytics.get().logScreenCategory("Songs");
        AdHelper.onAdError((byte) 2, (byte) 4, 3);
        String log = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(log, log.contains("event screen_category {name=Songs}"));
        assertTrue(log, log.contains("event ad_error {"));
        assertTrue(log, log.contains("code=3"));
    }

    @Test
    public void collectionVideosPageLikeTheOtherLists() throws Exception {
        Updates updates = new Updates();
        VideoListHandle.create(102, false, true).start(updates);
        waitFor(() -> updates.lists.size() == 1);
        AnyList videos = updates.lists.get(0);
        assertTrue(videos.success());
        assertEquals(5, videos.count());
        assertEquals("v12", videos.at(4).asVideo().getId());
        assertFalse(videos.nextPageExists());
    }

    @Test
    public void pagesAddUpUntilTheLast() throws Exception {
        waitForAdConfiguration();
        Updates updates = new Updates();
        FeaturedHandle.create(false, true).start(updates);
        waitFor(() -> updates.lists.size() == 1);
        AnyList featured = updates.lists.get(0);
        // Six items on page 1: five from the server plus one ad slot.
        assertEquals(6, featured.count());
        assertEquals(1, featured.adCount());
        assertEquals(1, featured.pageNo());
        assertEquals(3, featured.pageCount());
        assertTrue(featured.nextPageExists());

        // Two calls back to back produce one page: the test waits for a single new update and
        // finds 12 items.
        featured.fetchNextPage();
        featured.fetchNextPage();
        waitFor(() -> updates.lists.size() == 2);
        assertEquals(12, featured.count());
        assertEquals(2, featured.pageNo());
        // The change reports six items inserted at position 6, that is, appended after the first
        // page's six.
        assertEquals(6, updates.changes.get(1).get(0).getPosition());
        assertEquals(6, updates.changes.get(1).get(0).getCount());

        featured.fetchNextPage();
        waitFor(() -> updates.lists.size() == 3);
        // Page 3 brings the count to 14 and the ad count to 2, and no further page exists.
        assertEquals(14, featured.count());
        assertEquals(2, featured.adCount());
        assertFalse(featured.nextPageExists());
    }

    @Test
    public void failedRequestIsNotASuccess() throws Exception {
        final List<AnyList> lists = new ArrayList<>();
        // Collection 99 makes a request that fails; the observer still receives one list, which is
        // unsuccessful and empty.
        CollectionListHandle.create(99, true, true).start(new CollectionListObserver() {
            @Override
            public void onCollectionsUpdate(ArrayList<ListChange> changes, AnyList items) {
                lists.add(items);
            }
        });
        waitFor(() -> lists.size() == 1);
        assertFalse(lists.get(0).success());
        assertEquals(0, lists.get(0).count());
    }

    @Test
    public void stopEndsTheUpdatesAndReloadGivesAFreshList() throws Exception {
        Updates updates = new Updates();
        FeaturedHandle handle = FeaturedHandle.create(false, true);
        handle.start(updates);
        waitFor(() -> updates.lists.size() == 1);
        handle.reload();
        waitFor(() -> updates.lists.size() == 2);
        // reload hands out a new list object rather than refilling the old one.
        assertTrue(updates.lists.get(1) != updates.lists.get(0));
        assertEquals(6, updates.lists.get(1).count());

        updates.lists.get(1).fetchNextPage();
        // A page is requested, then the handle is stopped, reloaded and stopped again. After 300
        // ms of real time and an idle, no further update may have arrived, and list 1 must still
        // hold 6 items.
        handle.stop();
        handle.reload();
        handle.stop();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, updates.lists.size());
        assertEquals(6, updates.lists.get(1).count());
    }
}
