/*
 * The test follows a chain of activities. start builds each activity through Robolectric from the
 * class named in its intent. waitForNext then idles the main looper until that activity has
 * started another. The first activity that starts nothing within three seconds is taken as the
 * main screen. That screen is then measured, drawn into a bitmap and saved.
 */
package garterio.royagaran.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the MAIN/LAUNCHER activity of the manifest, a known location,
 * then whatever it starts, until the main screen is up. Prints the texts on screen and writes
 * target/screens/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Cleared first so state left by an earlier test in the same JVM does not carry into this
        // run.
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // The fix is given to the location manager before launch, so it is already present when
        // the first activity starts.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7575);
        here.setLongitude(51.4100);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);

        // Resolves the MAIN/LAUNCHER activity of the manifest. start reads its component, so the
        // manifest must declare one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        // Each screen may hand on to the next, as the splash does to the main screen.
        Intent next;
        while ((next = waitForNext(activity)) != null) activity = start(next);
        final Activity main = activity;
        View splash = main.findViewById(R.id.splash);
        // Skipped when the layout has no splash view.
        if (splash != null) TestSupport.waitFor(() -> splash.getVisibility() == View.GONE);
        // Runs tasks still queued on the main looper before the texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        printTexts(root);
        // Explicit measure and layout at 480 by 800 give the view tree the same size as the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screens/start.png");
    }

    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that this one starts, or null once it settles without starting one. */
    private static Intent waitForNext(Activity activity) throws Exception {
        // Polling is bounded at three seconds. The 20 ms sleep between idles gives background work
        // time to post results to the main looper.
        long end = System.currentTimeMillis() + 3000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their whole subtree, and empty texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
