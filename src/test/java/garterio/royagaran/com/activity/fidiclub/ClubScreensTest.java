/*
 * Exercises three club screens. The providers list loads and is checked for category order, then
 * its private network callback is called to force the failure state. The test retries the load and
 * opens one provider to reach the venue screen. The leaderboard is checked for its two tabs, the
 * top row of each page, and its pages filling again after recreate; the transactions screen is
 * checked for the card, the days left and the signed amounts.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.activity.PlaceDetailActivity;
import garterio.royagaran.com.fidiboard.BoardUsers;
import garterio.royagaran.com.network.NetworkCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClubScreensTest {
    /**
     * Restaurant id that the provider's open button must pass to the venue screen.
     */
    private static final String GOLESTAN_KITCHEN = "d8df6370-a8df-5776-9b1a-6c43c568164d";
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void providersByCategoryRetryAndOneOpensItsVenue() throws Exception {
        ProvidersActivity providers = Robolectric.buildActivity(ProvidersActivity.class,
                ProvidersActivity.getIntent(mApp)).setup().get();
        ListView list = (ListView) providers.findViewById(R.id.list);
        // The list is made visible only after the providers have loaded.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Seven providers across all categories, with the positions below showing the category
        // order.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Golestan Kitchen", name(list, 0));   // restaurants,
        assertEquals("Cafe Ayeneh", name(list, 3));        // then coffee shops,
        assertEquals("Pardis Cinema", name(list, 5));      // then the others

        // The server stand-in can't be made to fail, so the failure comes from the activity's callback.
        Field field = ProvidersActivity.class.getDeclaredField("mProvidersListCallback");
        field.setAccessible(true);
        ((NetworkCallback) field.get(providers)).onNetworkOperationFailure(1, null);
        View retry = providers.findViewById(R.id.button_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // On failure the list is hidden with INVISIBLE rather than GONE, so it keeps its place in
        // the layout.
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Retry loads again, which shows the list and hides the retry button.
        retry.performClick();
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, retry.getVisibility());

        // Row 0, a restaurant, opens ProviderActivity through an intent that the next line
        // replays.
        list.performItemClick(null, 0, 0);
        ProviderActivity provider = Robolectric.buildActivity(ProviderActivity.class,
                shadowOf(providers).getNextStartedActivity()).setup().get();
        assertEquals("10% off the whole bill", ((TextView) provider.findViewById(R.id.text_info)).getText().toString());
        TextView open = (TextView) provider.findViewById(R.id.button_open);
        // The open button only appears once the venue behind the provider is found, hence the
        // wait.
        TestSupport.waitFor(() -> open.getVisibility() == View.VISIBLE);
        // The button's label names the kind of venue, here a restaurant.
        assertEquals(provider.getString(R.string.provider_open_restaurant), open.getText().toString());
        open.performClick();
        Intent venue = shadowOf(provider).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), venue.getComponent().getClassName());
        // The id is matched in the text of the whole Bundle, so it may sit under any key.
        assertTrue(venue.getExtras().toString().contains(GOLESTAN_KITCHEN));
    }

    @Test
    public void leaderboardHasTheWeekAndHighestTabsWithTheTopMemberFirst() throws Exception {
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.getIntent(mApp)).setup();
        LeaderboardActivity leaderboard = controller.get();
        ActionBar bar = leaderboard.getActionBar();
        // The tabs are added after loading, so the test waits until both exist.
        TestSupport.waitFor(() -> bar.getTabCount() == 2);
        assertEquals(leaderboard.getString(R.string.leaderboard_week_points), bar.getTabAt(0).getText());
        assertEquals(leaderboard.getString(R.string.leaderboard_highest_points), bar.getTabAt(1).getText());
        // The second tab, highest points, is the one selected at start.
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertEquals("Dariush Karimi", firstLeader(leaderboard, 1, "422"));

        // Selecting the first tab must move the pager to page 0.
        bar.getTabAt(0).select();
        assertEquals(0, ((ViewPager) leaderboard.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Dariush Karimi", firstLeader(leaderboard, 0, "148"));

        // As after a rotation: the pages come back with the screen and are filled again.
        LeaderboardActivity rotated = controller.recreate().get();
        TestSupport.waitFor(() -> rotated.getActionBar().getTabCount() == 2);
        assertEquals("Dariush Karimi", firstLeader(rotated, 0, "148"));
        assertEquals("Dariush Karimi", firstLeader(rotated, 1, "422"));
    }

    @Test
    public void transactionsShowTheCardDaysAndSignedAmounts() throws Exception {
        // A signed-in user is needed for the card and transactions shown here.
        BoardUsers.sara();
        TransactionsActivity transactions = Robolectric.buildActivity(TransactionsActivity.class,
                TransactionsActivity.getIntent(mApp)).setup().get();
        View screen = transactions.getWindow().getDecorView();
        assertEquals("6037-9918-2207-1453", text(screen, R.id.text_card_number));
        // The days value goes through a format resource, so the expected text follows that
        // resource's wording.
        assertEquals(transactions.getString(R.string.transactions_remaining_days, 214),
                text(screen, R.id.text_remaining_days));
        ListView list = (ListView) transactions.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("Golestan Kitchen", text(latest, R.id.text_name));
        // Amounts and points carry an explicit sign; in both rows checked here the points equal
        // the amount divided by 10000, for example 850000 and 85.
        assertEquals("+850000", text(latest, R.id.text_amount));
        assertEquals("+85", text(latest, R.id.text_points));
        // Row 2 is a refund, so both of its figures carry a minus sign.
        View refund = list.getAdapter().getView(2, null, list);
        assertEquals("-90000", text(refund, R.id.text_amount));
        assertEquals("-90", text(refund, R.id.text_points));
    }

    /** The name in the first row of the page, after checking that row's points. */
    private static String firstLeader(LeaderboardActivity activity, int page, String points) throws Exception {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is the tag looked up here to reach a page.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        // The list is taken as the first child of the page's root view.
        ListView list = (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list knows its rows
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(points, text(first, R.id.text_points));
        return text(first, R.id.text_name);
    }

    private static String name(ListView list, int position) {
        // The row is built from the adapter rather than read from visible children, so rows off
        // screen can be checked too.
        return text(list.getAdapter().getView(position, null, list), R.id.text_name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
