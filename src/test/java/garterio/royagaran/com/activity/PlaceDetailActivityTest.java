/*
 * Checks the place detail screen for one restaurant loaded from RestaurantData. It covers the text
 * and status icons, the menu list, the slideshow and full-screen pictures, the map and share
 * intents, the favourite toggle, lifecycle changes while the place is still loading, and a place
 * deleted from the database. start() builds the screen from PlaceDetailActivity.getIntent and
 * waits until the content fragment and its title view exist. Network calls go through
 * NetworkManager with a Reply callback, whose await gives back the result, or null after a
 * failure.
 */
package garterio.royagaran.com.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.fidiboard.BoardUsers;
import garterio.royagaran.com.network.LoginResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.SignupResult;
import garterio.royagaran.com.util.Util;
import garterio.royagaran.com.view.ImageSlideShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {
    /**
     * Id of the restaurant whose detail title is "Golestan Kitchen".
     */
    private static final String GOLESTAN_KITCHEN = "d8df6370-a8df-5776-9b1a-6c43c568164d";
    /**
     * The Robolectric application, fetched again after each reset.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void detailShowsThePlaceItsMenuPhotosMapAndShare() throws Exception {
        PlaceDetailActivity activity = start();
        // All lookups run under the content view that holds the detail fragment.
        View root = activity.findViewById(R.id.content);

        assertEquals("Golestan Kitchen", activity.getTitle().toString());
        assertEquals("12:00 - 23:30", text(root, R.id.text_workinghours));
        assertEquals("Family, Romantic", text(root, R.id.text_situations));
        // icon() compares the resource id each drawable was created from: Wi-Fi shown as on,
        // parking as off, and the smoking status hidden with GONE.
        assertEquals(R.drawable.resinfo_wifi, icon(root, R.id.image_status_haswifiinternet));
        assertEquals(R.drawable.resinfo_parking_off, icon(root, R.id.image_status_isparkingplaceeasilyfound));
        assertEquals(View.GONE, root.findViewById(R.id.image_status_issmokingallowed).getVisibility());

        // The menu: two categories with five dishes, shown and hidden.
        assertEquals(7, ((ListView) root.findViewById(R.id.list_menu)).getAdapter().getCount());
        root.findViewById(R.id.button_show_menu).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.menu_holder).getVisibility());
        root.findViewById(R.id.button_hide_menu).performClick();
        // Hiding the menu makes it INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.menu_holder).getVisibility());

        ImageSlideShow slideShow = (ImageSlideShow) root.findViewById(R.id.slideshow);
        // The slideshow loads its three slides; a tap starts ShowPicturesActivity, which must show
        // the same three.
        TestSupport.waitFor(() -> slideShow.getSlidesCount() == 3);
        slideShow.performClick();
        ShowPicturesActivity pictures = Robolectric.buildActivity(ShowPicturesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImageSlideShow fullScreen = (ImageSlideShow) pictures.findViewById(R.id.slideshow);
        TestSupport.waitFor(() -> fullScreen.getSlidesCount() == 3);

        root.findViewById(R.id.map_click_detector).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the place's latitude, compared within 1e-9, and the restaurant
        // pin as its marker.
        assertEquals(35.8041, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(R.drawable.restaurant_map_pin, map.getIntExtra("marker_image", 0));
        assertEquals(activity.getString(R.string.map_title),
                Robolectric.buildActivity(MapActivity.class, map).setup().get().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The started intent holds the share intent under EXTRA_INTENT, as a chooser intent does;
        // its text is the full sentence checked below.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at the restaurant Golestan Kitchen, No. 12, Shahrivar Alley, Tajrish Square, Tehran. "
                + "Phone: 021-2271 4410", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favoriteNeedsAUserAndIsStoredAndSent() throws Exception {
        PlaceDetailActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        // With no user stored, the favourite item only shows a not-logged-in toast.
        assertEquals(activity.getString(R.string.placedetail_favorite_not_loggedin), ShadowToast.getTextOfLatestToast());

        AppStatus appStatus = AppStatus.getIntance(mApp);
        // nanoTime keeps the username unique, so signup does not clash with accounts made by
        // earlier runs.
        String username = "fav" + System.nanoTime();
        Reply signup = new Reply();
        NetworkManager.signup("Fav", "User", username, username + "@mail.example", "secret1", signup);
        assertTrue(((SignupResult) signup.await()).isSuccessful());
        Reply login = new Reply();
        NetworkManager.login(username, Util.md5("secret1"), login);
        // Both the logged-in user and the md5 password hash are stored, as after a normal login.
        appStatus.setUser(((LoginResult) login.await()).getUser());
        appStatus.setPasswordHash(Util.md5("secret1"));

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        // The local user changes as soon as the item is tapped. The server side is checked by
        // logging in again, with a new Reply each time, until the returned user lists the
        // favourite.
        assertTrue(appStatus.getUser().getFavoriteRestaurants().contains(GOLESTAN_KITCHEN));
        // The server learns it too: the next login carries the favourite.
        TestSupport.waitFor(() -> {
            Reply again = new Reply();
            NetworkManager.login(username, Util.md5("secret1"), again);
            return ((LoginResult) again.await()).getUser().getFavoriteRestaurants().contains(GOLESTAN_KITCHEN);
        });

        // A second tap removes the favourite from the local user.
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertFalse(appStatus.getUser().getFavoriteRestaurants().contains(GOLESTAN_KITCHEN));
    }

    @Test
    public void leavingOrClosingTheScreenWhileThePlaceLoadsIsSafe() throws Exception {
        // AsyncTask work is queued in this list instead of being run, so both screens go through
        // their lifecycle before any load finishes.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Intent intent = PlaceDetailActivity.getIntent(mApp, new RestaurantData(mApp).getRestaurantById(GOLESTAN_KITCHEN));
        ActivityController<PlaceDetailActivity> left = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        // "left" is stopped with its state saved, like a screen in the background; "closed" is
        // destroyed.
        left.pause().stop().saveInstanceState(new Bundle());
        ActivityController<PlaceDetailActivity> closed = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        closed.pause().stop().destroy();
        // The queued loads run only now, and idling the main looper delivers their results to the
        // stopped and the destroyed screen. The test passes if nothing throws.
        for (Runnable load : loads) load.run();
        shadowOf(Looper.getMainLooper()).idle();

        // Bringing the stopped screen back shows the place's title.
        left.start().resume();
        assertEquals("Golestan Kitchen", left.get().getTitle().toString());
    }

    @Test
    public void aPlaceGoneFromTheDatabaseLeavesAnEmptyScreenWithoutAMenu() throws Exception {
        BoardUsers.sara();
        Intent intent = PlaceDetailActivity.getIntent(mApp, new RestaurantData(mApp).getRestaurantById(GOLESTAN_KITCHEN));
        ActivityController<PlaceDetailActivity> controller = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        // The content fragment must exist before the row is deleted, so the first load has already
        // read the place.
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        // The restaurant row is removed, so the recreated screen finds no place for the id.
        DatabaseHelper.getInstance(mApp).getWritableDatabase().delete("restaurant", "RestaurantId=?", new String[]{GOLESTAN_KITCHEN});

        PlaceDetailActivity activity = controller.recreate().get();
        // Invalidating the menu and idling the looper rebuild it; with no place loaded, the
        // favourite item is absent.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorite));
    }

    private PlaceDetailActivity start() throws Exception {
        Place place = new RestaurantData(mApp).getRestaurantById(GOLESTAN_KITCHEN);
        PlaceDetailActivity activity = Robolectric.buildActivity(PlaceDetailActivity.class,
                PlaceDetailActivity.getIntent(mApp, place)).setup().get();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null
                && activity.findViewById(R.id.text_title) != null);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Robolectric's drawable shadow reports the resource id a drawable was made from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * mDone is set on success and on failure, so await returns in both cases; mResult stays null
     * after a failure.
     */
    private static class Reply implements NetworkCallback {
        NetworkResultObject mResult;
        boolean mDone;

        @Override
        public void onNetworkOperationSuccess(NetworkResultObject result) {
            mResult = result;
            mDone = true;
        }

        @Override
        public void onNetworkOperationFailure(int status, Exception e) {
            mDone = true;
        }

        NetworkResultObject await() throws Exception {
            TestSupport.waitFor(() -> mDone);
            return mResult;
        }
    }
}
