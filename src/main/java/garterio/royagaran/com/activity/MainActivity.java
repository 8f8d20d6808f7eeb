/*
 * Main screen that hosts four tab fragments, each created on first selection in its own holder and
 * then hidden or shown, plus deeper screens that replace the content view and go on the back
 * stack. The back stack listener brings back the tab bar, title and drawer indicator once the
 * stack is empty. Most setup is posted 10 ms after onCreate: drawer, tabs and a one-off background
 * sync. The splash stays up and the action bar hidden until the discovery fragment reports its
 * load finished. On each resume the stored user is logged in again, and a successful login or
 * signup result notifies the registered listeners.
 */
package garterio.royagaran.com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.fidiclub.FidiClubFragment;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.network.LoginResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.sync.SyncAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final int TAB_DISCOVERY = 0;
    private static final int TAB_RESTAURANTS = 1;
    private static final int TAB_COFFEESHOPS = 2;
    private static final int TAB_CLUB = 3;

    /**
     * Slots 0 to 3 hold the fixed tabs by their ids; slot 4 is used for a tab whose id is -1. A
     * slot stays null until that tab is first selected.
     */
    private BaseFragment[] mTabs = new BaseFragment[5];

    private DrawerManager mDrawerManager;
    private boolean mIsShowingTabs;
    private View mContentView;
    private BaseFragment mCurrentFragment;
    private View mTabBar;
    private ActionBar mActionBar;
    private AppStatus mAppStatus;
    /**
     * Starts null so that the first selection always takes the switching branch of the listener.
     */
    private Tab mCurrentTab;
    private List<LoginStatusChangedListener> mLoginStatusChangedListeners = new ArrayList<LoginStatusChangedListener>(5);

    private Tab.OnTabListener mOnTabListener = new Tab.OnTabListener() {

        @Override
        public void onTabSelected(Tab tab) {
            // Reselecting the shown tab only unwinds the back stack. It pops back through its
            // first entry so the tab's own fragment shows again.
            if (tab == mCurrentTab) {
                final FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                // Switching tabs hides the old fragment and shows the new one in a single
                // transaction, so they never show at once.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (mCurrentTab != null) {
                    // Deeper screens opened from the old tab are popped first, so returning to
                    // that tab shows its root rather than a stale detail screen.
                    if (mCurrentFragment != null) {
                        final FragmentManager fm = getSupportFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                    mCurrentTab.setSelected(false);
                }
                // The tab id doubles as the index into mTabs.
                int tabPosition = tab.getId();
                if (tabPosition == -1) {
                    tabPosition = 4;// dynamic tab
                }
                BaseFragment fragment = mTabs[tabPosition];
                if (fragment == null) {
                    switch (tabPosition) {
                        case TAB_DISCOVERY:
                            mTabs[TAB_DISCOVERY] = new DiscoveryFragment();
                            ft.add(R.id.discovery_holder, mTabs[TAB_DISCOVERY]);

                            // Only the discovery fragment gets this listener, so its first load
                            // alone hides the splash.
                            mTabs[TAB_DISCOVERY].setOnLoadFinishedListener(mOnLoadFinishedListener);
                            break;
                        case TAB_RESTAURANTS:
                            PlaceListFragment restaurantsFragment = new PlaceListFragment();
                            restaurantsFragment.setup(new RestaurantData(MainActivity.this), null,
                                    getString(R.string.placelist_restaurants), R.id.restaurants_holder);
                            mTabs[TAB_RESTAURANTS] = restaurantsFragment;
                            ft.add(R.id.restaurants_holder, mTabs[TAB_RESTAURANTS]);
                            break;
                        case TAB_COFFEESHOPS:
                            PlaceListFragment coffeeshopsFragment = new PlaceListFragment();
                            coffeeshopsFragment.setup(new CoffeeShopData(MainActivity.this), null,
                                    getString(R.string.placelist_coffeeshops), R.id.coffeeshops_holder);
                            mTabs[TAB_COFFEESHOPS] = coffeeshopsFragment;
                            ft.add(R.id.coffeeshops_holder, mTabs[TAB_COFFEESHOPS]);
                            break;
                        case TAB_CLUB:
                            mTabs[TAB_CLUB] = new FidiClubFragment();
                            ft.add(R.id.club_holder, mTabs[TAB_CLUB]);
                            break;
                        default:
                            break;
                    }
                    fragment = mTabs[tabPosition];
                }
                // Fragments already created are hidden rather than removed, so each keeps its
                // state between switches.
                if (mCurrentFragment != null) {
                    ft.hide(mCurrentFragment);
                }
                mCurrentFragment = fragment;
                ft.show(mCurrentFragment);
                // Allows the switch even after the state has been saved, at the cost of it being
                // lost if the activity is later restored.
                ft.commitAllowingStateLoss();
            }
            // Set in both branches, so a tap on the same tab is recognised as a reselection next
            // time.
            mCurrentTab = tab;
        }

    };

    /**
     * Ends the splash phase that onCreate began by hiding the action bar.
     */
    private BaseFragment.OnLoadFinishedListener mOnLoadFinishedListener = new BaseFragment.OnLoadFinishedListener() {
        @Override
        public void onLoadFinished() {
            findViewById(R.id.splash).setVisibility(View.GONE);
            mActionBar.show();
        }
    };

    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            final FragmentManager fm = getSupportFragmentManager();
            // An empty stack means a tab's root fragment is showing again, so the tab bar and
            // drawer toggle return and the title comes from that tab.
            if (fm.getBackStackEntryCount() == 0 && mCurrentFragment != null) {
                setTabBarVisibility(true);
                setTitle(mCurrentFragment.getTitle());
                mDrawerManager.setDrawerIndicatorEnabled(true);
            } else {
                mDrawerManager.setDrawerIndicatorEnabled(false);
                if (!mIsShowingTabs && fm.getBackStackEntryCount() == 1) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                } else {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                }
            }

        }
    };

    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerManager.setDrawerIndicatorEnabled(enable);
    }

    public void updateDrawer() {
        mDrawerManager.updateUserSection();
    }

    /**
     * Request codes checked in onActivityResult; any other code is ignored there.
     */
    protected static final int REQUEST_SIGNUP = 0;
    protected static final int REQUEST_LOGIN = 1;

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup below adds the tab fragments anew, so none are restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // The sync account is created before the posted sync below runs.
        AppStatus.createSyncAccount(getApplicationContext());
        mAppStatus = AppStatus.getIntance(MainActivity.this);
        mActionBar = getSupportActionBar();
        // Kept hidden while the splash shows; the load-finished listener shows it again.
        mActionBar.hide();
        Handler handler = new Handler();
        // Setup is posted to run after onCreate returns. Until it runs, mDrawerManager and mTabBar
        // are null, which is why onPostCreate checks the drawer for null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerManager = new DrawerManager(MainActivity.this);
                mIsShowingTabs = true;
                // Registered before setupTabs, so back stack changes from the first transactions
                // are already seen.
                getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
                mContentView = findViewById(R.id.content);
                mTabBar = findViewById(R.id.tabbar);
                setupTabs();

                 // Called here because onPostCreate has usually run before this delayed block,
                 // while the drawer was still null.
                 mDrawerManager.syncState();
                SyncAdapter syncAdapter = new SyncAdapter(MainActivity.this, true);
                (new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs the sync directly on a pool thread with every argument null,
                        // outside the system sync framework, so it happens once per onCreate.
                        syncAdapter.onPerformSync(null, null, null, null, null);
                        return null;
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            }
        }, 10);

    }

    /**
     * Only the discovery tab is selected here, so only its fragment is built at startup; the other
     * three are created on their first tap.
     */
    private void setupTabs() {
        mCurrentTab = null;
        // handle discovery tab
        Tab tab = new Tab(findViewById(R.id.tab_discovery), TAB_DISCOVERY,
                R.drawable.home, R.drawable.home,
                true, mOnTabListener);
        // mCurrentTab is null at this point, so this goes through the switching branch and adds
        // the discovery fragment.
        mOnTabListener.onTabSelected(tab);

        // handle restaurants tab
        new Tab(findViewById(R.id.tab_restaurants), TAB_RESTAURANTS,
                R.drawable.tabbar_restaurant, R.drawable.tabbar_restaurant, false, mOnTabListener);

        // handle coffeeshops
        new Tab(findViewById(R.id.tab_coffeeshops), TAB_COFFEESHOPS,
                R.drawable.tabbar_cafe, R.drawable.tabbar_cafe, false, mOnTabListener);

        // handle club
        new Tab(findViewById(R.id.tab_club), TAB_CLUB,
                R.drawable.tabbar_club, R.drawable.tabbar_club, false, mOnTabListener);

    }

    /**
     * A fragment already added is attached again; otherwise it replaces the content view. Either
     * way the step goes on the back stack, so Back or reselecting the tab pops it. commit throws
     * if called after the state has been saved.
     */
    public void switchToFragment(BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment.isAdded()) {
            ft.attach(fragment);
        } else {
            ft.replace(R.id.content, fragment);
        }
        ft.addToBackStack(null);
        setTabBarVisibility(false);
        ft.commit();
    }

    /**
     * mIsShowingTabs is kept in step with the bar and read by the back stack listener.
     */
    private void setTabBarVisibility(boolean visible) {
        if (visible) {
            mTabBar.setVisibility(View.VISIBLE);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mDrawerManager.setDrawerIndicatorEnabled(true);
            mIsShowingTabs = true;
        } else {
            mTabBar.setVisibility(View.GONE);
            mDrawerManager.setDrawerIndicatorEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mIsShowingTabs = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        // The drawer toggle gets the first chance at the item. Home then acts as Back, and on a
        // tab root any other item goes to the current tab fragment.
        if(!mDrawerManager.onOptionsItemSelected(item)) {
	        /* handle menu option for current displayed fragment */

            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (mCurrentFragment != null) {
                    bResult = mCurrentFragment.onOptionsItemSelected(item);
                } else {
                    // With no tab fragment yet, the item is reported as not handled.
                    bResult = false;
                }
            } else {
                bResult = super.onOptionsItemSelected(item);
            }

        }
        return bResult;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with the new configuration.
        mDrawerManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(mDrawerManager != null) {
            mDrawerManager.syncState();
        }
    }


    /**
     * Only a successful login replaces the stored user; failures leave the current state
     * unchanged.
     */
    private NetworkCallback mLoginCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            LoginResult result = (LoginResult) networkResult;
            if (result.isSuccessful()) {
                mAppStatus.setUser(result.getUser());
            }
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentFragment != null) {
            setTitle(mCurrentFragment.getTitle());
        }
        // Each resume with a network and a stored user logs in again with the saved username and
        // password hash; the result arrives in mLoginCallback.
        if (mAppStatus.hasNetwork() && mAppStatus.hasUser()) {
            NetworkManager.login(mAppStatus.getUser().getUsername(), mAppStatus.getPasswordHash(), mLoginCallback);
        }
    }

    public static interface LoginStatusChangedListener {
        public void onloginStatusChanged();
    }

    /**
     * Duplicates are kept, so a listener registered twice is notified twice; remove drops only the
     * first match.
     */
    public void registerLoginStatusChangedListener(LoginStatusChangedListener listener) {
        mLoginStatusChangedListeners.add(listener);
    }

    public void unregisterLoginStatusChangedListener(LoginStatusChangedListener listener) {
        mLoginStatusChangedListeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister from inside the callback: the for-each iterator
     * would then throw, and that happens outside the try.
     */
    public void notifyLoginStatusChanged() {
        // Each listener is called inside its own try, so an exception in one listener does not
        // stop the rest from being notified; it is logged.
        for (LoginStatusChangedListener listener: mLoginStatusChangedListeners) {
            try {
                listener.onloginStatusChanged();
            } catch (Exception e) {
                Log.e("MainActivity", "A login status listener failed.", e);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are handled; any other result is passed to super alone.
        switch (requestCode) {
            // Either request, when it returns RESULT_OK, notifies the login listeners.
            case REQUEST_SIGNUP:
                if (resultCode == RESULT_OK) {
                    notifyLoginStatusChanged();
                }
                break;
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    notifyLoginStatusChanged();
                }
                break;
        }
    }
}
