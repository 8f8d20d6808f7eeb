/*
 * Checks the main screen's drawer buttons through TestSupport.startMain. Each button either starts
 * an activity, read back from the shadow's started-activity queues with its request code, or
 * changes the drawer's panes. The login test runs the real login screen with the recorded intent,
 * waits for it to finish and returns its result code to the main screen. The drawer then swaps the
 * signed-out pane for the logged-in one and shows the full name. Logging out swaps the panes back
 * and clears the user from AppStatus.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of the main screen: log in, sign up, log out, the board and the about screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void loginFromTheDrawerShowsTheNameAndLogoutHidesIt() throws Exception {
        MainActivity main = TestSupport.startMain();
        View loggedIn = main.findViewById(R.id.drawer_loggedin_pack);
        // The panes are toggled between VISIBLE and INVISIBLE, so each keeps its space in the
        // drawer.
        assertEquals(View.INVISIBLE, loggedIn.getVisibility());

        main.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // Login uses request code 1 and signup uses code 0. receiveResult below answers on this
        // same login request.
        assertEquals(1, request.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("sara");
        ((EditText) login.findViewById(R.id.edit_password)).setText("garterio123");
        login.findViewById(R.id.button_login).performClick();
        // The login screen finishes only after a successful answer from the server, so isFinishing
        // marks the point where the user is stored.
        TestSupport.waitFor(login::isFinishing);
        // The data intent is null and only the result code goes back, so the name shown below
        // comes from stored state, not from the result.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), null);

        assertEquals(View.VISIBLE, loggedIn.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.drawer_signedout_pack).getVisibility());
        // The drawer shows the test user's first and last names joined by a space.
        assertEquals("Sara Tehrani", ((TextView) main.findViewById(R.id.text_name)).getText().toString());

        main.findViewById(R.id.btn_logout).performClick();
        // Logout takes effect on the click itself with no looper idling, so the panes and
        // AppStatus change synchronously.
        assertEquals(View.INVISIBLE, loggedIn.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_signedout_pack).getVisibility());
        assertNull(AppStatus.getIntance(main).getUser());
    }

    @Test
    public void signupAndAboutButtonsStartTheirScreens() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.btn_signup).performClick();
        ShadowActivity.IntentForResult signup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignupActivity.class.getName(), signup.intent.getComponent().getClassName());
        assertEquals(0, signup.requestCode);

        main.findViewById(R.id.btn_about_app).performClick();
        assertEquals(AboutAppActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.btn_about_garterio).performClick();
        assertEquals(AboutGarterioActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void boardOpensOnlyForALoggedInUser() throws Exception {
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.btn_fidiboard).performClick();
        // Idling runs whatever the click posted. The toast and an empty back stack then show that
        // the board was refused and nothing was pushed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.drawer_error_fidiboard), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void stopLocksTheDrawerClosed() throws Exception {
        MainActivity main = TestSupport.startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_container);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // The drawer manager is a private field of MainActivity, so it is reached by reflection to
        // call stop directly, outside the activity's lifecycle.
        Field field = MainActivity.class.getDeclaredField("mDrawerManager");
        field.setAccessible(true);

        ((DrawerManager) field.get(main)).stop();
        // After stop, the start-side drawer is locked closed and cannot be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    /**
     * Pops the next intent started without a request for a result.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

}
