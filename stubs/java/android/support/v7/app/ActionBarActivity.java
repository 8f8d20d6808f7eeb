/*
 * Stand-in for ActionBarActivity of the Android appcompat-v7 support library, which no registry
 * here serves. Written from the app's calls only: the action bar is the framework one.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    /**
     * Null when the window has no action bar.
     */
    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null) {
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                mSupportActionBar = new ActionBar(actionBar, this);
            }
        }
        return mSupportActionBar;
    }
}
