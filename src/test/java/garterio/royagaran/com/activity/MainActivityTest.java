/*
 * Drives the main screen under Robolectric. Each test resets the app's singletons, starts the
 * screen, clicks views and drains the main looper before it checks fragments, visibility and
 * titles. The screen is started either from the launcher's splash activity or through
 * TestSupport.startMain. The first test places a GPS fix near Vanak before start, so the discovery
 * list can be checked for nearby places and AppStatus for a sync token. loginSara logs in over
 * NetworkManager and returns the resulting User, which tests store in AppStatus before the screen
 * starts.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.activity.fidiclub.FidiClubFragment;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.network.LoginResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: start, tabs, pushed screens, the first sync and the login on resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, fetched again in each setUp after the reset.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else in the test, so state that an earlier test left in the app's
        // singletons does not carry into this one.
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherReachesDiscoveryWithTheNearestPlacesAndRunsTheFirstSync() throws Exception {
        // The simulated fix is installed before the splash starts, so it is already there when the
        // screen asks for a location; the current time is stamped on it as a fresh fix would have.
        Location vanak = new Location(LocationManager.GPS_PROVIDER);
        vanak.setLatitude(35.7575);
        vanak.setLongitude(51.4100);
        vanak.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(vanak);

        // Starts the splash with the package's launcher intent, as a tap on the app icon would,
        // and only records the activity it starts instead of running it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())).setup().get();
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity on the next
        // line takes it off the queue.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent the splash built is used unchanged, so whatever extras it carries reach
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Advances the paused main looper by 20 ms so startup work posted with a short delay runs
        // before the wait on the splash overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TestSupport.waitFor(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE);

        assertTrue(main.getActionBar().isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.discovery_holder) instanceof DiscoveryFragment);
        // Each child of this holder is one place row whose tag is its Place; at least four rows
        // are awaited before their names are read.
        ViewGroup closests = (ViewGroup) main.findViewById(R.id.list_closests_holder);
        TestSupport.waitFor(() -> closests.getChildCount() >= 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < closests.getChildCount(); i++) names.add(((Place) closests.getChildAt(i).getTag()).getName());
        assertTrue(names.toString(), names.contains("Vanak Pizzeria") && names.contains("Sakura Table"));
        // the first sync runs at start and brings the server's restaurants
        TestSupport.waitFor(() -> AppStatus.getIntance(mApp).getSyncRestaurantsUpdateToken() != null);
    }

    @Test
    public void tabsAreMadeOnFirstTapThenHiddenAndShown() throws Exception {
        MainActivity main = TestSupport.startMain();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment discovery = fm.findFragmentById(R.id.discovery_holder);
        int[] tabs = {R.id.tab_restaurants, R.id.tab_coffeeshops, R.id.tab_club};
        int[] holders = {R.id.restaurants_holder, R.id.coffeeshops_holder, R.id.club_holder};
        Class<?>[] types = {PlaceListFragment.class, PlaceListFragment.class, FidiClubFragment.class};
        Fragment[] made = new Fragment[3];
        // Index i ties together tab i, holder i and expected fragment type i: restaurants and
        // coffee shops get a PlaceListFragment, the club tab a FidiClubFragment.
        for (int i = 0; i < 3; i++) {
            assertEquals(null, fm.findFragmentById(holders[i]));
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            made[i] = fm.findFragmentById(holders[i]);
            assertTrue(types[i].isInstance(made[i]));
            assertFalse(made[i].isHidden());
            assertTrue(discovery.isHidden());
        }
        // Going back to discovery hides the club fragment, the last one shown, and shows discovery
        // again.
        main.findViewById(R.id.tab_discovery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(discovery.isHidden());
        assertTrue(made[2].isHidden());
        main.findViewById(R.id.tab_restaurants).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves that a second tap reuses the fragment made on the first tap instead of
        // adding a new one.
        assertSame(made[0], fm.findFragmentById(R.id.restaurants_holder));
        assertFalse(made[0].isHidden());
        assertTrue(discovery.isHidden());
    }

    @Test
    public void aRecreatedMainScreenShowsItsDiscoveryTabOnce() throws Exception {
        // Built without an intent; setup runs create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.splash).getVisibility() == View.GONE);

        // As when the user comes back after the system ended the screen.
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TestSupport.waitFor(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE);
        // One child shows that the discovery fragment restored by recreate was not joined by a
        // second, newly added one.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.discovery_holder)).getChildCount());
    }

    @Test
    public void pushedScreenHidesTheTabBarUntilBackOrATapOnTheCurrentTab() throws Exception {
        // A logged-in user is stored before the screen starts, and the title is saved so it can be
        // compared after the pushed screen closes.
        AppStatus.getIntance(mApp).setUser(loginSara());
        MainActivity main = TestSupport.startMain();
        View tabBar = main.findViewById(R.id.tabbar);
        String title = main.getTitle().toString();

        main.findViewById(R.id.btn_fidiboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tabBar.getVisibility());
        assertEquals(main.getString(R.string.fidiboard_title), main.getTitle().toString());
        // Back pops the pushed board screen, which brings back the tab bar and the saved title.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertEquals(title, main.getTitle().toString());

        main.findViewById(R.id.btn_fidiboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the tab that is already current also closes the pushed screen: the back stack
        // ends empty, and the bar and title are restored.
        main.findViewById(R.id.tab_discovery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertEquals(title, main.getTitle().toString());
    }

    @Test
    public void storedUserIsLoggedInAgainOnResume() throws Exception {
        // The stored user's first name is changed to "Stale", so a later "Sara" can only come from
        // a new login. The md5 of the password is stored next to it for that login.
        JSONObject stale = loginSara().toJson().put("FirstName", "Stale");
        AppStatus appStatus = AppStatus.getIntance(mApp);
        appStatus.setUser(User.fromJson(stale));
        appStatus.setPasswordHash(Util.md5("garterio123"));
        assertEquals("Stale", appStatus.getUser().getFirstName());

        TestSupport.startMain();
        TestSupport.waitFor(() -> "Sara".equals(appStatus.getUser().getFirstName()));
    }


    /**
     * The one-element array lets the anonymous callback hand its result out, since it may only
     * capture effectively final locals. fail() turns a failed login into a test failure.
     */
    private static User loginSara() throws Exception {
        final LoginResult[] result = new LoginResult[1];
        NetworkManager.login("sara", Util.md5("garterio123"), new NetworkCallback() {
            @Override
            public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
                result[0] = (LoginResult) networkResult;
            }

            @Override
            public void onNetworkOperationFailure(int errorCode, Exception e) {
                fail("login failed: " + errorCode);
            }
        });
        // The callback may run later, so the result is read only after the condition passed to
        // waitFor holds.
        TestSupport.waitFor(() -> result[0] != null);
        return result[0].getUser();
    }
}
