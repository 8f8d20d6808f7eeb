/*
 * Checks the club tab of the main screen in two states. For a logged-in member on a first visit,
 * the intro pager shows until a swipe past its last page hides it and records that it was seen.
 * The member view then shows points and level, switches its list from providers to offers, and
 * opens an offer and the leaderboard; the options menu opens transactions and brings the intro
 * back. With the intro already seen and nobody logged in, the logged-out view loads provider
 * photos and its button starts a login, then turns into a join link after a login without
 * membership. A removed club fragment must then ignore login changes and log nothing.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.activity.LoginActivity;
import garterio.royagaran.com.activity.MainActivity;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.fidiboard.BoardUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FidiClubFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void introOnTheFirstVisitThenTheMembersViewAndItsMenu() throws Exception {
        AppStatus appStatus = BoardUsers.sara();
        MainActivity main = TestSupport.startMain();
        View club = openClub(main);
        ViewPager intro = (ViewPager) club.findViewById(R.id.fidiclub_intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // The intro has four pages.
        assertEquals(4, intro.getAdapter().getCount());
        // Ending a drag on the last page is what hides the intro.
        swipeToTheLastPage(intro);
        assertEquals(View.GONE, intro.getVisibility());
        // The seen flag is stored in the app status, so later visits skip the intro.
        assertTrue(appStatus.isFidiclubIntroShown());

        assertEquals(View.VISIBLE, club.findViewById(R.id.fidiclub_loggedin).getVisibility());
        assertEquals("175", ((TextView) club.findViewById(R.id.text_points)).getText().toString());
        // The level text is entry 1 of the member levels array.
        assertEquals(main.getResources().getStringArray(R.array.club_member_levels)[1],
                ((TextView) club.findViewById(R.id.text_type)).getText().toString());
        ListView list = (ListView) club.findViewById(R.id.list);
        // Before offers are asked for, the list holds the providers of all categories.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 7); // the providers of all categories
        club.findViewById(R.id.button_offers).performClick();
        // Switching to offers empties the list at once, before the offers arrive.
        assertEquals(0, list.getCount()); // told at once that there are no offers yet
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Weekend family feast", ((TextView) offer.findViewById(R.id.text_description)).getText().toString());
        // Offer times are relative to today, from three days before to eleven days after, so the
        // expected text is built from the current date.
        assertEquals(offer.getString(R.string.offer_time, LocalDate.now().minusDays(3), LocalDate.now().plusDays(11)),
                ((TextView) offer.findViewById(R.id.text_time)).getText().toString());
        club.findViewById(R.id.button_leaderboard).performClick();
        assertEquals(LeaderboardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The options menu belongs to the main screen, so its items are clicked on that activity.
        shadowOf(main).clickMenuItem(R.id.menu_transactions);
        assertEquals(TransactionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_intro);
        // The intro menu item shows the intro again even though it was already seen.
        assertEquals(View.VISIBLE, intro.getVisibility());
    }

    @Test
    public void loggedOutViewShowsProviderPhotosAndLogsInOrJoins() throws Exception {
        AppStatus.getIntance(RuntimeEnvironment.getApplication()).setFidiclubIntroShown(); // not the first visit
        MainActivity main = TestSupport.startMain();
        View club = openClub(main);
        assertEquals(View.GONE, club.findViewById(R.id.fidiclub_intro).getVisibility());
        assertEquals(View.VISIBLE, club.findViewById(R.id.fidiclub_loggedout).getVisibility());
        for (int id : new int[]{R.id.image_provider_first, R.id.image_provider_second, R.id.image_provider_third,
                R.id.image_provider_forth}) {
            ImageView photo = (ImageView) club.findViewById(id);
            // Each provider image starts as the placeholder drawable, and the test waits until a
            // loaded image replaces it.
            TestSupport.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.rescafe_placeholder);
        }
        club.findViewById(R.id.button_providers_list).performClick();
        assertEquals(ProvidersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TextView login = (TextView) club.findViewById(R.id.button_login);
        // With nobody logged in, the button offers to log in.
        assertEquals(main.getString(R.string.fidiclub_loggedout_login), login.getText().toString());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        BoardUsers.fresh(); // logged in, not a member
        // The main screen passes the login change on to the club fragment, which relabels its
        // button.
        main.notifyLoginStatusChanged();
        assertEquals(main.getString(R.string.fidiclub_loggedout_join), login.getText().toString());
        login.performClick();
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        // For a logged-in user who is not a member, the button starts an ACTION_VIEW intent on the
        // club's web address.
        assertEquals("http://club.example/", join.getDataString());

        // A club screen that has been removed no longer follows the login.
        FragmentManager fm = main.getSupportFragmentManager();
        // executePendingTransactions makes the removal happen now, so the next login change finds
        // no club fragment.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.club_holder)).commit();
        fm.executePendingTransactions();
        AppStatus.getIntance(RuntimeEnvironment.getApplication()).logout();
        main.notifyLoginStatusChanged();
        // An empty log list under the main screen's tag is what shows that the removed fragment
        // was skipped.
        assertEquals(new ArrayList<>(), ShadowLog.getLogsForTag("MainActivity"));
    }

    private static View openClub(MainActivity main) {
        main.findViewById(R.id.tab_club).performClick();
        // The tab switch posts its fragment work to the main looper, and idling runs it so the
        // fragment and its view exist.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.club_holder).getView();
    }

    /** A finger drag across the last page, as a user ends the intro. */
    private static void swipeToTheLastPage(ViewPager pager) {
        // Starts on page index 2, the one before the last of four, with no animation.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.beginFakeDrag();
        // Dragging left by a full width carries the pager onto the last page; ending the drag
        // settles it there, and idling runs the callbacks that follow.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
