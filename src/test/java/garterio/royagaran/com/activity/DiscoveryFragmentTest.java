/*
 * Drives the main screen's discovery tab through TestSupport.startMain, with the location manager
 * given simulated fixes before the start. The first test fills the database with a sync, then
 * waits for the cover slideshow, the nearest strip and the ad. It then counts the other strips and
 * checks that tapping a nearby place puts its detail fragment in the content container. The other
 * tests check the no-location message and the options menu. Search and around-me start activities,
 * while favourites needs a user in AppStatus and otherwise shows only a toast.
 */
package garterio.royagaran.com.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.sync.SyncAdapter;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.view.ImageSlideShow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab: its strips, its taps and its menu. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsCoverPopularNearestLatestAndAdThenATapOpensAPlace() throws Exception {
        // Running the sync directly, before the screen starts, gives the strips counted below
        // their data.
        new SyncAdapter(mApp, true).onPerformSync(null, null, null, null, null); // an earlier sync
        setLocation();
        MainActivity main = TestSupport.startMain();
        ImageSlideShow cover = (ImageSlideShow) main.findViewById(R.id.slideshow);
        ViewGroup closests = (ViewGroup) main.findViewById(R.id.list_closests_holder);
        // The four slides, the first nearby row and the visible ad arrive separately, so all three
        // are waited for together before any assertion.
        TestSupport.waitFor(() -> cover.getSlidesCount() == 4 && closests.getChildCount() > 0
                && main.findViewById(R.id.image_ad).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) main.findViewById(R.id.text_cover_title)).getText().length() > 0);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.list_favorites_holder)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_recents).getVisibility());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.list_recents_holder)).getChildCount());
        // With a fix, the message is hidden as INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.text_no_location).getVisibility());

        closests.getChildAt(0).performClick();
        // The click commits a fragment transaction, which runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlaceDetailFragment);
    }

    @Test
    public void withoutALocationItSaysSo() throws Exception {
        MainActivity main = TestSupport.startMain();
        // No fix is simulated in this test, so the tab has no position and shows the message once
        // startup is done.
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_no_location).getVisibility());
        assertEquals(main.getString(R.string.discovery_no_location),
                ((TextView) main.findViewById(R.id.text_no_location)).getText().toString());
    }

    @Test
    public void menuOpensSearchFavouritesAndAroundMe() throws Exception {
        setLocation();
        // A coarse network fix in Tajrish at the same time gives way to the precise one in Vanak.
        setLocation(LocationManager.NETWORK_PROVIDER, 35.8041, 51.4346, 3000);
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clickMenuItem(R.id.menu_search);
        // Search is started for a result, so it is read from the for-result queue, which is
        // separate from the plain started-activity queue read next.
        assertEquals(FilterActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_aroundme);
        Intent aroundMe = shadowOf(main).getNextStartedActivity();
        assertEquals(AroundMeActivity.class.getName(), aroundMe.getComponent().getClassName());
        // 35.7575 is the GPS fix's latitude, not the network fix's 35.8041, so the screen keeps
        // the more accurate fix (20 m against 3000 m).
        assertEquals(35.7575, ((Location) aroundMe.getParcelableExtra("location")).getLatitude(), 1e-6);

        shadowOf(main).clickMenuItem(R.id.menu_favorites);
        // With no user in AppStatus, the favourites item shows only this toast and opens nothing.
        assertEquals(main.getString(R.string.discovery_favorites_not_loggedin), ShadowToast.getTextOfLatestToast());
        // Storing a user makes the next click see a logged-in user, who has one favourite
        // restaurant and no favourite coffeeshops.
        AppStatus.getIntance(mApp).setUser(User.fromJson(new JSONObject().put("UserId", "u1").put("Username", "u1")
                .put("FirstName", "A").put("LastName", "B").put("Email", "a@b.example").put("IsClubMember", false)
                .put("FavoriteRestaurantIds", new JSONArray().put("62aac2a0-2a03-5294-a542-7fbb896e01dc"))
                .put("FavoriteCoffeeshopsIds", new JSONArray())));
        shadowOf(main).clickMenuItem(R.id.menu_favorites);
        // Idling lets the favourites fragment transaction commit before the content container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment favourites = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(favourites instanceof PlaceListFragment);
        assertEquals(main.getString(R.string.placelist_favorites), ((PlaceListFragment) favourites).getTitle());
    }

    /** A GPS fix in Vanak. */
    private void setLocation() {
        setLocation(LocationManager.GPS_PROVIDER, 35.7575, 51.4100, 20);
    }

    /**
     * Each fix is stamped with the current time, so two fixes set one after the other are about
     * equally recent and only their provider and accuracy differ. simulateLocation gives the fix
     * to the shadow location manager.
     */
    private void setLocation(String provider, double latitude, double longitude, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

}
