/*
 * Inflates one place row and fills its title, rating, tags, price, distance, badges and thumbnail
 * from a Place, so the same view can be reused by calling load again with another place. The
 * constructor looks up and caches the child views once, and load then only sets their content and
 * visibility. mPlace records the place currently shown; the thumbnail arrives later through a
 * ThumbnailCallback that compares its own place with mPlace and drops the bitmap if the row has
 * moved on.
 */
package garterio.royagaran.com.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.PlaceListFragment;
import garterio.royagaran.com.data.restaurant.Restaurant;
import garterio.royagaran.com.util.ImageLoader;
import garterio.royagaran.com.view.RatingBar;

public class PlaceItem {
    private Context mContext;
    private View mRoot;
    private TextView mTitle;
    private RatingBar mRatingBar;
    private TextView mTags;
    private TextView mPriceType;
    private TextView mDistance;
    private View mClubMember;
    private View mFeatured;
    private ImageView mImage;
    private TextView mFeaturedText;

    private PlaceListFragment.PlaceLoader mPlaceLoader = null;
    private Place mPlace = null;

    public PlaceListFragment.PlaceLoader getPlaceLoader() {
        return mPlaceLoader;
    }

    public void setPlaceLoader(PlaceListFragment.PlaceLoader placeLoader) {
        mPlaceLoader = placeLoader;
    }

    /**
     * Child lookups happen once here, so load can run many times on the same row without searching
     * the view tree again.
     */
    public PlaceItem(LayoutInflater inflater, ViewGroup rootView, Context context, boolean viewForPopular) {
        mContext = context;
        mRoot = inflater.inflate(R.layout.item_place, rootView, false);
        mTitle = (TextView) mRoot.findViewById(R.id.text_title);
        mRatingBar = (RatingBar) mRoot.findViewById(R.id.ratingbar);
        mTags = (TextView) mRoot.findViewById(R.id.text_tags);
        mPriceType = (TextView) mRoot.findViewById(R.id.text_price_type);
        mDistance = (TextView) mRoot.findViewById(R.id.text_distance);
        mClubMember = mRoot.findViewById(R.id.image_clubmember);
        mFeatured = mRoot.findViewById(R.id.image_featured);
        mImage = (ImageView) mRoot.findViewById(R.id.image);
        mFeaturedText = (TextView) mRoot.findViewById(R.id.text_featured);

        mRatingBar.setEnabled(false);

        // In list mode the inflated view's layout params are cast to AbsListView.LayoutParams, so
        // rootView must be an AbsListView; inflating with attachToRoot false still takes its
        // params from rootView.
        if (!viewForPopular) {
            // This is for list views
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mRoot.getLayoutParams();
            // Full list width, height following content.
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
            mRoot.setLayoutParams(lp);

            // List rows let tags wrap over several lines; the popular layout keeps the XML
            // setting.
            mTags.setSingleLine(false);
        }
    }

    /**
     * A null place resets every field to a blank placeholder state, so a reused row shows nothing
     * of its previous place. The returned view is always the same mRoot.
     */
    public View load(Place place) {
        mPlace = place;
        if (place == null) {
            mTitle.setText(" ");
            mRatingBar.setRate(0);
            mTags.setText(" ");
            mPriceType.setText("");
            mDistance.setVisibility(View.GONE);
            mClubMember.setVisibility(View.GONE);
            mFeatured.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the featured text's space in the layout.
            mFeaturedText.setVisibility(View.INVISIBLE);
            mImage.setImageResource(R.drawable.rescafe_placeholder);
            return mRoot;
        }

        mTitle.setText(place.getName());
        mRatingBar.setRate((float)place.getRate());
        mTags.setText(place.getTags());
        Resources res = mContext.getResources();
        if (place.getPriceType() != null) {
            mPriceType.setText(String.format(res.getString(R.string.item_place_price), place.getPriceType().getTitle()));
        } else {
            mPriceType.setText("");
        }

        float dist = place.getDistance();
        // A negative distance means none is known and hides the label; for 1234, 1234/100 = 12.34
        // rounds to 12, then 12/10 = 1.2.
        if (dist >= 0f) {
            dist = Math.round(dist / 100f) / 10f;     // Round to one decimal place in km's
            mDistance.setText(String.format(res.getString(R.string.item_place_distance), dist));
            mDistance.setVisibility(View.VISIBLE);
        } else {
            mDistance.setVisibility(View.GONE);
        }
        mClubMember.setVisibility(place.isGarterioClubMember() ? View.VISIBLE : View.GONE);
        if (place.isFeaturedOnMobileNearMe()) {
            mFeatured.setVisibility(View.VISIBLE);
            // Featured text is shown only for restaurants; other featured places get the badge
            // with the text slot kept empty but still taking space.
            if (place.getPlaceType() == Place.PLACE_RESTAURANT) {
                mFeaturedText.setVisibility(View.VISIBLE);
                // The cast relies on PLACE_RESTAURANT places always being Restaurant instances.
                mFeaturedText.setText(((Restaurant)place).getFeaturedText());
            } else {
                mFeaturedText.setVisibility(View.INVISIBLE);
            }
        } else {
            mFeatured.setVisibility(View.GONE);
            mFeaturedText.setVisibility(View.INVISIBLE);
        }

        // The placeholder is set before the fetch so a reused row does not keep the previous
        // place's image while the new one loads.
        mImage.setImageResource(R.drawable.rescafe_placeholder);
        place.getThumbnail(mContext, new ThumbnailCallback(mPlace));

        return mRoot;
    }

    /**
     * Delegates straight to load, where the thumbnail is already fetched through a callback.
     */
    public View loadAsync(Place place) {
        return load(place);
    }

    /**
     * Captures the place at request time so a late bitmap can be matched against whatever the row
     * shows when it arrives.
     */
    private class ThumbnailCallback implements ImageLoader.BitmapCallback {
        private Place mPlace;

        public ThumbnailCallback(Place place) {
            mPlace = place;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // Ignore the bitmap if the item has been reused for another place
            if (mPlace == PlaceItem.this.mPlace) {
                mImage.setImageBitmap(bitmap);
            }
        }
    }
}
