/*
 * Robolectric tests that call NetworkManager's static methods against the API server and check the
 * results they parse: a login with the right hash and with a wrong one, a review sent and read
 * back, a like seen in the next board read, and the failure status for an unknown place. Each
 * request is given a Capture callback. await or awaitAnswer then keeps idling the main looper
 * until that callback reports. Tests that write data first call signupAndLogin, which makes a new
 * user and stores it in the AppStatus handed to the write methods.
 */
package garterio.royagaran.com.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.fidiboard.Post;
import garterio.royagaran.com.rating.Review;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.util.Util;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs NetworkManager against the API server stand-in (stubs/server/ApiServer.java), which the build
 * starts. Writes use a fresh signup, so the cases don't depend on what other tests stored.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private static final String SARA = "sara";
    private static final String SARA_HASH = "c64818d5554b685ff39663d5adf8650d"; // md5("garterio123")
    /**
     * A place id the server knows; reviews are sent to it and read from it.
     */
    private static final String GOLESTAN_KITCHEN = "d8df6370-a8df-5776-9b1a-6c43c568164d";

    @Test
    public void loginChecksThePasswordHash() {
        LoginResult ok = (LoginResult) await(login(SARA, SARA_HASH)).result;
        assertTrue(ok.isSuccessful());
        assertEquals(SARA, ok.getUser().getUsername());
        assertEquals(User.ClubMemberLevel.Silver, ok.getUser().getClubLevel());

        // A wrong but well-formed hash still gets an answer through the success callback, so await
        // passes and only isSuccessful reports the refusal.
        LoginResult wrong = (LoginResult) await(login(SARA, "0123456789abcdef0123456789abcdef")).result;
        assertFalse(wrong.isSuccessful());
    }

    @Test
    public void reviewIsStoredAndReadBack() {
        AppStatus appStatus = signupAndLogin();
        // The nanoTime suffix makes this comment unique among all reviews stored for the place, so
        // the loop below finds this one.
        String note = "Review " + System.nanoTime();

        Capture sent = new Capture();
        NetworkManager.sendReview(GOLESTAN_KITCHEN, note, 5f, 4f, 3f, 2f, appStatus, sent);
        assertTrue(((SendReviewResult) await(sent).result).isSuccessful());

        Capture read = new Capture();
        NetworkManager.getRatings(GOLESTAN_KITCHEN, read);
        Review found = null;
        for (Review review : ((RatingResult) await(read).result).getRating().getReviews()) {
            if (note.equals(review.getComment())) found = review;
        }
        assertNotNull(found);
        assertEquals(appStatus.getUser().getUsername(), found.getUsername());
        // The average is taken over the four ratings sent above: (5 + 4 + 3 + 2) / 4 = 14 / 4 =
        // 3.5.
        assertEquals(3.5, found.getAverateRating(), 0.001);
    }

    @Test
    public void likeShowsInTheNextBoardRead() {
        AppStatus appStatus = signupAndLogin();
        // A new user has liked nothing, so the first post starts unliked.
        Post before = board(appStatus).get(0);
        assertFalse(before.isLiked());

        Capture like = new Capture();
        // The post's current liked state, false here, is passed with its id, and the next read
        // must show the post liked.
        NetworkManager.fidiboardLike(before.getId(), before.isLiked(), appStatus, like);
        await(like);

        Post after = null;
        for (Post post : board(appStatus)) {
            // The after == null check keeps the first post with the same id.
            if (after == null && post.getId().equals(before.getId())) after = post;
        }
        assertTrue(after.isLiked());
        // The count read back is one higher than before the like.
        assertEquals(before.getLikesCount() + 1, after.getLikesCount());
    }

    @Test
    public void ratingsOfAnUnknownPlaceFailWithStatus2() {
        Capture read = new Capture();
        NetworkManager.getRatings("no-such-place-" + System.nanoTime(), read);
        // awaitAnswer is used rather than await because this request must end in the failure
        // callback; the boxed status is compared with Integer.valueOf(2).
        assertEquals(Integer.valueOf(2), awaitAnswer(read));
    }

    // ---- helpers ----

    private static class Capture implements NetworkCallback {
        /**
         * Records whichever callback fires; done lets the wait loop stop on either one, and
         * failure stays null after a success.
         */
        NetworkResultObject result;
        Integer failure;
        boolean done;

        @Override
        public void onNetworkOperationSuccess(NetworkResultObject result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onNetworkOperationFailure(int operationStatus, Exception exception) {
            failure = operationStatus;
            done = true;
        }
    }

    /** Lets the main looper run, so AsyncTask results arrive, until the callback reported a success. */
    private static Capture await(Capture capture) {
        awaitAnswer(capture);
        // A failure callback fails the test here, with its status in the message, before any
        // caller casts a null result.
        assertEquals("failure status", null, capture.failure);
        return capture;
    }

    /** Waits for either callback; gives the failure status, or null after a success. */
    private static Integer awaitAnswer(Capture capture) {
        // The wait is limited to 20 seconds; each turn idles the main looper so that results
        // posted to it are delivered, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!capture.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Without this check, a timeout would return a null status, which looks the same as a
        // success.
        assertTrue("no answer from the server", capture.done);
        return capture.failure;
    }

    private static Capture login(String username, String hash) {
        Capture capture = new Capture();
        NetworkManager.login(username, hash, capture);
        return capture;
    }

    /** A new user, signed in through AppStatus as the app does after signup. */
    private static AppStatus signupAndLogin() {
        // Each call gets a new username, and the password is built from it, so no two calls share
        // a user.
        String username = "tester" + System.nanoTime();
        String password = "secret" + username;
        Capture signup = new Capture();
        NetworkManager.signup("Test", "User", username, username + "@mail.example", password, signup);
        assertTrue(((SignupResult) await(signup).result).isSuccessful());

        // The login that follows the signup sends the md5 of the password; the user and the hash
        // then go into AppStatus, and the write methods are given that AppStatus.
        String hash = Util.md5(password);
        LoginResult login = (LoginResult) await(login(username, hash)).result;
        AppStatus appStatus = AppStatus.getIntance(RuntimeEnvironment.getApplication());
        appStatus.setUser(login.getUser());
        appStatus.setPasswordHash(hash);
        return appStatus;
    }

    private static List<Post> board(AppStatus appStatus) {
        Capture read = new Capture();
        NetworkManager.getFidiBoard(appStatus, read);
        // A board read that does not succeed fails the test here, so callers always get the list
        // of posts.
        FidiBoardResult result = (FidiBoardResult) await(read).result;
        assertTrue(result.isSuccessful());
        return result.getPosts();
    }
}
