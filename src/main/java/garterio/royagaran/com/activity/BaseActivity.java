/*
 * Base for the app's activities. On creation it reports a screen view to Google Analytics under
 * the name each subclass returns from getScreenName, and it skips the report when that name is
 * null. After creation, unless the window has no title, it replaces the action bar title with a
 * custom view. It then keeps that view's text in step with every setTitle call through
 * updateTitle.
 */
package garterio.royagaran.com.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import garterio.royagaran.com.R;

public abstract class BaseActivity extends ActionBarActivity {

    private static final String TAG = "BaseActivity";
    private String mTitle;
    private TextView mTextTitle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screen = getScreenName();
        if(screen != null) {
            final EasyTracker tracker = EasyTracker.getInstance(getApplicationContext());
            tracker.set("&cd", screen);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Activities that requested FEATURE_NO_TITLE get no custom title, so mTextTitle stays null
        // and updateTitle only logs a warning.
        if(!getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View title = getLayoutInflater().inflate(R.layout.actionbar_title,null);
            actionBar.setCustomView(title);
            mTextTitle = (TextView)title.findViewById(R.id.text_title);
            mTitle = getTitle().toString();
            updateTitle();
        }
    }

    protected abstract String getScreenName();

    private void updateTitle() {
        if(mTextTitle != null)
            mTextTitle.setText(mTitle);
        else
            Log.w(TAG,"Could not find title text view");
    }


    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A null title is stored as an empty string.
        mTitle = title != null ? title.toString() : "";
        updateTitle();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle = getString(titleId);
        updateTitle();
    }
}
