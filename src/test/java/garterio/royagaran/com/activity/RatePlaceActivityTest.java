/*
 * Checks rating a place. RatingsActivity opens RatePlaceActivity, which gets its note from
 * EditTextActivity as an activity result, posts the note with four bar values and finishes on
 * success. Reopening RatingsActivity must then list the new review first. setUp loads the place
 * from the bundled coffee-shop data and logs in a user with a known password hash; some tests
 * replace that hash with another one so the login is refused. Other cases cover an empty note, a
 * screen recreated during a send, and how the custom RatingBar is built and drawn.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.view.RatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RatingsActivity lists a place's reviews; RatePlaceActivity, opened from it, sends one. */
@RunWith(RobolectricTestRunner.class)
public class RatePlaceActivityTest {
    /**
     * The success test relies on this hash being accepted for the logged-in user, while two tests
     * overwrite it with a different hash to have the post refused.
     */
    private static final String SARA_HASH = "c64818d5554b685ff39663d5adf8650d"; // md5("garterio123")
    private Application mApp;
    private Place mPlace;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        // The one place that every test here rates or lists.
        mPlace = new CoffeeShopData(mApp).getCoffeeShopById("44fe8728-048a-50ad-acd7-b0becb177280"); // Cafe Ayeneh
        // org.json accepts unquoted keys, unquoted values and single quotes, so the user JSON
        // needs no escaping inside the Java string.
        AppStatus.getIntance(mApp).setUser(User.fromJson(new JSONObject("{UserId:'7c9e6679-7425-40de-944b-e07fc1f90ae7',"
                + "Username:sara,FirstName:Sara,LastName:Tehrani,Email:'sara@mail.example',IsClubMember:false,"
                + "FavoriteRestaurantIds:[],FavoriteCoffeeshopsIds:[]}")));
        AppStatus.getIntance(mApp).setPasswordHash(SARA_HASH);
    }

    @Test
    public void aNoteWrittenInEditTextIsSentWithTheRatingsAndListed() throws Exception {
        RatingsActivity ratings = Robolectric.buildActivity(RatingsActivity.class,
                RatingsActivity.getIntent(mApp, mPlace)).setup().get();
        ratings.findViewById(R.id.button_post_review).performClick();
        RatePlaceActivity rate = Robolectric.buildActivity(RatePlaceActivity.class,
                shadowOf(ratings).getNextStartedActivity()).setup().get();

        // A per-run suffix makes the note unique, so the review found later is the one this run
        // sent, even if earlier reviews exist.
        String note = "Quiet mornings " + System.nanoTime();
        // The note is not typed on this screen: the button starts EditTextActivity for a result,
        // and that request is read back here.
        rate.findViewById(R.id.button_add_note).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(rate).getNextStartedActivityForResult();
        EditTextActivity editText = Robolectric.buildActivity(EditTextActivity.class, edit.intent).setup().get();
        ((EditText) editText.findViewById(R.id.edit_text)).setText("  " + note + " ");
        shadowOf(editText).clickMenuItem(R.id.menu_accept);
        // The result EditTextActivity set on accept is passed back by hand as the answer to the
        // request the rate screen made.
        shadowOf(rate).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editText).getResultIntent());
        assertEquals(note, ((TextView) rate.findViewById(R.id.text_note)).getText().toString());

        // The bars get 5, 4, 3 and 2 in this order as i runs from 0 to 3.
        int[] bars = {R.id.rating_quality, R.id.rating_service, R.id.rating_environment, R.id.rating_location};
        for (int i = 0; i < bars.length; i++) ((RatingBar) rate.findViewById(bars[i])).setRate(5 - i);
        rate.findViewById(R.id.button_post).performClick();
        // Posting finishes the activity on success, so the test waits for that before it reads the
        // toast.
        TestSupport.waitFor(rate::isFinishing);
        assertEquals(rate.getString(R.string.rateplace_successful), ShadowToast.getTextOfLatestToast());

        RatingsActivity again = Robolectric.buildActivity(RatingsActivity.class,
                RatingsActivity.getIntent(mApp, mPlace)).setup().get();
        ListView list = (ListView) again.findViewById(R.id.list);
        // The list's adapter is only set once the reviews have loaded, hence the wait.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Row 0 must be the review just sent, so the newest review is listed first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(note, ((TextView) row.findViewById(R.id.text_comment)).getText().toString());
        // The row shows the username, not the full name set in setUp.
        assertEquals("sara", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        // 3.5 matches the mean of the bar values set above, (5 + 4 + 3 + 2) / 4.
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.rate)).getRate(), 0.001f);
    }

    @Test
    public void anEmptyNoteIsRefusedAndNothingIsSent() {
        // The screen is opened directly from its own intent, without going through the ratings
        // list.
        RatePlaceActivity rate = Robolectric.buildActivity(RatePlaceActivity.class,
                RatePlaceActivity.getIntent(mApp, mPlace)).setup().get();
        // No note was ever set, so the send must be refused.
        rate.findViewById(R.id.button_post).performClick();

        assertEquals(rate.getString(R.string.rateplace_error_empty_comment), ShadowToast.getTextOfLatestToast());
        // No progress dialog appears, which shows that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(rate.isFinishing());
    }

    @Test
    public void aRefusedLoginIsReported() throws Exception {
        // A hash different from the one set in setUp, so the login made for the post is refused.
        AppStatus.getIntance(mApp).setPasswordHash("0123456789abcdef0123456789abcdef");
        RatePlaceActivity rate = Robolectric.buildActivity(RatePlaceActivity.class,
                RatePlaceActivity.getIntent(mApp, mPlace)).setup().get();
        rate.findViewById(R.id.button_add_note).performClick();
        // The result is handed back by hand under the "text" extra, the key the rate screen reads
        // its note from, as the recreate test below also shows.
        shadowOf(rate).receiveResult(shadowOf(rate).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "Nice"));
        rate.findViewById(R.id.button_post).performClick();

        String refused = rate.getString(R.string.rateplace_unsucceessful);
        // The refusal only arrives after the post attempt, so the test polls for the toast.
        TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused post keeps the screen open so the user can try again.
        assertFalse(rate.isFinishing());
    }

    @Test
    public void theNoteSurvivesARecreatedScreenAndLeavingWhileSendingDropsTheDialog() throws Exception {
        AppStatus.getIntance(mApp).setPasswordHash("0123456789abcdef0123456789abcdef"); // nothing is stored
        ActivityController<RatePlaceActivity> controller = Robolectric.buildActivity(RatePlaceActivity.class,
                RatePlaceActivity.getIntent(mApp, mPlace)).setup();
        RatePlaceActivity rate = controller.get();
        rate.findViewById(R.id.button_add_note).performClick();
        shadowOf(rate).receiveResult(shadowOf(rate).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "Nice"));

        // recreate tears the activity down and rebuilds it as a rotation would, so the note must
        // come back from saved state.
        RatePlaceActivity rotated = controller.recreate().get();
        assertEquals("Nice", ((TextView) rotated.findViewById(R.id.text_note)).getText().toString());
        rotated.findViewById(R.id.button_post).performClick();
        // Sending shows a progress dialog at once, and the test takes hold of it before the screen
        // is torn down.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen while the send is pending must dismiss the dialog rather than
        // leave it on a window that is gone.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBarMadeInCodeOrGivenItsRateInStarsShowsItsStars() {
        // One bar is built with the code-only constructor and given its rate by setRate; the other
        // takes its rate from an attribute set, as layout inflation would.
        RatingBar inCode = new RatingBar(mApp);
        inCode.setRate(1);
        RatingBar fromXml = new RatingBar(mApp, Robolectric.buildAttributeSet().addAttribute(R.attr.rate, "3").build());
        for (RatingBar bar : new RatingBar[]{inCode, fromXml}) {
            // Both bars get a fixed 500 by 100 measure and layout, which they need before they can
            // report or draw.
            bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 500, 100);
        }

        assertEquals(3f, fromXml.getRate(), 0.001f);
        // The middle of the first star, filled.
        Bitmap drawn = Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888);
        // Only the bar built in code, with rate 1, is drawn; the NATIVE graphics mode makes the
        // bitmap hold real pixels that can be read back.
        inCode.draw(new Canvas(drawn));
        assertEquals(0xFFFEC000, drawn.getPixel(50, 50));
    }
}
