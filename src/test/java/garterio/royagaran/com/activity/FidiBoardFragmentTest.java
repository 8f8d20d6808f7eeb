/*
 * Opens the board fragment as a logged-in user set up by BoardUsers and checks its post list and
 * its failure pane. The filter test waits for the adapter count to drop below the unfiltered
 * count. It then requires every remaining post to carry the events label id and one of them to be
 * the known santur post. The failure test stores a wrong password hash so the server refuses,
 * feeds the two other failure kinds straight into the fragment's private posts callback, then
 * restores the hash and retries until the list shows again.
 */
package garterio.royagaran.com.activity;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.fidiboard.BoardUsers;
import garterio.royagaran.com.fidiboard.Post;
import garterio.royagaran.com.network.NetworkCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FidiBoardFragmentTest {
    /**
     * The exact message of a known event post. The filtered list must still contain it, which
     * proves the filter keeps matching posts, not just fewer posts.
     */
    private static final String SANTUR = "Live santur music this Thursday evening, anyone joining?";
    private static final int EVENTS = 16;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void listsThePostsAndFiltersThemByLabel() throws Exception {
        BoardUsers.sara();
        FidiBoardFragment board = BoardUsers.openBoard(TestSupport.startMain());
        ListAdapter posts = ((ListView) board.getView().findViewById(R.id.list)).getAdapter();
        int all = posts.getCount();
        // The unfiltered count is kept so the wait below can tell when the filter has taken
        // effect.
        assertTrue(all >= 4);

        Spinner labels = (Spinner) board.getView().findViewById(R.id.spinner_lable);
        labels.setSelection(5); // the fifth label, Events
        // The filter applies asynchronously on the same adapter object, so a count below the
        // unfiltered one marks the filtered list.
        TestSupport.waitFor(() -> posts.getCount() < all);
        boolean santur = false;
        for (int i = 0; i < posts.getCount(); i++) {
            Post post = (Post) posts.getItem(i);
            assertTrue(post.hasLabel(EVENTS));
            santur |= SANTUR.equals(post.getMessage());
        }
        assertTrue(santur);
    }

    @Test
    public void showsTheFailureTextsAndRetries() throws Exception {
        AppStatus appStatus = BoardUsers.sara();
        String hash = appStatus.getPasswordHash();
        // A hash that does not match the stored user's makes the server reject the board request,
        // which brings up the password failure text.
        appStatus.setPasswordHash("0123456789abcdef0123456789abcdef");
        FidiBoardFragment board = BoardUsers.openBoard(TestSupport.startMain());
        TextView failure = (TextView) board.getView().findViewById(R.id.text_failure);
        assertEquals(board.getString(R.string.fidiboard_failure_password), failure.getText().toString());

        // The server stand-in can't be made to drop a connection or send bad JSON, so these come straight
        // from the callback the board gives NetworkManager.
        Field field = FidiBoardFragment.class.getDeclaredField("mPostsCallback");
        field.setAccessible(true);
        NetworkCallback callback = (NetworkCallback) field.get(board);
        // Failure code 1 brings up the network text and code 2 the content text, as the assertions
        // show.
        callback.onNetworkOperationFailure(1, null);
        assertEquals(board.getString(R.string.fidiboard_failure_network), failure.getText().toString());
        callback.onNetworkOperationFailure(2, null);
        assertEquals(board.getString(R.string.fidiboard_failure_content), failure.getText().toString());

        // Restoring the real hash before the retry lets the next request succeed. The list then
        // becomes visible and the failure text is hidden.
        appStatus.setPasswordHash(hash);
        board.getView().findViewById(R.id.button_retry).performClick();
        View list = board.getView().findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, failure.getVisibility());
    }
}
