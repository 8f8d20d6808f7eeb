/*
 * Test helpers that sign a user in against the API server through NetworkManager and open the
 * board screen as that user. Each login hashes the password with Util.md5 and waits in call for
 * the LoginResult. It then puts the user and the hash into the AppStatus from getIntance, which
 * callers hand to later NetworkManager requests, so a login has to come before anything that needs
 * a signed-in user. fresh signs up a new username first. openBoard expects an already started
 * MainActivity.
 */
package garterio.royagaran.com.fidiboard;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.activity.FidiBoardFragment;
import garterio.royagaran.com.activity.MainActivity;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.network.LoginResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.SignupResult;
import garterio.royagaran.com.util.Util;

import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The board and club tests' users, logged in as LoginActivity does, and the main screen they start from. */
public final class BoardUsers {
    private BoardUsers() {
    }

    /** The seeded Silver club member. */
    public static AppStatus sara() throws Exception {
        return login("sara", "garterio123");
    }

    /** A new user that no other test knows, not a club member. */
    public static AppStatus fresh() throws Exception {
        // System.nanoTime gives each call a username not used earlier in the run, so the user
        // starts with no posts or likes of its own.
        String username = "board" + System.nanoTime();
        SignupResult signup = (SignupResult) call(cb -> NetworkManager.signup("Test", "User", username,
                username + "@mail.example", "pw" + username, cb));
        // Signup must succeed before the login below, which uses the same password string.
        assertTrue(signup.isSuccessful());
        return login(username, "pw" + username);
    }

    private static AppStatus login(String username, String password) throws Exception {
        // The server is sent the md5 of the password, not the password itself, and the same hash
        // is kept in AppStatus for later requests.
        String hash = Util.md5(password);
        LoginResult result = (LoginResult) call(cb -> NetworkManager.login(username, hash, cb));
        assertTrue(result.isSuccessful());
        AppStatus appStatus = AppStatus.getIntance(RuntimeEnvironment.getApplication());
        appStatus.setUser(result.getUser());
        appStatus.setPasswordHash(hash);
        return appStatus;
    }
    /** The board, opened from the drawer as a logged-in user opens it, once it has loaded or failed. */
    public static FidiBoardFragment openBoard(MainActivity main) throws Exception {
        // Idling the main looper runs what the click posted there, so the fragment placed in
        // R.id.content can be found on the next line.
        main.findViewById(R.id.btn_fidiboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FidiBoardFragment board = (FidiBoardFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        View failure = board.getView().findViewById(R.id.text_failure);
        ListView list = (ListView) board.getView().findViewById(R.id.list);
        // The board loads over the network, and either outcome ends the wait, so the board
        // returned may show rows or its failure text.
        TestSupport.waitFor(() -> list.getChildCount() > 0 || failure.getVisibility() == View.VISIBLE);
        return board;
    }

    interface Call {
        void start(NetworkCallback callback);
    }

    /**
     * Starts a request and waits until the success callback fills the one-element array, which
     * lets the anonymous callback hand its value back to the waiting code.
     */
    static NetworkResultObject call(Call call) throws Exception {
        NetworkResultObject[] result = new NetworkResultObject[1];
        call.start(new NetworkCallback() {
            @Override
            public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
                result[0] = networkResult;
            }

            @Override
            public void onNetworkOperationFailure(int errorCode, Exception e) {
                // fail throws an AssertionError in whatever thread runs this callback.
                fail("network failure " + errorCode + ": " + e);
            }
        });
        TestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }
}
