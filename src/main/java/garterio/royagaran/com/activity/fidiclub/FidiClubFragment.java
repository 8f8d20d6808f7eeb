/*
 * Drives the club screen, which shows an intro pager, a logged-out panel or a logged-in panel.
 * onCreate derives mState from the stored user and from whether the intro was seen, and
 * onCreateView then fills the three views through Intro, LoggedOut and LoggedIn. Login changes
 * reported by MainActivity and completion of the intro re-run updateState, and the title and
 * options menu follow mState. The fragment registers with MainActivity for login changes in
 * onCreate and unregisters in onDestroy.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.BaseFragment;
import garterio.royagaran.com.activity.LoginActivity;
import garterio.royagaran.com.activity.MainActivity;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.fidiclub.Offer;
import garterio.royagaran.com.fidiclub.Provider;
import garterio.royagaran.com.user.User;

public class FidiClubFragment extends BaseFragment implements Intro.OnIntroCompletedListener, View.OnClickListener, LoggedIn.ProviderOfferCallback,
                                                                MainActivity.LoginStatusChangedListener {

    private static final int STATE_INTRO = 0;
    private static final int STATE_LOGGED_OUT = 1;
    private static final int STATE_LOGGED_IN = 2;

    private ViewGroup mRoot;

    private View mIntroView;
    private View mLoggedOutView;
    private View mLoggedInView;
    private AppStatus mAppStatus;

    private User mUser = null;

    /**
     * -1 means not yet computed; updateTitle and onCreateOptionsMenu match no case for it.
     */
    private int mState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MainActivity activity = (MainActivity) getActivity();
        activity.registerLoginStatusChangedListener(this);
        mAppStatus = AppStatus.getIntance(activity);
        // The state is computed here, before onCreateView, because updateContent reads mState
        // while the views are built.
        if (mAppStatus.hasUser()) {
            mUser = mAppStatus.getUser();
        }
        updateState();
    }

    @Override
    public void onDestroy() {
        // Registered in onCreate; a fragment that is gone takes no more login changes.
        ((MainActivity) getActivity()).unregisterLoginStatusChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Re-reads the user from AppStatus on every change, whether login or logout, then rebuilds the
     * state, the title and the panels.
     */
    @Override
    public void onloginStatusChanged() {
        if (mAppStatus.hasUser()) {
            mUser = mAppStatus.getUser();
        } else {
            mUser = null;
        }
        updateState();
        updateContent();
    }

    private void updateTitle() {
        switch (mState) {
            case STATE_INTRO:
            case STATE_LOGGED_OUT:
                setTitle(R.string.fidiclub_title);
                break;
            case STATE_LOGGED_IN:
                // Reads the name from AppStatus rather than from mUser; this state is only set
                // when updateState found a club member.
                setTitle(mAppStatus.getUser().getName());
                break;
        }
    }

    private void updateState() {
        // The intro check runs last so it overrides the login result: a club member who has not
        // seen the intro still gets STATE_INTRO.
        if (mUser != null && mUser.isClubMember()) {
            mState = STATE_LOGGED_IN;
        } else {
            mState = STATE_LOGGED_OUT;
        }
        if (!mAppStatus.isFidiclubIntroShown()) {
            mState = STATE_INTRO;
        }
        updateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_fidiclub, container, false);
        mIntroView = mRoot.findViewById(R.id.fidiclub_intro);
        mLoggedOutView = mRoot.findViewById(R.id.fidiclub_loggedout);
        mLoggedInView = mRoot.findViewById(R.id.fidiclub_loggedin);
        updateContent();
        return mRoot;
    }

    /**
     * The intro view is only loaded or hidden here; the panel pair is chosen from mUser alone, so
     * in STATE_INTRO one of the two panels is also made visible.
     */
    private void updateContent() {
        if (mState == STATE_INTRO) {
            Intro.load(mIntroView, getFragmentManager(), this);
        } else {
            mIntroView.setVisibility(View.GONE);
        }
        if (mUser != null && mUser.isClubMember()) {
            mLoggedOutView.setVisibility(View.GONE);
            mLoggedInView.setVisibility(View.VISIBLE);
            LoggedIn.load(mLoggedInView, mUser, getActivity(), this, this);
        } else {
            mLoggedOutView.setVisibility(View.VISIBLE);
            mLoggedInView.setVisibility(View.GONE);
            // mUser != null tells the logged-out panel that someone is signed in but is not a club
            // member.
            LoggedOut.load(mLoggedOutView, mUser != null, getActivity(), this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so a change of state drops the old items; in STATE_INTRO no case matches
        // and the menu stays empty.
        menu.clear();
        switch (mState) {
            case STATE_LOGGED_OUT:
                LoggedOut.loadMenu(menu, inflater);
                break;
            case STATE_LOGGED_IN:
                LoggedIn.loadMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_intro:
                 // Replays the intro without clearing the seen flag; finishing it again calls
                 // onIntroCompleted, which recomputes the state and restores the menu.
                 mIntroView.setVisibility(View.VISIBLE);
                Intro.load(mIntroView, getFragmentManager(), this);
                mState = STATE_INTRO;
                invalidateOptionsMenu();
                break;
            case R.id.menu_transactions: {
                Intent i = TransactionsActivity.getIntent(getActivity());
                startActivity(i);
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onIntroCompleted() {
        // The flag is set before updateState, otherwise updateState would return to STATE_INTRO.
        mAppStatus.setFidiclubIntroShown();
        mIntroView.setVisibility(View.GONE);
        updateState();
        invalidateOptionsMenu();
    }

    private void invalidateOptionsMenu() {
        // getActivity is null while the fragment is detached, so the call is skipped then.
        Activity a = getActivity();
        if (a != null)
            a.invalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                // With a user present the button opens a web page in an external viewer; without
                // one it opens LoginActivity. Both use request code 0.
                if (mUser != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://club.example/"));
                    try {
                        startActivityForResult(i, 0);
                    } catch (Exception e) {
                        // no activity can open the link; ignore
                    }
                } else {
                    Intent i = LoginActivity.getIntent(getActivity());
                    startActivityForResult(i, 0);
                }
                break;
            case R.id.button_leaderboard: {
                Intent i = LeaderboardActivity.getIntent(getActivity());
                startActivity(i);
                break;
            }
            case R.id.button_providers_list: {
                Intent i = ProvidersActivity.getIntent(getActivity());
                startActivity(i);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request or result code, is passed on to MainActivity's
        // notifyLoginStatusChanged, so a return from either screen started by the login button
        // leads to a login-status notification.
        super.onActivityResult(requestCode, resultCode, data);
        ((MainActivity) getActivity()).notifyLoginStatusChanged();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.fidiclub_title);
    }

    @Override
    public void onProviderClicked(Provider provider) {
        Intent i = ProviderActivity.getIntent(getActivity(), provider);
        startActivity(i);
    }

    @Override
    public void onOfferClicked(Offer offer) {
        Intent i = OfferActivity.getIntent(getActivity(), offer);
        startActivity(i);
    }
}
