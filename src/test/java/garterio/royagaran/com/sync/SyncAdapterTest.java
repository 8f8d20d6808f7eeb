/*
 * Robolectric tests of the data sync. The first runs SyncAdapter.onPerformSync against the API
 * server and then checks what the sync left behind: the restaurant and coffee shop data, the
 * update token saved in AppStatus and the recent restaurants list. The second passes small JSON
 * texts straight to the type parsers to check how they read varied keys and repeated ids.
 */
package garterio.royagaran.com.sync;

import android.app.Application;
import android.util.JsonReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopType;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData;
import garterio.royagaran.com.data.restaurant.RecentRestaurants;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.foodtype.FoodTypeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    @Before
    public void setUp() throws Exception {
        // Clears singletons such as AppStatus before each test, so the update token checked below
        // comes only from this sync.
        TestSupport.resetSingletons();
    }

    @Test
    public void syncAppliesTheServersChangesToTheBundledData() {
        Application app = RuntimeEnvironment.getApplication();
        // As MainActivity runs it.
        new SyncAdapter(app, true).onPerformSync(null, null, null, null, null);

        RestaurantData restaurants = new RestaurantData(app);
        // After the sync this restaurant is not found, while the two below are found with the
        // names the server gives.
        assertNull(restaurants.getRestaurantById("e0e23eae-d50b-5c21-a4fa-d58df0151e53"));
        assertEquals("Narmak Kebab House", restaurants.getRestaurantById("4c479d7d-b2c8-57d2-ac7d-77530ebd0d75").getName());
        assertEquals("Burger Lane Grill", restaurants.getRestaurantById("940e5f73-51ba-58ad-a161-960d54a5f587").getName());
        assertEquals("Tajrish Hill Cafe",
                new CoffeeShopData(app).getCoffeeShopById("5602d30a-e276-5b4a-b87f-817485512bc0").getName());
        // The sync stores the server's update token in AppStatus, and it must match the server's
        // value exactly.
        assertEquals("0x000000000048EC03", AppStatus.getIntance(app).getSyncRestaurantsUpdateToken());

        List<String> recent = new ArrayList<>();
        // The names are collected so that a failed check prints the whole recent list.
        for (Place place : RecentRestaurants.getInstance(app).getRecentRestaurants()) recent.add(place.getName());
        assertTrue(recent.toString(), recent.contains("Narmak Kebab House"));
    }

    @Test
    public void typesWithOtherKeysOrANullTitleAreReadAndOneIdCountsOnce() throws Exception {
        // As a sync reads the types, and then a place's reference to one of them.
        List<CoffeeshopType> types = CoffeeshopTypeData.parseCoffeeshopTypes(json(
                "[{\"Id\":\"t1\",\"Order\":1,\"Title\":\"Cafe\"},{\"Id\":\"t1\",\"Title\":\"Cafe\",\"Icon\":\"cup.png\"}]"));
        assertEquals(2, types.size());
        assertEquals(1, new HashSet<>(types).size());

        List<FoodType> foodTypes = FoodTypeData.parseFoodTypes(json("[{\"Id\":\"f1\",\"Title\":\"Kebab\"}]"));
        // A reference with a null Title and an extra Order key resolves to the very object already
        // in the parsed list, not to a new copy.
        assertSame(foodTypes.get(0), FoodTypeData.getFoodTypeByJsonReader(
                json("{\"Id\":\"f1\",\"Title\":null,\"Order\":3}"), foodTypes));
    }

    /**
     * Wraps the text in a JsonReader, which is what the parsers read from.
     */
    private static JsonReader json(String text) {
        return new JsonReader(new StringReader(text));
    }
}
