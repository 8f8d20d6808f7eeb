/*
 * Starts the splash screen with the launch intent the package manager gives for the app, then
 * waits for the splash to finish. It then checks that the progress bar reached 100 and that
 * MainActivity was started next. It also checks that the restaurant table holds five rows,
 * including the expected name for a known id.
 */
package garterio.royagaran.com.activity;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void theLauncherSeedsTheDatabaseThenStartsMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is the one the launcher would send for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes only after seeding is done, so the test waits for that before
        // checking anything.
        TestSupport.waitFor(splash::isFinishing);

        // A full bar shows the seeding ran to the end.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress)).getProgress());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Counting rows directly in the table checks the seed itself, apart from any data class.
        assertEquals(5, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(), "restaurant"));
        assertEquals("Golestan Kitchen",
                new RestaurantData(app).getRestaurantById("d8df6370-a8df-5776-9b1a-6c43c568164d").getName());
    }
}
