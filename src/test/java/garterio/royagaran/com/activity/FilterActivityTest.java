/*
 * Runs the whole search path. The discovery menu starts the filter screen for a result, and chip
 * taps plus a typed query build a PlaceData.Filter. The search button returns that filter with
 * RESULT_OK, and the test feeds it back to the main screen and reads the titles of the place list
 * it shows. The main screen is started by a local helper that waits for the startup sync to write
 * a known restaurant, since both the chips and the expected results depend on that data.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    /**
     * Set by openFilter and used by results to return the result on the same request, so results
     * must be called after openFilter.
     */
    private ShadowActivity.IntentForResult mRequest;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void aRegionFilterListsOnlyThatRegionsRestaurants() throws Exception {
        MainActivity main = startMain();
        FilterActivity filterActivity = openFilter(main);

        // The food, price and place type groups are all filled before any choice is made.
        for (int holder : new int[]{R.id.holder_foodtypes, R.id.holder_pricetypes, R.id.holder_placetypes})
            assertTrue(((ViewGroup) filterActivity.findViewById(holder)).getChildCount() > 0);
        // One choice per group: the second region replaces the first.
        chip(filterActivity, "Tajrish").performClick();
        chip(filterActivity, "Vanak").performClick();
        Intent result = search(filterActivity);
        PlaceData.Filter filter = result.getParcelableExtra("filter");
        assertEquals("Vanak", filter.getCityRegion().getName());
        // Only a region was chosen, so the food type stays null.
        assertNull(filter.getFoodType());

        // The list is compared in row order, so both the set of names and their order are checked.
        assertEquals(Arrays.asList("Vanak Pizzeria", "Sakura Table"), results(main, result));
        // Once the results are listed, the main screen's title becomes the filter-results title.
        assertEquals(main.getString(R.string.placelist_filter_results), main.getTitle().toString());
    }

    @Test
    public void aSearchTextWithARegionListsOnlyTheMatchingNamesOfThatRegion() throws Exception {
        MainActivity main = startMain();
        FilterActivity filterActivity = openFilter(main);
        // "an" is also in Golestan Kitchen and Burger Lane Grill, which are in other regions.
        ((EditText) filterActivity.findViewById(R.id.edit_query)).setText("an");
        chip(filterActivity, "Vanak").performClick();

        // Of the three names containing an, only Vanak Pizzeria lies in Vanak, so a row must match
        // both the query and the region.
        assertEquals(Arrays.asList("Vanak Pizzeria"), results(main, search(filterActivity)));
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A short idle lets the activity's posted startup work begin before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The startup sync rewrites the regions; let it write the restaurants (which come after).
        RestaurantData data = new RestaurantData(main);
        // This restaurant is written after the regions, so once it can be read, both the chips'
        // regions and the searched restaurants are in place.
        TestSupport.waitFor(() -> data.getRestaurantById("4c479d7d-b2c8-57d2-ac7d-77530ebd0d75") != null);
        return main;
    }

    /** The filter screen as the discovery menu's search starts it. */
    private FilterActivity openFilter(MainActivity main) {
        // Building FilterActivity from the recorded intent gives it exactly the extras the main
        // screen sent.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        mRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(FilterActivity.class, mRequest.intent).setup().get();
    }

    private static Intent search(FilterActivity filterActivity) {
        // The click sets the result synchronously, so the code and the intent can be read right
        // after it without idling.
        filterActivity.findViewById(R.id.button_search).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filterActivity).getResultCode());
        return shadowOf(filterActivity).getResultIntent();
    }

    /** The names that the main screen lists for the filter screen's result. */
    private List<String> results(MainActivity main, Intent result) throws Exception {
        // The result goes back on the original request's intent, as the main screen would receive
        // it.
        shadowOf(main).receiveResult(mRequest.intent, Activity.RESULT_OK, result);
        FragmentManager fm = main.getSupportFragmentManager();
        // The list fragment, its view, its ListView and its adapter appear in separate steps, so
        // each is checked in turn before any row is read.
        TestSupport.waitFor(() -> fm.findFragmentById(R.id.discovery_holder) instanceof PlaceListFragment
                && list(fm.findFragmentById(R.id.discovery_holder)) != null
                && list(fm.findFragmentById(R.id.discovery_holder)).getAdapter() != null);
        ListView list = list(fm.findFragmentById(R.id.discovery_holder));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_title)).getText().toString());
        return names;
    }

    /** The clickable text of the region chip with this name. */
    private static TextView chip(Activity activity, String name) {
        // Only the region group is searched, and a name with no chip fails the test with that
        // name.
        ViewGroup regions = (ViewGroup) activity.findViewById(R.id.holder_cityregions);
        for (int i = 0; i < regions.getChildCount(); i++) {
            TextView text = (TextView) regions.getChildAt(i).findViewById(R.id.text);
            if (name.equals(text.getText().toString())) return text;
        }
        throw new AssertionError("no chip " + name);
    }

    private static ListView list(Fragment fragment) {
        // A fragment whose view is not yet created gives null, which the wait in results treats as
        // not ready.
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.list_places);
    }
}
