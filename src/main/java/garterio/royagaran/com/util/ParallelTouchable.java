package garterio.royagaran.com.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a layer lying over a view: every event goes to that view, so it still
 * scrolls, and to the click detector.
 */
public class ParallelTouchable implements View.OnTouchListener {
    private View mView;
    private ClickDetector mClickDetector;

    public ParallelTouchable(View view, ClickDetector clickDetector) {
        mView = view;
        mClickDetector = clickDetector;
    }

    /**
     * Always consumes the event, since a layer that refuses ACTION_DOWN gets nothing more of the
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The covered view sees each event first, so it keeps scrolling. Its return value is
        // ignored.
        mView.onTouchEvent(event);
        // The detector clicks the view it was built with, whatever v is.
        mClickDetector.onTouch(v, event);
        return true;
    }
}
