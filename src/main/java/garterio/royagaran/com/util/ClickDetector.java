package garterio.royagaran.com.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a tap in the touches it receives into a click on the given view; a gesture that moves
 * further than the touch slop is not a tap.
 */
public class ClickDetector implements View.OnTouchListener {
    private View mView;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set on ACTION_DOWN. Cleared when the finger leaves the slop, on cancel, or once the click is
     * sent.
     */
    private boolean mIsTap = false;

    public ClickDetector(View view) {
        mView = view;
        // The slop is in pixels, already scaled for this display's density.
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * The click goes through performClick when the finger lifts, so the listener set on the view
     * at that time is the one called.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mIsTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOutOfSlop(event)) {
                    mIsTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The up position is checked as well, since the finger can pass the slop without a
                // move event in between.
                if (mIsTap && !isOutOfSlop(event)) {
                    mIsTap = false;
                    mView.performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsTap = false;
                break;
        }
        // Always consumes the event. This keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }

    private boolean isOutOfSlop(MotionEvent event) {
        // Each axis is checked on its own: with a slop of 8, moving 8 px sideways is still a tap,
        // but 9 px is not.
        return Math.abs(event.getX() - mDownX) > mTouchSlop
                || Math.abs(event.getY() - mDownY) > mTouchSlop;
    }
}
