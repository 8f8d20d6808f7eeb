/*
 * Robolectric tests of the like and dislike controls on the board's rows, run against the API
 * server with a new user in each test. Each test signs up through BoardUsers.fresh, starts
 * MainActivity, opens the board and clicks one row's control. It then checks the count text and
 * icon, which change at once on the click. The like test reloads from the menu to check that the
 * server kept the like. The dislike test makes the server refuse the request and checks that the
 * row goes back to its old state.
 */
package garterio.royagaran.com.fidiboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.activity.MainActivity;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.network.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes and dislikes on the board's rows; a fresh user, so no other test's likes interfere. */
@RunWith(RobolectricTestRunner.class)
public class PostItemTest {
    /**
     * A place id the server knows; both posts in the like test are tagged to it.
     */
    private static final String CAFE_AYENEH = "44fe8728-048a-50ad-acd7-b0becb177280";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so singletons such as AppStatus left by an earlier test do not
        // carry over.
        TestSupport.resetSingletons();
    }

    @Test
    public void likeShowsAtOnceAndSurvivesAReload() throws Exception {
        AppStatus appStatus = BoardUsers.fresh();
        // Two posts tagged to one place; the like goes on the older one, the second row.
        for (String message : new String[] {"Older post", "Newer post"}) {
            // call waits for each post to be stored, so the older one is sent first, and both
            // exist before MainActivity starts and the board loads.
            BoardUsers.call(cb -> NetworkManager.sendNewPost(message, CAFE_AYENEH, null, 0, appStatus, cb));
        }
        MainActivity main = TestSupport.startMain();
        ListView list = (ListView) BoardUsers.openBoard(main).getView().findViewById(R.id.list);
        // The board lists newest first, so the older post is item 1, as the asserts on item 0
        // below also check.
        Post before = (Post) list.getAdapter().getItem(1);
        assertEquals("Older post", before.getMessage());
        assertFalse(before.isLiked());
        int likes = before.getLikesCount();

        View row = list.getChildAt(1);
        // The count and icon are checked without waiting, so the row must change on the click
        // itself, before any server answer.
        row.findViewById(R.id.text_status_likes).performClick();
        assertEquals("" + (likes + 1), text(row, R.id.text_status_likes));
        assertEquals(R.drawable.fidiboard_ic_thumbuped, icon(row, R.id.image_status_likes));

        // A menu reload builds the list again from the server; the wait ends once the list is
        // visible again.
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        Post after = (Post) list.getAdapter().getItem(1);
        // A different object that is still liked shows that the like came back from the server
        // rather than from the post held before the reload.
        assertTrue(after != before && after.isLiked());
        assertEquals(before.getId(), after.getId());
        assertEquals(likes + 1, after.getLikesCount());
        Post newer = (Post) list.getAdapter().getItem(0);
        assertEquals("Newer post", newer.getMessage());
        assertFalse(newer.isLiked());
        // The newer post has no likes and is not liked, so the click changed one post only.
        assertEquals(0, newer.getLikesCount());
    }

    @Test
    public void dislikeIsPutBackWhenTheServerRefuses() throws Exception {
        AppStatus appStatus = BoardUsers.fresh();
        ListView list = (ListView) BoardUsers.openBoard(TestSupport.startMain()).getView().findViewById(R.id.list);
        View row = list.getChildAt(0);
        String dislikes = text(row, R.id.text_status_dislikes);
        // A wrong hash is set only after the board has loaded, so only the dislike request below
        // is sent with it and the server refuses that request.
        appStatus.setPasswordHash("0123456789abcdef0123456789abcdef");

        row.findViewById(R.id.image_status_dislikes).performClick();
        // The count goes up by one at once, before the refusal arrives.
        assertEquals("" + (Integer.parseInt(dislikes) + 1), text(row, R.id.text_status_dislikes));
        assertEquals(R.drawable.fidiboard_ic_thumbdowned, icon(row, R.id.image_status_dislikes));
        // The wait ends when the refused request has put the count text back to its old value; the
        // icon must then be the plain thumb down again.
        TestSupport.waitFor(() -> dislikes.equals(text(row, R.id.text_status_dislikes)));
        assertEquals(R.drawable.fidiboard_ic_thumbdown, icon(row, R.id.image_status_dislikes));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Reads the drawable's resource id through Robolectric's shadow, so an icon can be
        // compared with the R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
