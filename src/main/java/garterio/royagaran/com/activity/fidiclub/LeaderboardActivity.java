/*
 * Shows a two-page leaderboard: one page for the week's points and one for the highest points.
 * onCreate shows a progress view and requests the leaderboard. A successful reply stores it, adds
 * two action bar tabs and sets the pager adapter. Tabs and pages are kept in step both ways, and
 * the highest-points page is selected first. Each page is a LeaderboardFragment that is also the
 * ListAdapter of its own list, so it fills rows straight from the leaders it was given.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.BaseActivity;
import garterio.royagaran.com.fidiclub.Leaderboard;
import garterio.royagaran.com.fidiclub.LeaderboardItem;
import garterio.royagaran.com.network.LeaderboardResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;

import java.util.List;

public class LeaderboardActivity extends BaseActivity {

    private ActionBar mActionBar;
    private ViewPager mPager;
    private View mProgress;

    /**
     * Null until the network reply arrives; the pager adapter is created only after it is set,
     * because every page reads it.
     */
    private Leaderboard mLeaderboard;

    public static Intent getIntent(Context context) {
        return new Intent(context, LeaderboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mPager = (ViewPager) findViewById(R.id.pager);
        mProgress = findViewById(R.id.progress);

        // The pager stays invisible until data exists, so no empty pages are shown while the
        // request runs.
        mPager.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);

        NetworkManager.getLeaderboard(mLeaderboardCallback);
    }

    private NetworkCallback mLeaderboardCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            mLeaderboard = ((LeaderboardResult) networkResult).getLeaderboard();

            mPager.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);

            // Tab navigation is switched on only once data is ready, so a failed request leaves no
            // tabs.
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.Tab tab = mActionBar.newTab();
            tab.setText(R.string.leaderboard_week_points);
            tab.setTabListener(mTabListener);
            mActionBar.addTab(tab);

            tab = mActionBar.newTab();
            tab.setText(R.string.leaderboard_highest_points);
            tab.setTabListener(mTabListener);
            // The second tab (highest points) is added as selected, matching the page chosen
            // below.
            mActionBar.addTab(tab, true);

            // setting adapter to pager:
            mPager.setAdapter(new LeaderboardPagerAdapter(getSupportFragmentManager()));
            mPager.setOnPageChangeListener(mOnPageChangeListener);

            // Selecting page 1 calls onPageSelected, which selects tab 1. That tab is already
            // selected, so only the no-op onTabReselected runs and the two listeners do not loop.
            mPager.setCurrentItem(1); // == HIGHEST
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            // On failure only a toast appears; the progress view stays visible and no tabs or
            // adapter are set.
            Toast.makeText(LeaderboardActivity.this, R.string.leaderboard_error, Toast.LENGTH_SHORT).show();
        }
    };

    private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // The tab index equals the page index, because tabs are added in page order: 0 is
            // week, 1 is highest.
            mPager.setCurrentItem(tab.getPosition(), true);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Mirrors a swipe onto the tabs; see the tab listener for the reverse direction.
            mActionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // no-op
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // no-op
        }
    };

    @Override
    protected String getScreenName() {
        return getString(R.string.leaderboard_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up button, acts as back.
        onBackPressed();
        return true;
    }

    private class LeaderboardPagerAdapter extends FragmentPagerAdapter {

        /**
         * Cache of the two pages, indexed by position, so getItem builds each page at most once
         * per adapter.
         */
        private LeaderboardFragment[] mFragments = new LeaderboardFragment[2];

        public LeaderboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets the week's top list and position 1 the top-30 list; any other
            // position would leave the slot null.
            LeaderboardFragment fragment = mFragments[position];
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = new LeaderboardFragment();
                        fragment.setLeaders(mLeaderboard.getTopWeek());
                        break;
                    case 1:
                        fragment = new LeaderboardFragment();
                        fragment.setLeaders(mLeaderboard.getTop30());
                        break;
                }
                mFragments[position] = fragment;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored with a recreated screen is handed back without getItem, so it gets
            // the leaders of its position here.
            LeaderboardFragment fragment = (LeaderboardFragment) super.instantiateItem(container, position);
            fragment.setLeaders(position == 0 ? mLeaderboard.getTopWeek() : mLeaderboard.getTop30());
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs and the size of mFragments.
            return 2;
        }
    }

    /**
     * A page that is both the fragment and the ListAdapter of its ListView. It holds no data of
     * its own beyond the list reference given by setLeaders.
     */
    public static class LeaderboardFragment extends Fragment implements ListAdapter {

        private LayoutInflater mLayoutInflater;
        private List<Leaderboard.LeaderPerson> mLeaders = null;
        private ListView mList;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept for getView, which inflates rows with the activity's inflater.
            mLayoutInflater = getActivity().getLayoutInflater();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mList = (ListView) inflater.inflate(R.layout.fragment_leaderboard, container, false);
            // The fragment is its own adapter; rows come from mLeaders at the time the list asks.
            mList.setAdapter(this);
            return mList;
        }

        public void setLeaders(List<Leaderboard.LeaderPerson> leaders) {
            mLeaders = leaders;
            // Observers are ignored, so a list already shown is handed the adapter again.
            if (mList != null) {
                mList.setAdapter(this);
            }
        }

        @Override
        public int getCount() {
            // Zero while no leaders are set, so a list created before setLeaders is shown empty.
            return mLeaders == null ? 0 : mLeaders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the person; callers must look up mLeaders by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            LeaderboardItem item;
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.item_leaderboard, parent, false);
                item = new LeaderboardItem(view);
                view.setTag(item);
            } else {
                view = convertView;
                item = (LeaderboardItem) view.getTag();
            }

            // The row gets both its position and the person, so the item can show the rank. For
            // example, position 0 is the first entry of the list.
            item.load(position, mLeaders.get(position));

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and the list changes only by replacing the adapter, so they stay
            // stable.
            return true;
        }

        @Override
        public boolean isEmpty() {
            return mLeaders == null || mLeaders.isEmpty();
        }

        /**
         * Observers are ignored: setLeaders hands a list already shown the adapter again instead.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // no-op
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // no-op
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }
}
