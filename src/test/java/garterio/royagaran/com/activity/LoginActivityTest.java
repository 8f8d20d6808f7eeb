/*
 * Builds the login screen anew for each test after clearing singletons, then types a user name and
 * password and clicks login. A right password finishes the screen with RESULT_OK after storing the
 * user and the Util.md5 hash of the password in AppStatus. A wrong password shows a toast, leaves
 * the screen open and stores neither. With no active network, the toast shows at once.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with a user name and password against the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The screen is built only after resetSingletons, so its AppStatus belongs to this test's
        // application.
        mActivity = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void rightPasswordStoresTheUserAndItsHashAndReturnsOk() throws Exception {
        logIn("sara", "garterio123");
        // Login waits on the server, and the screen finishes only after a success, so waiting for
        // isFinishing waits for the stored user.
        TestSupport.waitFor(mActivity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        AppStatus appStatus = AppStatus.getIntance(mActivity);
        assertEquals("sara", appStatus.getUser().getUsername());
        // The stored hash must equal what Util.md5 gives for the typed password.
        assertEquals(Util.md5("garterio123"), appStatus.getPasswordHash());
    }

    @Test
    public void wrongPasswordIsToldAndStoresNothing() throws Exception {
        String told = mActivity.getString(R.string.login_error_wrong_password);
        logIn("sara", "not-her-password");
        // The toast is the only sign of failure, so the test waits for its text rather than for
        // the screen to finish.
        TestSupport.waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(mActivity.isFinishing());
        AppStatus appStatus = AppStatus.getIntance(mActivity);
        assertFalse(appStatus.hasUser());
        assertNull(appStatus.getPasswordHash());
    }

    @Test
    public void noNetworkIsTold() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The toast is checked with no idling, so it is
        // raised on the click itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn("sara", "garterio123");

        assertEquals(mActivity.getString(R.string.login_error_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(AppStatus.getIntance(mActivity).hasUser());
    }

    /**
     * Fills both fields and clicks, then returns without waiting, so each test chooses how to
     * await the outcome.
     */
    private void logIn(String username, String password) {
        ((EditText) mActivity.findViewById(R.id.edit_username)).setText(username);
        ((EditText) mActivity.findViewById(R.id.edit_password)).setText(password);
        mActivity.findViewById(R.id.button_login).performClick();
    }
}
