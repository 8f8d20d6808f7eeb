package garterio.royagaran.com;

import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import garterio.royagaran.com.activity.MainActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test needs: the app's lazily made singletons are static and outlive one test's
 * application and database, so each test starts them anew; AsyncTask results reach the paused main
 * looper only when it is idled.
 */
public final class TestSupport {
    /**
     * Each listed class must have a static field named "instance", or Class.forName or
     * getDeclaredField throws and every test's setUp fails. A nested class is listed by its binary
     * name with '$'.
     */
    private static final String[] SINGLETONS = {
            "network.RequestExecutor", "data.DatabaseHelper", "data.AppStatus", "data.FeaturedData",
            "data.PopularRestaurantData", "data.restaurant.RecentRestaurants",
            "data.restaurant.RestaurantLocationData", "data.coffeeshop.CoffeeshopLocationData",
            "data.menu.MenuCategoryData", "data.restaurant.type.restauranttype.RestaurantTypeData",
            "data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData", "data.type.foodtype.FoodTypeData",
            "data.type.pricetype.PriceTypeData", "data.type.cityregion.CityRegionData",
            "fidiboard.Label$LabelManager"};

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field f = Class.forName("garterio.royagaran.com." + name).getDeclaredField("instance");
            f.setAccessible(true);
            // The field is static, so the owner argument is null. The next getInstance-style call
            // then builds a fresh object for this test's application.
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20000 ms gives the 20-second limit.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // The short sleep lets background work progress between idles of the paused looper.
            Thread.sleep(20);
        }
    }

    /** The main screen as the splash starts it, once its setup has run and the splash overlay is gone. */
    public static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This advances the paused main looper's clock by 20 ms, so messages posted with a short
        // delay run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        waitFor(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE);
        return main;
    }
}
