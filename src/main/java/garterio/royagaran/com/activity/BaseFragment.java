/*
 * Base for the app's fragments. When started, it reports a screen view to Google Analytics under
 * getScreenName. It pushes its stored title to the host activity on resume and whenever it becomes
 * visible again. Subclasses call onLoadFinished to notify an optional listener.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public abstract class BaseFragment extends Fragment {

    private String mTitle;
    /**
     * Set in onAttach; onStart, onResume and onHiddenChanged use it, so they rely on the fragment
     * being attached.
     */
    private Activity mActivity;
    private OnLoadFinishedListener mOnLoadFinishedListener = null;

    @Override
    public void onStart() {
        super.onStart();
        String screen = getScreenName();
        if(screen != null) {
            final EasyTracker tracker =
                    EasyTracker.getInstance(mActivity.getApplicationContext());
            tracker.set("&cd", screen);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    protected void setTitle(String title) {
        mTitle = title;
    }

    protected abstract String getScreenName();

    protected void setTitle(int titleRes) {
        setTitle(getString(titleRes));
    }

    public String getTitle() {
        return mTitle;
    }

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        mOnLoadFinishedListener = listener;
    }

    protected void onLoadFinished() {
        if(mOnLoadFinishedListener != null)
            mOnLoadFinishedListener.onLoadFinished();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTitle is null until a subclass calls setTitle; BaseActivity.setTitle stores a null
        // title as an empty string.
        mActivity.setTitle(mTitle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            mActivity.setTitle(mTitle);
        }
    }

    public interface OnLoadFinishedListener {
        public void onLoadFinished();
    }
}
