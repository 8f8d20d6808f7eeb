/*
 * Checks the post screen from end to end. The test signs in a board user, opens the board in the
 * main screen and scans its adapter for the post with the expected message. Clicking that post
 * captures the intent MainActivity starts, and the test replays it into a freshly built
 * PostActivity, then checks the header, the content and the comment rows. It then clicks the cover
 * image and the place name and inspects the intents they start for the picture name and the
 * restaurant id.
 */
package garterio.royagaran.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.fidiboard.BoardUsers;
import garterio.royagaran.com.fidiboard.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    /**
     * The post is looked up by this message, and the same text is expected later in the post
     * screen's content view.
     */
    private static final String GOLESTAN_POST = "Dinner under the trees at Golestan Kitchen tonight. The saffron rice was perfect.";
    /**
     * Id of the restaurant the post belongs to; the intent that opens the place screen must carry
     * it among its extras.
     */
    private static final String GOLESTAN_KITCHEN = "d8df6370-a8df-5776-9b1a-6c43c568164d";

    @Before
    public void setUp() throws Exception {
        // Shared singletons are reset before the test so no user or board state from an earlier
        // test leaks in.
        TestSupport.resetSingletons();
    }

    @Test
    public void showsThePostWithItsCommentsAndOpensItsPhotosAndPlace() throws Exception {
        // A signed-in user is put in place before the main screen starts, so the board loads as
        // that user.
        BoardUsers.sara();
        MainActivity main = TestSupport.startMain();
        FidiBoardFragment board = BoardUsers.openBoard(main);
        ListView posts = (ListView) board.getView().findViewById(R.id.list);
        int position = 0;
        while (!GOLESTAN_POST.equals(((Post) posts.getAdapter().getItem(position)).getMessage())) position++;
        // The click passes no view, and the board reacts by starting PostActivity, whose intent is
        // read from the main screen's shadow next.
        posts.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();

        // Building from the captured intent gives the activity exactly the extras the board sent,
        // so this checks the hand-off as well as the screen.
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_comments);
        View header = activity.findViewById(R.id.image_cover);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(GOLESTAN_POST, ((TextView) activity.findViewById(R.id.text_content)).getText().toString());
        ListAdapter comments = list.getAdapter();
        assertEquals(1 + 2, comments.getCount()); // the post, then its two comments
        // Row 1 is the first comment, because row 0 of the comment adapter holds the post itself.
        View first = comments.getView(1, null, list);
        assertEquals("Agreed, the garden is lovely in the evening.",
                ((TextView) first.findViewById(R.id.text_content)).getText().toString());
        assertEquals("Dariush Karimi", ((TextView) first.findViewById(R.id.text_name)).getText().toString());

        // Tapping the cover must open the picture viewer with the post's images.
        header.performClick();
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPicturesActivity.class.getName(), pictures.getComponent().getClassName());
        // The picture extra may be an array of paths, so holds matches by suffix rather than by
        // equality.
        assertTrue(holds(pictures.getExtras(), "post_golestan_2.png"));

        activity.findViewById(R.id.text_place_name).performClick();
        // The place intent is not queued at once after the click, so the test polls until one is
        // pending before taking it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), place.getComponent().getClassName());
        assertTrue(holds(place.getExtras(), GOLESTAN_KITCHEN));
    }

    /** Whether an extra is the value, or an array with an entry ending in it. */
    private static boolean holds(Bundle extras, String value) {
        // Every extra is checked whatever its key, so the test does not depend on key names.
        for (String key : extras.keySet()) {
            Object extra = extras.get(key);
            if (value.equals(extra)) return true;
            // For array extras a suffix match lets a full path count, so an entry such as
            // "a/b/post_golestan_2.png" matches "post_golestan_2.png".
            if (extra instanceof String[])
                for (String s : (String[]) extra) if (s.endsWith(value)) return true;
        }
        return false;
    }
}
