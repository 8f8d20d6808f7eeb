/*
 * Runs MainActivity's navigation drawer. As an ActionBarDrawerToggle it ties the action bar home
 * button to the drawer layout, and as a click and login-status listener it drives the drawer's
 * account and menu entries. The constructor finds the drawer views, wires them to this object and
 * fills the account section once. Login-status callbacks later refresh that section through
 * updateUserSection. onClick dispatches each click by view id and then closes the drawer, while
 * stop detaches the manager and locks the drawer shut.
 */
package garterio.royagaran.com.activity;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.user.User;

public class DrawerManager extends ActionBarDrawerToggle implements View.OnClickListener,MainActivity.LoginStatusChangedListener {
    private static final String TAG = "DrawerManager";
    private MainActivity mActivity;
    private CharSequence mTitle;
    private ActionBar mActionBar;
    private DrawerLayout mDrawerLayout;
    private View mContent;
    private View mDrawer;

    private View mSignupContainer;
    private View mLoggedinContainer;
    private View mLoginButton;
    private View mSignupButton;
    private View mLogoutButton;

    private TextView mNameText;
    private TextView mEmailText;

    private View mBoardButton;
    private View mAddRestaurantButton;
    private View mAboutGarterioButton;
    private View mAboutAppButton;

    public DrawerManager(MainActivity activity){
        // The super call must come first and cannot store its argument, so the drawer layout is
        // looked up here for the toggle and again below into a field.
        super(activity,(DrawerLayout) activity.findViewById(R.id.drawer_container),R.drawable.app_theme_ic_navigation_drawer,R.string.open_drawer,R.string.close_drawer);

        mActivity = activity;
        // Makes this manager one of the activity's login-status listeners, so onloginStatusChanged
        // can refresh the account section.
        mActivity.registerLoginStatusChangedListener(this);
        mActionBar = activity.getSupportActionBar();
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_container);
        mContent = activity.findViewById(R.id.content);
        mDrawer = activity.findViewById(R.id.drawer);
        // The toggle gets open, close and slide events only while it is the layout's drawer
        // listener; stop clears this again.
        mDrawerLayout.setDrawerListener(this);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        mSignupContainer = activity.findViewById(R.id.drawer_signedout_pack);
        mLoggedinContainer = activity.findViewById(R.id.drawer_loggedin_pack);

        mLoginButton = activity.findViewById(R.id.btn_login);
        mSignupButton = activity.findViewById(R.id.btn_signup);
        mLogoutButton = activity.findViewById(R.id.btn_logout);

        mNameText = (TextView) activity.findViewById(R.id.text_name);
        mEmailText = (TextView) activity.findViewById(R.id.text_email);

        mBoardButton = activity.findViewById(R.id.btn_fidiboard);
        mAddRestaurantButton = activity.findViewById(R.id.btn_add_restaurant);
        mAboutGarterioButton = activity.findViewById(R.id.btn_about_garterio);
        mAboutAppButton = activity.findViewById(R.id.btn_about_app);

        mLoggedinContainer.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mSignupButton.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        mBoardButton.setOnClickListener(this);
        mAddRestaurantButton.setOnClickListener(this);
        mAboutGarterioButton.setOnClickListener(this);
        mAboutAppButton.setOnClickListener(this);

        // Fills the account section for the current user before any login-status change arrives.
        updateUserSection();
    }

    /**
     * Without the listener the toggle stops tracking the drawer, and the lock keeps the start-edge
     * drawer closed against swipes as well.
     */
    public void stop(){
        mDrawerLayout.setDrawerListener(null);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Rebuilds the action bar menu so it can follow the drawer state; the close handler does
        // the same.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onloginStatusChanged() {
        updateUserSection();
    }

    /**
     * Reads the user from the AppStatus singleton on each call, so the section matches the stored
     * login; a null user means logged out.
     */
    public void updateUserSection() {
        AppStatus appStatus = AppStatus.getIntance(mActivity);
        User user = appStatus.getUser();

        if (user != null) {
            Log.i(TAG, "User is logged in");
            // INVISIBLE keeps the hidden pack's layout space. Name and email are written only when
            // a user exists, so after logout the old text stays in the hidden pack.
            mSignupContainer.setVisibility(View.INVISIBLE);
            mLoggedinContainer.setVisibility(View.VISIBLE);
            mNameText.setText(user.getName());
            mEmailText.setText(user.getEmail());
        } else {
            Log.i(TAG, "User is not logged in");
            mSignupContainer.setVisibility(View.VISIBLE);
            mLoggedinContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                mActivity.startActivityForResult(LoginActivity.getIntent(mActivity),
                        MainActivity.REQUEST_LOGIN);
                break;
            case R.id.btn_signup:
                mActivity.startActivityForResult(SignupActivity.getIntent(mActivity),
                        MainActivity.REQUEST_SIGNUP);
                break;
            // Clears the stored user, then tells the activity; this manager is one of its
            // registered login-status listeners.
            case R.id.btn_logout:
                AppStatus appStatus = AppStatus.getIntance(mActivity);
                appStatus.logout();
                mActivity.notifyLoginStatusChanged();
                break;
            case R.id.btn_fidiboard:
                // The board needs a logged-in user; otherwise only a short toast appears.
                if (AppStatus.getIntance(mActivity).getUser() != null) {
                    FidiBoardFragment fragment = new FidiBoardFragment();
                    mActivity.switchToFragment(fragment);
                } else {
                    Toast.makeText(mActivity, R.string.drawer_error_fidiboard, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.btn_about_garterio:
                mActivity.startActivity(AboutGarterioActivity.getIntent(mActivity));
                break;
            case R.id.btn_about_app:
                mActivity.startActivity(AboutAppActivity.getIntent(mActivity));
                break;
        }
        // Runs after every case, so each click also hides the drawer.
        mDrawerLayout.closeDrawer(mDrawer);
    }
}
