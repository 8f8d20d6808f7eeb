/*
 * Checks the place list fragment in two settings: the restaurants tab, and the favourites list
 * opened from the options menu. startMain waits until the startup sync has changed the restaurant
 * table. listIn waits until the fragment in a container has a list with an adapter. names builds
 * every row view from the adapter to read its title, so rows off screen count too.
 */
package garterio.royagaran.com.activity;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.user.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceListFragmentTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void restaurantsTabListsTheRestaurantsAndATapOpensTheDetail() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_restaurants).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        ListView list = listIn(fm, R.id.restaurants_holder);

        assertEquals(main.getString(R.string.placelist_restaurants), main.getTitle().toString());
        List<String> names = names(list);
        // Five restaurants are listed; Caspian Fish House is not among them.
        assertEquals(5, names.size());
        assertTrue(names.toString(), names.contains("Narmak Kebab House"));
        assertFalse(names.contains("Caspian Fish House"));

        // The row view for position 0 is built from the adapter and passed to performItemClick.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The same holder now shows a PlaceDetailFragment titled like the first row. One
        // back-stack entry means back returns to the list.
        assertEquals(names.get(0), ((PlaceDetailFragment) fm.findFragmentById(R.id.restaurants_holder)).getTitle());
        assertEquals(1, fm.getBackStackEntryCount());
    }

    @Test
    public void favoritesMenuListsTheUsersFavoritePlaces() throws Exception {
        // The user has one favourite restaurant and one favourite coffee shop, and the list must
        // show them in that order.
        AppStatus.getIntance(mApp).setUser(User.fromJson(new JSONObject("{UserId:'u1',Username:'fav',FirstName:'F',"
                + "LastName:'L',Email:'f@mail.example',IsClubMember:false,"
                + "FavoriteRestaurantIds:['d8df6370-a8df-5776-9b1a-6c43c568164d'],"
                + "FavoriteCoffeeshopsIds:['44fe8728-048a-50ad-acd7-b0becb177280']}")));
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_favorites);
        ListView list = listIn(main.getSupportFragmentManager(), R.id.content);

        assertEquals(Arrays.asList("Golestan Kitchen", "Cafe Ayeneh"), names(list));
        assertEquals(main.getString(R.string.placelist_favorites), main.getTitle().toString());
    }

    /** Starts the main screen and waits until its startup sync has written the restaurants. */
    private MainActivity startMain() throws Exception {
        MainActivity main = TestSupport.startMain();
        RestaurantData data = new RestaurantData(mApp);
        // The condition needs the first id present and the second absent, so it holds only once
        // the table matches the synced data in both respects.
        TestSupport.waitFor(() -> data.getRestaurantById("4c479d7d-b2c8-57d2-ac7d-77530ebd0d75") != null
                && data.getRestaurantById("e0e23eae-d50b-5c21-a4fa-d58df0151e53") == null);
        return main;
    }

    /** The list of the PlaceListFragment in the container, once its places are loaded. */
    private static ListView listIn(FragmentManager fm, int containerId) throws Exception {
        // The && parts run in order, so getView and getAdapter are called only on a
        // PlaceListFragment that already has a view.
        TestSupport.waitFor(() -> fm.findFragmentById(containerId) instanceof PlaceListFragment
                && fm.findFragmentById(containerId).getView() != null
                && list(fm.findFragmentById(containerId)).getAdapter() != null);
        return list(fm.findFragmentById(containerId));
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list_places);
    }

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for every position, including
            // rows not on screen.
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.text_title)).getText().toString());
        }
        return names;
    }
}
