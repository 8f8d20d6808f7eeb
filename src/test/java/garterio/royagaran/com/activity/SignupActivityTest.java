/*
 * Checks sign-up validation and a successful sign-up. assertTold fills all six fields, taps sign
 * up and expects the toast for the one bad field. A valid set of fields then signs up a unique
 * username and waits for the screen to finish with RESULT_OK. After that, the user and password
 * hash stored in the app status must match what was typed.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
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
import static org.robolectric.Shadows.shadowOf;

/** Sign up: the fields are checked, then the new user is signed up and logged in. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    /**
     * One activity serves every check in a test; fill overwrites all fields each time, so earlier
     * values do not carry over.
     */
    private SignupActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mActivity = Robolectric.buildActivity(SignupActivity.class,
                SignupActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void eachBadFieldIsTold() {
        // Each row breaks one field and keeps the others valid, so only that field's message can
        // be shown.
        assertTold(R.string.signup_invalid_name, "", "Tehrani", "new.user", "a@b.example", "secret1", "secret1");
        assertTold(R.string.signup_invalid_familyname, "Ali", "", "new.user", "a@b.example", "secret1", "secret1");
        assertTold(R.string.signup_invalid_username, "Ali", "Tehrani", "new user", "a@b.example", "secret1", "secret1");
        assertTold(R.string.signup_invalid_email, "Ali", "Tehrani", "new.user", "a@b", "secret1", "secret1");
        assertTold(R.string.signup_invalid_password, "Ali", "Tehrani", "new.user", "a@b.example", "short", "short");
        assertTold(R.string.signup_invalid_password_verify, "Ali", "Tehrani", "new.user", "a@b.example", "secret1", "secret2");
        // None of the refused attempts closes the screen.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void validFieldsSignUpThenLogIn() throws Exception {
        // A time-based username keeps repeated runs from clashing with a name that is already
        // taken.
        String username = "new" + System.nanoTime();
        fill("Ali", "Tehrani", username, "ali@mail.example", "secret1", "secret1");
        mActivity.findViewById(R.id.button_signup).performClick();
        // The screen finishes only once sign-up and login are done, so the test waits for that.
        TestSupport.waitFor(mActivity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        AppStatus appStatus = AppStatus.getIntance(mActivity);
        assertEquals(username, appStatus.getUser().getUsername());
        // The stored name is the first name and the family name joined by a space.
        assertEquals("Ali Tehrani", appStatus.getUser().getName());
        // The app keeps the MD5 of the typed password, not the password itself.
        assertEquals(Util.md5("secret1"), appStatus.getPasswordHash());
    }

    /**
     * message is a string resource id, compared through getString with the text of the latest
     * toast.
     */
    private void assertTold(int message, String... fields) {
        fill(fields);
        mActivity.findViewById(R.id.button_signup).performClick();
        assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void fill(String... fields) {
        int[] ids = {R.id.edit_name, R.id.edit_familyname, R.id.edit_username, R.id.edit_email,
                R.id.edit_password, R.id.edit_password_verify};
        // fields must hold at least six values in the order of ids; fewer values throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) ((EditText) mActivity.findViewById(ids[i])).setText(fields[i]);
    }
}
