/*
 * Robolectric tests of the main screen and the category screen in a 640x360 dp landscape
 * configuration. Each test builds an activity and reads the RecyclerView of each named fragment
 * through the shared helpers. It waits for the expected adapter counts, then checks view types,
 * row texts, visibilities and the Intents that taps start. The ad configuration is awaited before
 * every test, and the offline test clears it itself, so the featured list is checked both with and
 * without its ad row. The expected counts and titles follow the catalogue the app loads during the
 * run.
 */
package com.evlelor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.video.activity.CategoryVideoListActivity;
import com.evlelor.video.activity.MainActivity;
import com.evlelor.video.activity.VideoPlayListActivity;
import com.evlelor.video.image.ShapeBitmapTransformation;
import com.evlelor.video.nativelib.Category;
import com.evlelor.video.nativelib.Video;
import com.norbelor.nativelib.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainScreenTest extends TestSupport {

    /**
     * Runs before each test: the featured counts below, seven rows with an ad row at position 2,
     * assume the ad configuration is already stored.
     */
    @Before
    public void adConfigurationKept() throws Exception {
        waitForAdConfiguration();
    }

    @Test
    public void mainScreenShowsFeaturedListAndCategories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = list(main, "VideoListFragment");
        RecyclerView categories = list(main, "CategoryListFragment");
        // Both counts are awaited together so the assertions run only once both fragments hold
        // their data; 7 featured rows are the 6 catalogue items plus the footer.
        waitFor(() -> featured.getAdapter().getItemCount() == 7 && categories.getAdapter().getItemCount() == 3);

        // page 1 of the catalogue: video, video, ad, collection, video, video, then the loading footer
        int[] types = {1, 1, 0, 3, 1, 1, -1};
        // View types are compared position by position; the -1 at index 6 is the loading footer,
        // which is why the count is 7 and not 6.
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], featured.getAdapter().getItemViewType(i));
        }
        assertEquals("The Alphabet Song", ((TextView) shown(featured, 0).findViewById(R.id.video_item_title)).getText().toString());
        assertEquals("Nursery Rhymes", ((TextView) shown(featured, 3).findViewById(R.id.video_item_title)).getText().toString());
        // The collection row at position 3 shows its recent marker.
        assertEquals(View.VISIBLE, shown(featured, 3).findViewById(R.id.recent).getVisibility());
        assertEquals("Stories", ((TextView) shown(categories, 2).findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void reachingTheFooterLoadsTheNextPageUntilTheLast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = list(main, "VideoListFragment");
        waitFor(() -> featured.getAdapter().getItemCount() == 7);
        // Showing the footer row at position 6 asks for page 2; 13 rows then means 12 items plus
        // the footer, so page 2 added 6 items.
        shown(featured, 6);
        waitFor(() -> featured.getAdapter().getItemCount() == 13);
        shown(featured, 12);
        // Showing the footer again reaches the last page: 14 rows with a video at 13 means 2 more
        // items and no footer row left.
        waitFor(() -> featured.getAdapter().getItemCount() == 14);
        assertEquals(1, featured.getAdapter().getItemViewType(13));
        assertEquals("Bedtime Story", ((TextView) shown(featured, 13).findViewById(R.id.video_item_title)).getText().toString());
    }

    @Test
    public void tappingACategoryOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = list(main, "CategoryListFragment");
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        shown(categories, 0).performClick();

        // The Intent the click recorded is used unchanged to build the category screen, so that
        // screen reads exactly the extras the main screen put in.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryVideoListActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CategoryVideoListActivity.class, opened).setup().get();
        TextView name = screen.findViewById(R.id.category_name);
        assertEquals("Songs", name.getText().toString());
        // The category's colour string is applied to the name text; Songs carries #FF8800, the
        // same colour the hand-built Songs category uses in the next test.
        assertEquals(Color.parseColor("#FF8800"), name.getCurrentTextColor());
        RecyclerView items = list(screen, "CategoryVideoListFragment");
        // The list count and the back image are awaited together before row 0 is read.
        waitFor(() -> items.getAdapter().getItemCount() == 5 && ((ImageView) screen.findViewById(R.id.back_view)).getDrawable() != null);
        assertEquals("Nursery Rhymes", ((TextView) shown(items, 0).findViewById(R.id.video_item_title)).getText().toString());
        // The root background is awaited last, as a BitmapDrawable, instead of being asserted
        // right away.
        waitFor(() -> screen.findViewById(R.id.root).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void tappingAVideoOrACollectionOpensThePlayScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView featured = list(main, "VideoListFragment");
        waitFor(() -> featured.getAdapter().getItemCount() == 7);
        // Position 4 is the third video row, since the types run 1,1,0,3,1: the ad and the
        // collection are left out of the playlist. The Intent therefore carries 4 videos and
        // position 2, with v03 at index 2.
        shown(featured, 4).performClick();

        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayListActivity.class.getName(), video.getComponent().getClassName());
        ArrayList<Video> videos = video.getParcelableArrayListExtra("KEY_VIDEO_LIST");
        assertEquals(4, videos.size());
        assertEquals("v03", videos.get(2).getId());
        assertEquals(2, video.getIntExtra("KEY_VIDEO_CUR_POSITION", -1));

        // Built by hand with id 1, the name Songs and colour #FF8800, so the category screen opens
        // without going through the main screen.
        Category songs = new Category(1, "Songs", "http://127.0.0.1:18089/img/background-1.png", "", "", "#FF8800");
        Activity category = Robolectric.buildActivity(CategoryVideoListActivity.class,
                new Intent().putExtra("key_category", songs)).setup().get();
        RecyclerView items = list(category, "CategoryVideoListFragment");
        waitFor(() -> items.getAdapter().getItemCount() == 5);
        // Row 0 of this category is the Nursery Rhymes collection. Tapping it starts play at
        // position 0 of its 4 videos and passes the collection id 101 and the category background
        // along.
        shown(items, 0).performClick();
        Intent collection = shadowOf(category).getNextStartedActivity();
        ArrayList<Video> collectionVideos = collection.getParcelableArrayListExtra("KEY_VIDEO_LIST");
        assertEquals("v03", collectionVideos.get(0).getId());
        assertEquals(4, collectionVideos.size());
        assertEquals(0, collection.getIntExtra("KEY_VIDEO_CUR_POSITION", -1));
        assertEquals(101, collection.getLongExtra("KEY_VIDEO_COLLECTION_ID", -1));
        assertEquals(songs.getBackground(), collection.getStringExtra("KEY_VIDEO_BACKGROUND"));
    }

    @Test
    public void offlineStartShowsTheNoNetworkViewAndRetryBringsBothListsBack() throws Exception {
        // a start that could not reach the server keeps no ad configuration
        Platform.preferences().edit().remove("ads").commit();
        // The active network is saved before going offline so that the same NetworkInfo can be
        // restored for the retry.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View featured = main.getFragmentManager().findFragmentByTag("VideoListFragment").getView();
        // The featured no-network view is already visible right after setup, while the category
        // one is awaited; the featured one is then checked again to show it stays up.
        assertEquals(View.VISIBLE, featured.findViewById(R.id.no_net_view).getVisibility());
        View categories = main.getFragmentManager().findFragmentByTag("CategoryListFragment").getView();
        waitFor(() -> categories.findViewById(R.id.no_net_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, featured.findViewById(R.id.no_net_view).getVisibility());

        // The network is restored first so that the two retry clicks that follow can reach the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        featured.findViewById(R.id.try_again_bt).performClick();
        categories.findViewById(R.id.try_again_bt).performClick();
        RecyclerView featuredList = list(main, "VideoListFragment");
        RecyclerView categoryList = list(main, "CategoryListFragment");
        // With no ad configuration there are 6 featured rows, 5 items plus the footer, and Nursery
        // Rhymes moves from position 3 to 2 because there is no ad row before it.
        waitFor(() -> featuredList.getAdapter().getItemCount() == 6 && categoryList.getAdapter().getItemCount() == 3);
        assertEquals("Nursery Rhymes", ((TextView) shown(featuredList, 2).findViewById(R.id.video_item_title)).getText().toString());
        assertEquals(View.VISIBLE, featuredList.getVisibility());
        assertEquals(View.VISIBLE, categoryList.getVisibility());
        assertEquals("Stories", ((TextView) shown(categoryList, 2).findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void serverErrorShowsItsViewAndRetryLoadsAgain() throws Exception {
        // Category 99 with empty strings; its load ends in the server error view.
        Category missing = new Category(99, "Missing", "", "", "", "");
        Activity screen = Robolectric.buildActivity(CategoryVideoListActivity.class,
                new Intent().putExtra("key_category", missing)).setup().get();
        View fragment = screen.getFragmentManager().findFragmentByTag("CategoryVideoListFragment").getView();
        View error = fragment.findViewById(R.id.server_error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Requests are counted after the first failure, so the retry is measured as exactly one
        // more category GET.
        int requests = count(received(), "GET category {");

        fragment.findViewById(R.id.server_error_try_again_bt).performClick();
        // Right after the click, before any reply, the error is hidden and the loading view shown;
        // both are asserted without waiting.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.loading).getVisibility());
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(requests + 1, count(received(), "GET category {"));
    }

    @Test
    public void imagesOfAnotherShapeOrRadiusAreCachedApart() {
        Context context = RuntimeEnvironment.getApplication();
        // The ids differ when either the shape byte or the radius differs, so bitmaps of each
        // variant are kept under separate keys.
        String rounded = new ShapeBitmapTransformation(context, (byte) 1, 8).getId();
        assertNotEquals(rounded, new ShapeBitmapTransformation(context, (byte) 2, 8).getId());
        assertNotEquals(rounded, new ShapeBitmapTransformation(context, (byte) 1, 16).getId());
    }
}
