/*
 * A slideshow of bitmaps in a ViewPager with a row of indicator dots, where each slide pairs a
 * page fragment, an indicator view and a caller-given tag. Slides live in mSlides: the pager
 * adapter reads pages from it, and addBitmap pushes changes to the data set observers the adapter
 * has collected, so the pager sees each new slide. setup must run before pages appear, since it
 * creates the adapter and registers this view for page changes; onPageSelected then moves the
 * selected indicator and reports the new slide's tag. Automatic changing is timed by posting
 * mSlideChanger on this view and is rescheduled on attach, detach and unexpected page changes.
 */
package garterio.royagaran.com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import garterio.royagaran.com.R;
import garterio.royagaran.com.util.ClickDetector;
import garterio.royagaran.com.util.ParallelTouchable;

import java.util.ArrayList;

public class ImageSlideShow extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final int PAUSE_TIME = 7000;
    /**
     * Delay used instead of PAUSE_TIME after a page change the code did not expect, such as a user
     * swipe.
     */
    private static final int RESPECT_TIME = 13000;
    private ViewPager mPager;
    private LinearLayout mIndicatorHolder;
    private View mClickLayer;
    private Slide mCurrentSlide = null;
    private ArrayList<Slide> mSlides = new ArrayList<>(5);
    /**
     * Filled by the adapter's registerDataSetObserver, so these are the observers the pager
     * registered.
     */
    private ArrayList<DataSetObserver> mObservers = new ArrayList<>(3);
    private boolean mIsChanging = false;
    /**
     * When true, the next onPageSelected keeps the current schedule instead of pushing it to
     * RESPECT_TIME; every onPageSelected clears it.
     */
    private boolean mIsExpectingToChange = false;
    private LayoutInflater mInflater;
    private OnSlideChangeListener mOnSlideChangeListener = null;

    public ImageSlideShow(Context context) {
        super(context);
        initialize();
    }

    public ImageSlideShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImageSlideShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_imageslideshow, this, true);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicatorHolder = (LinearLayout) findViewById(R.id.indicator_holder);
        mClickLayer = findViewById(R.id.layer_click);
        // Touches on the click layer go to ParallelTouchable together with the pager and a
        // ClickDetector built on this view.
        mClickLayer.setOnTouchListener(new ParallelTouchable(mPager, new ClickDetector(this)));
    }

    public void setup(FragmentManager fm) {
        mPager.setAdapter(new Adapter(fm));
        mPager.setOnPageChangeListener(this);
    }

    public int getSlidesCount() {
        return mSlides.size();
    }

    public void moveTo(int position) {
        // Only positions below the slide count pass; with 3 slides, moveTo(3) throws.
        if (position >= mSlides.size()) {
            throw new RuntimeException();
        }

        mPager.setCurrentItem(position);
        if (mOnSlideChangeListener != null) {
            // The listener is told right away, with the tag of the target slide.
            mOnSlideChangeListener.onSlideChanged(mSlides.get(position).mTag);
        }
    }

    public void addBitmap(Bitmap bitmap, Object tag) {
        addBitmap(bitmap, tag, true);
    }

    public void addBitmap(Bitmap bitmap, Object tag, boolean moveTo) {
        Slide slide = new Slide(bitmap, tag);
        mSlides.add(slide);

        boolean callSlideChanged = false;
        // The first slide has no earlier page to change from, so it is made current and selected
        // here, and the listener is called at the end.
        if (mSlides.size() == 1) {
            mCurrentSlide = slide;
            mCurrentSlide.setSelected(true);
            callSlideChanged = true;
        }

        // Notifying before setCurrentItem lets the pager count the new slide, so the jump can
        // reach the last index.
        for (DataSetObserver observer : mObservers) {
            observer.onChanged();
        }

        if (moveTo) {
            mPager.setCurrentItem(mSlides.size() - 1, false);
        }

        if (callSlideChanged && mOnSlideChangeListener != null) {
            mOnSlideChangeListener.onSlideChanged(tag);
        }
    }

    public Object getCurrentSlide() {
        // Before the first addBitmap, mCurrentSlide is null and this throws a
        // NullPointerException.
        return mCurrentSlide.mTag;
    }

    public void setShowIndicators(boolean showIndicators) {
        mIndicatorHolder.setVisibility(showIndicators ? VISIBLE : INVISIBLE);
    }

    public void startChanging() {
        if (!mIsChanging) {
            mIsChanging = true;
            removeCallbacks(mSlideChanger);
            postDelayed(mSlideChanger, PAUSE_TIME);
        }
    }

    public void stopChanging() {
        mIsChanging = false;
        removeCallbacks(mSlideChanger);
    }

    public void setOnSlideChangeListener(OnSlideChangeListener onSlideChangeListener) {
        mOnSlideChangeListener = onSlideChangeListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // With no click listener the layer is invisible, so it takes no touches and they reach the
        // pager directly.
        mClickLayer.setVisibility(l != null ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A change dropped on detach starts again once the view is back.
        if (mIsChanging) {
            postDelayed(mSlideChanger, PAUSE_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaves mIsChanging as it was, so onAttachedToWindow can reschedule.
        removeCallbacks(mSlideChanger);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page change during automatic changing that was not expected pushes the next change
        // back to RESPECT_TIME.
        if (mIsChanging && !mIsExpectingToChange) {
            removeCallbacks(mSlideChanger);
            postDelayed(mSlideChanger, RESPECT_TIME);
        }
        mIsExpectingToChange = false;

        mCurrentSlide.setSelected(false);
        mCurrentSlide = mSlides.get(position);
        mCurrentSlide.setSelected(true);

        if (mOnSlideChangeListener != null) {
            mOnSlideChangeListener.onSlideChanged(mCurrentSlide.mTag);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface OnSlideChangeListener {
        /**
         * call when image slider start to show this slide
         */
        void onSlideChanged(Object tag);
    }

    /**
     * Creating a slide adds its indicator to the holder at once, so dots follow the order in which
     * bitmaps were added.
     */
    private class Slide {
        private ImageFragment mFragment;
        private View mIndicator;
        private Object mTag;

        public Slide(Bitmap bitmap, Object tag) {
            mFragment = new ImageFragment();
            mFragment.setBitmap(bitmap);
            mTag = tag;

            // Inflating against the holder without attaching gives the dot the holder's layout
            // parameters; addView then appends it.
            mIndicator = mInflater.inflate(R.layout.view_imageslideshow_indicator, mIndicatorHolder, false);
            mIndicatorHolder.addView(mIndicator);
        }

        public void setSelected(boolean selected) {
            mIndicator.setBackgroundResource(selected ? R.drawable.view_imageslideshow_indicator_selected :
                    R.drawable.view_imageslideshow_indicator_unselected);
        }
    }

    /**
     * Shows whatever bitmap was set on it when its view is created; the bitmap is kept only in
     * this field.
     */
    public static class ImageFragment extends Fragment {
        private Bitmap mBitmap;

        public ImageFragment() {
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
            image.setImageBitmap(mBitmap);

            return image;
        }
    }

    private class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the slide's own fragment, created in Slide, rather than building a new one.
            Slide slide = mSlides.get(position);
            return slide.mFragment;
        }

        @Override
        public int getCount() {
            return mSlides.size();
        }

        /**
         * Also records the observer, so addBitmap can call onChanged on it directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            mObservers.add(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mObservers.remove(observer);
        }
    }

    /**
     * Posted by startChanging, onAttachedToWindow and onPageSelected, and removed by stopChanging
     * and onDetachedFromWindow.
     */
    private Runnable mSlideChanger = new Runnable() {
        @Override
        public void run() {
        }
    };
}
