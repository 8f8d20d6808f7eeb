/*
 * Builds the club intro as a four-page ViewPager: three content pages with a title, picture, text
 * and progress dots, then a plain coloured page. While the user drags from the third page to the
 * fourth, IntroObserver fades the coloured page's background, and once the pager comes to rest on
 * the fourth page it reports completion to the listener. The adapter caches the content pages and
 * shares one FadingFragment with the observer, so both act on the same instance.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;

public class Intro {

    public static interface OnIntroCompletedListener {
        void onIntroCompleted();
    }

    public static void load(View root, FragmentManager fragmentManager, OnIntroCompletedListener onIntroCompletedListener) {
        ViewPager viewPager = (ViewPager) root;
        // A fading page kept from an earlier load is shown again in place of a new one, so the
        // observer must fade that one; the pager adapter tags its pages by pager id and position.
        FadingFragment fadingFragment = (FadingFragment) fragmentManager.findFragmentByTag("android:switcher:" + root.getId() + ":3");
        if (fadingFragment == null) {
            fadingFragment = new FadingFragment();
        }
        // The same fadingFragment goes to the adapter and to the observer; with different
        // instances the fade would change a page that is not on screen.
        IntroAdapter adapter = new IntroAdapter(fragmentManager, fadingFragment);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new IntroObserver(viewPager, fadingFragment, onIntroCompletedListener));
        // Keeps up to two pages on each side alive, so while the third page is shown the fourth
        // page's view already exists and setOpacity has a view to colour.
        viewPager.setOffscreenPageLimit(2);
    }

    private static class IntroAdapter extends FragmentPagerAdapter {

        /**
         * Only positions 0 to 2 are cached here; position 3 is the shared fading page.
         */
        private PageFragment[] mFragments = new PageFragment[3];
        private FadingFragment mFadingFragment;

        public IntroAdapter(FragmentManager fm, FadingFragment fadingFrament) {
            super(fm);
            mFadingFragment = fadingFrament;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when it has no fragment with that
            // position's tag; the cache also makes repeated calls return the same instance.
            if (position == 3) {
                return mFadingFragment;
            }
            Fragment page = mFragments[position];
            if (page == null) {
                PageFragment fragment = new PageFragment();
                switch (position) {
                    case 0:
                        fragment.setContent(position, R.string.fidiclub_intro_one_title, R.drawable.fidiclubintro_1, R.string.fidiclub_intro_one_text);
                        break;
                    case 1:
                        fragment.setContent(position, R.string.fidiclub_intro_two_title, R.drawable.fidiclubintro_2, R.string.fidiclub_intro_two_text);
                        break;
                    case 2:
                        fragment.setContent(position, R.string.fidiclub_intro_three_title, R.drawable.fidiclubintro_3, R.string.fidiclub_intro_three_text);
                        break;
                }
                mFragments[position] = fragment;
                page = fragment;
            }
            return page;
        }
    }

    private static class IntroObserver implements ViewPager.OnPageChangeListener {

        private ViewPager mPager;
        private FadingFragment mFadingFragment;
        private OnIntroCompletedListener mListener;

        public IntroObserver(ViewPager viewPager, FadingFragment fadingFragment, OnIntroCompletedListener onIntroCompletedListener) {
            mPager = viewPager;
            mFadingFragment = fadingFragment;
            mListener = onIntroCompletedListener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 2) {
                mFadingFragment.setOpacity(1 - positionOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Completion fires only when the pager is idle on the fourth page, not mid-drag, and
            // fires again each time the pager settles there.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (mPager.getCurrentItem() == 3) {
                    if (mListener != null)
                        mListener.onIntroCompleted();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    public static class FadingFragment extends Fragment {

        private View mView = null;
        private int mRed;
        private int mGreen;
        private int mBlue;

        /**
         * Does nothing until onCreateView has set mView. Opacity below 0.25 gives full
         * transparency and above 0.75 full colour, so the ends come out exact even if the last
         * scroll offset falls short of 0 or 1; in between, alpha ramps linearly, so 0.5 gives f
         * 0.5 and alpha 127.
         */
        public void setOpacity(float opacity) {
            if (mView != null) {
                float f;
                if (opacity < 0.25f)
                    f = 0.0f;
                else if (opacity > 0.75f)
                    f = 1.0f;
                else
                    f = (opacity - 0.25f) * 2.0f;
                mView.setBackgroundColor(Color.argb((int)Math.floor(255 * f), mRed, mGreen, mBlue));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.view_fading, container, false);
            // Only the red, green and blue parts are kept; alpha always comes from setOpacity.
            int color = getResources().getColor(R.color.fidiclub_intro_background);
            setColor(color);
            return mView;
        }

        private void setColor(int color) {
            mRed = Color.red(color);
            mGreen = Color.green(color);
            mBlue = Color.blue(color);
        }
    }

    public static class PageFragment extends Fragment {

        private static final String ARG_POSITION = "position";
        private static final String ARG_TITLE = "title";
        private static final String ARG_IMAGE = "image";
        private static final String ARG_TEXT = "text";

        private int mPosition;
        private int mTitle;
        private int mImage;
        private int mText;

        /**
         * Stores the values as fragment arguments so a page that the system recreates gets them
         * back in onCreate; it must be called before the fragment is added, and getItem calls it
         * right after construction.
         */
        public void setContent(int position, int title, int image, int text) {
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            args.putInt(ARG_TITLE, title);
            args.putInt(ARG_IMAGE, image);
            args.putInt(ARG_TEXT, text);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            mPosition = args.getInt(ARG_POSITION);
            mTitle = args.getInt(ARG_TITLE);
            mImage = args.getInt(ARG_IMAGE);
            mText = args.getInt(ARG_TEXT);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_fidiclub_intro_page, container, false);
            TextView title = (TextView) view.findViewById(R.id.text_title);
            title.setText(mTitle);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageResource(mImage);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(mText);
            View indicatorOne = view.findViewById(R.id.view_indicator_one);
            View indicatorTwo = view.findViewById(R.id.view_indicator_two);
            View indicatorThree = view.findViewById(R.id.view_indicator_three);
            indicatorOne.setBackgroundResource(R.drawable.view_imageslideshow_indicator_selected);
            indicatorTwo.setBackgroundResource(R.drawable.view_imageslideshow_indicator_unselected);
            indicatorThree.setBackgroundResource(R.drawable.view_imageslideshow_indicator_unselected);
            // The dots fill cumulatively: position 0 lights the first dot, 1 the first two and 2
            // all three.
            if (mPosition >= 1) {
                indicatorTwo.setBackgroundResource(R.drawable.view_imageslideshow_indicator_selected);
                if (mPosition >= 2) {
                    indicatorThree.setBackgroundResource(R.drawable.view_imageslideshow_indicator_selected);
                }
            }
            return view;
        }
    }
}
