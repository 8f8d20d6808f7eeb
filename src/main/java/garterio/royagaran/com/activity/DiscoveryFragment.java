/*
 * Builds a discovery screen: a cover slideshow of featured places and ads, horizontal rows of
 * popular, recent and nearest places, and one banner ad. onCreate seeds a starting location from
 * the last GPS and network fixes and the location saved by earlier loads. onViewCreated starts the
 * background loads, pushes that location through onLocationChanged, and requests the ad. Location
 * updates are registered in onResume and removed in onPause, and mSomeLocationIsShown links these
 * steps so the nearest row is reloaded after each resume. Taps on cards, slides and the ad open a
 * detail fragment or an external link.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.FeaturedData;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.PopularRestaurantData;
import garterio.royagaran.com.data.restaurant.RecentRestaurants;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.network.AdResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.util.ImageLoader;
import garterio.royagaran.com.view.ImageSlideShow;

import java.util.List;
import java.util.Random;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener,LocationListener,ImageSlideShow.OnSlideChangeListener{

    private static final String TAG = "DiscoveryFragment";
    /**
     * Request code for the FilterActivity launched from the search menu item; onActivityResult
     * only acts on results carrying this code.
     */
    private static final int REQUEST_FILTER = 100;
    private ScrollView mRoot;
    private ImageSlideShow mCoverSlideshow;
    private TextView mCoverAddressText;
    private TextView mCoverTagsText;
    private TextView mCoverTitleText;
    private HorizontalScrollView mListFavoritesScroll;
    private HorizontalScrollView mListClosestsScroll;
    private LinearLayout mListFavorites;
    private LinearLayout mListClosests;
    /**
     * Best fix known so far, chosen through getBestLocation. It may stay null when no provider and
     * no saved location has a fix. It is read by the nearest-place task and by the around-me menu
     * item.
     */
    private Location mCurrentLocation;
    private LocationManager mLocationManager;
    /**
     * Set once a nearest-place load has started for a non-null location. onPause clears it, so
     * onLocationChanged reloads the nearest row after a resume even when the best location object
     * is unchanged.
     */
    private boolean mSomeLocationIsShown=false;
    private TextView mNoLocation;
    private HorizontalScrollView mListRecentsScroll;
    private LinearLayout mListRecents;
    private ImageView mImageAd;
    private View mRecentsTitle;
    private View mRecentsTopDivider;
    private View mRecentsBottomDivider;
    /**
     * Stays null until the ad request succeeds, so taps on the ad image do nothing before then.
     */
    private AdResult mAdResult;
    private View mAdTitle;
    private View mAdDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (ScrollView) inflater.inflate(R.layout.fragment_discovery,container,false);
        mCoverSlideshow = (ImageSlideShow)mRoot.findViewById(R.id.slideshow);
        mCoverAddressText = (TextView) mRoot.findViewById(R.id.text_cover_address);
        mCoverTagsText = (TextView) mRoot.findViewById(R.id.text_cover_tags);
        mCoverTitleText = (TextView) mRoot.findViewById(R.id.text_cover_title);
        mListFavoritesScroll = (HorizontalScrollView) mRoot.findViewById(R.id.list_favorites);
        mListClosestsScroll = (HorizontalScrollView) mRoot.findViewById(R.id.list_closests);
        mListFavorites = (LinearLayout) mRoot.findViewById(R.id.list_favorites_holder);
        mListClosests = (LinearLayout) mRoot.findViewById(R.id.list_closests_holder);
        mNoLocation = (TextView) mRoot.findViewById(R.id.text_no_location);
        mRecentsTitle = mRoot.findViewById(R.id.text_recents_title);
        mRecentsTopDivider = mRoot.findViewById(R.id.divider_recents_top);
        mListRecentsScroll = (HorizontalScrollView) mRoot.findViewById(R.id.list_recents);
        mListRecents = (LinearLayout) mRoot.findViewById(R.id.list_recents_holder);
        mRecentsBottomDivider = mRoot.findViewById(R.id.divider_recents_bottom);
        // The recents section starts hidden and is shown only if recentTask finds entries.
        // Likewise, the three ad views start hidden and are shown only once the ad bitmap arrives.
        setRecentsVisibility(View.GONE);
        mImageAd = (ImageView) mRoot.findViewById(R.id.image_ad);
        mAdTitle = mRoot.findViewById(R.id.text_ad_title);
        mAdDivider = mRoot.findViewById(R.id.divider_ad_top);

        mCoverSlideshow.setup(getChildFragmentManager());
        mCoverSlideshow.startChanging();
        mCoverSlideshow.setShowIndicators(true);
        // This fragment gets slide changes, which refresh the cover texts, and slideshow taps,
        // which onClick routes by the type of the current slide.
        mCoverSlideshow.setOnSlideChangeListener(this);
        mCoverSlideshow.setOnClickListener(this);
        mImageAd.setVisibility(View.GONE);
        mAdTitle.setVisibility(View.GONE);
        mAdDivider.setVisibility(View.GONE);
        mImageAd.setOnClickListener(this);

        return mRoot;
    }

    /**
     * Toggles the title, both dividers and the scroll row together, so a divider or title never
     * shows without its list.
     */
    private void setRecentsVisibility(int visibility) {
        mRecentsTitle.setVisibility(visibility);
        mRecentsTopDivider.setVisibility(visibility);
        mListRecentsScroll.setVisibility(visibility);
        mRecentsBottomDivider.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        setHasOptionsMenu(true);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Keeps the better of the GPS and network last-known fixes, then compares it with the
        // location saved by an earlier nearest-place load. The result is null only if all three
        // are null. For example, a GPS fix at t=0 ms and a network fix at t=90000 ms give the
        // network fix, because it is newer by a minute or more.
        mCurrentLocation = getBestLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER),
                mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        mCurrentLocation = getBestLocation(mCurrentLocation, AppStatus.getIntance(getActivity()).getLastLocation());
    }

    @Override
    public void onSlideChanged(Object item) {
        // Slides are added in coverTask with either a Place or a FeaturedAd as their item, so any
        // non-Place item is treated as an ad. A null or blank address such as "   " hides the
        // address line with INVISIBLE, which keeps its layout space.
        if(Place.class.isInstance(item)) {
            Place place = (Place) item;
            String address = place.getAddress();
            if(address!=null && address.trim().length()>0){
                mCoverAddressText.setVisibility(View.VISIBLE);
                mCoverAddressText.setText(address);
            }else{
                mCoverAddressText.setVisibility(View.INVISIBLE);
            }
            mCoverTagsText.setText(place.getTags());
            mCoverTitleText.setText(place.getName());
        }else{
            FeaturedData.FeaturedAd ad = (FeaturedData.FeaturedAd) item;

            mCoverAddressText.setVisibility(View.INVISIBLE);
            mCoverTitleText.setText(ad.getName());
            mCoverTagsText.setText(ad.getDescription());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both providers report to onLocationChanged, with a minimum of 500 ms and 1 m between
        // updates. onLocationChanged uses getBestLocation to decide whether a fix replaces the
        // current one.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,500,1,this);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,500,1,this);

    }
    @Override
    public void onPause() {
        super.onPause();
        // Stopping updates here pairs with the requests in onResume. Clearing the flag means the
        // next fix reloads the nearest row.
        mLocationManager.removeUpdates(this);
        mSomeLocationIsShown=false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only on first creation. After a 100 ms delay, so layout has run, the page
        // scrolls to the top. HorizontalScrollView clamps the huge x value to the row's end, so
        // the closests row scrolls fully right.
        if(savedInstanceState==null) {
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRoot.scrollTo(0, 0);
                    mListClosestsScroll.scrollTo(Integer.MAX_VALUE / 2, 0);
                }
            }, 100);
        }

        // Loads popular places off the main thread, then builds the cards in onPostExecute on the
        // UI thread. Each card is inserted at index 0, so the row order is reversed: [A, B, C]
        // shows C, B, A from left to right. Scrolling to the right end therefore shows the first
        // item.
        AsyncTask<Void,Void,List<Place>> favoriteTask = new AsyncTask<Void,Void,List<Place>>(){
            @Override
            protected List<Place> doInBackground(Void... params) {
                return PopularRestaurantData.getInstance(getActivity()).getPopularRestaurants();
            }

            @Override
            protected void onPostExecute(List<Place> placeList) {
                for (final Place place : placeList) {
                    place.getDiscoveryView(getLayoutInflater(null), mListFavorites, getActivity(), new Place.ViewCallback() {
                        @Override
                        public void onViewReady(View view) {
                            mListFavorites.addView(view, 0);
                            // The scroll is reposted for every card, so the row keeps its
                            // right-end position as cards keep arriving.
                            mListClosestsScroll.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListFavoritesScroll.scrollTo(Integer.MAX_VALUE/2,0);
                                }
                            },100);
                            view.setTag(place);
                            view.setOnClickListener(DiscoveryFragment.this);
                        }
                    });
                }
            }
        };
        // Using THREAD_POOL_EXECUTOR lets this task, the cover, recents and nearest tasks run in
        // parallel rather than one after another on AsyncTask's default serial executor.
        favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        AsyncTask<Void,Void,List<FeaturedData.Featured>> coverTask = new AsyncTask<Void,Void,List<FeaturedData.Featured>>(){

            @Override
            protected List<FeaturedData.Featured> doInBackground(Void... params) {
                return FeaturedData.getInstance(getActivity()).getFeatureds();
            }

            @Override
            protected void onPostExecute(List<FeaturedData.Featured> featureds) {

                // An empty featured list adds no slides, but onLoadFinished is still called below.
                int slidesCount = featureds.size();
                if(slidesCount>0) {
                    Random random = new Random();
                    // Picks a random target slide in [0, slidesCount). Bitmaps arrive in callback
                    // order, so each callback moves to the target once the slideshow holds at
                    // least displaySlide + 1 slides. For example, with 4 entries and displaySlide
                    // 2, the third bitmap makes the count 3 and triggers moveTo(2), and each later
                    // bitmap repeats that move. An entry with neither a place nor an ad adds no
                    // slide.
                    final int displaySlide = random.nextInt(slidesCount);
                    for (final FeaturedData.Featured featured : featureds) {
                        // A place slide uses the place's first photo URL when it has one and its
                        // thumbnail otherwise. The place is passed as the slide item, so
                        // onSlideChanged and onClick get it back.
                        if (featured.hasPlace()) {
                            final Place place = featured.getPlace();
                            place.getDiscoveryView(getLayoutInflater(null), null, getActivity(), new Place.ViewCallback() {
                                @Override
                                public void onViewReady(View view) {
                                    view.setTag(place);
                                    view.setOnClickListener(DiscoveryFragment.this);
                                    if(place.getPhotoUrls().size()>0) {
                                        ImageLoader.loadImage(place.getPhotoUrls().get(0), getActivity(), new ImageLoader.BitmapCallback() {
                                            @Override
                                            public void onBitmapReady(Bitmap bitmap) {
                                                mCoverSlideshow.addBitmap(bitmap, place,false);
                                                if (mCoverSlideshow.getSlidesCount() >= displaySlide + 1) {
                                                    mCoverSlideshow.moveTo(displaySlide);
                                                }
                                            }
                                        });
                                    }else{
                                        place.getThumbnail(getActivity(), new ImageLoader.BitmapCallback(){
                                            @Override
                                            public void onBitmapReady(Bitmap bitmap) {
                                                mCoverSlideshow.addBitmap(bitmap, place,false);
                                                if (mCoverSlideshow.getSlidesCount() >= displaySlide + 1) {
                                                    mCoverSlideshow.moveTo(displaySlide);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }else if (featured.hasAd()) {
                            // An ad slide is added with the FeaturedAd as its item. onClick opens
                            // its link from that item.
                            final FeaturedData.FeaturedAd ad = featured.getAd();
                            ImageLoader.loadImage(ad.getImageUrl(), getActivity(), new ImageLoader.BitmapCallback() {
                                @Override
                                public void onBitmapReady(Bitmap bitmap) {
                                    mCoverSlideshow.addBitmap(bitmap, ad,false);
                                    if (mCoverSlideshow.getSlidesCount() >= displaySlide + 1) {
                                        mCoverSlideshow.moveTo(displaySlide);
                                    }
                                }
                            });
                        }
                    }
                }

                // This runs once the image loads have been started, not after their bitmaps
                // arrive.
                onLoadFinished();
            }
        };
        coverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        AsyncTask<Void,Void,List<Place>> recentTask = new AsyncTask<Void,Void,List<Place>>(){
            @Override
            protected List<Place> doInBackground(Void... params) {
                return RecentRestaurants.getInstance(getActivity()).getRecentRestaurants();
            }

            @Override
            protected void onPostExecute(List<Place> recents) {
                // A null or empty list hides the whole recents section. Otherwise the cards are
                // added at index 0 and scrolled to the right end, the same way as the favorites
                // row.
                if(recents!=null && recents.size()!=0) {
                    setRecentsVisibility(View.VISIBLE);
                    for (final Place place : recents) {
                        place.getDiscoveryView(getLayoutInflater(null), mListRecents, getActivity(), new Place.ViewCallback() {
                            @Override
                            public void onViewReady(View view) {
                                mListRecents.addView(view, 0);
                                mListRecentsScroll.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListRecentsScroll.scrollTo(Integer.MAX_VALUE / 2, 0);
                                    }
                                }, 100);
                                view.setTag(place);
                                view.setOnClickListener(DiscoveryFragment.this);
                            }
                        });
                    }
                }else{
                    setRecentsVisibility(View.GONE);
                }
            }
        };
        recentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        // Pushes the location seeded in onCreate through the normal path. getBestLocation(x, x)
        // returns x itself, because the times are equal and the accuracies match. So the row loads
        // only because mSomeLocationIsShown is still false, and a null seed shows the no-location
        // text.
        onLocationChanged(mCurrentLocation);
        NetworkManager.getAd(mAdCallback);
    }

    /**
     * On success, stores the result and loads its image. The ad image, title and divider become
     * visible only when the bitmap is ready. A failure is ignored, so the ad section stays hidden.
     */
    private NetworkCallback mAdCallback = new NetworkCallback(){

        @Override
        public void onNetworkOperationSuccess(NetworkResultObject result) {
            mAdResult = (AdResult) result;
            ImageLoader.loadImage(mAdResult.getAdImage(), getActivity(), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    mImageAd.setVisibility(View.VISIBLE);
                    mAdTitle.setVisibility(View.VISIBLE);
                    mAdDivider.setVisibility(View.VISIBLE);
                    mImageAd.setImageBitmap(bitmap);
                }
            });

        }

        @Override
        public void onNetworkOperationFailure(int code, Exception e) {

        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // Compares object references. The row reloads only when getBestLocation picks a different
        // object, or when nothing has been shown since creation or the last pause. For example, a
        // fix 30000 ms newer whose accuracy is 50 m, against a current 20 m, keeps the current
        // location and triggers no reload.
        Location previous = mCurrentLocation;
        Location best=getBestLocation(mCurrentLocation,location);
        if(best!=previous || !mSomeLocationIsShown) {
            mCurrentLocation = best;
            if (mCurrentLocation != null) {
                mSomeLocationIsShown=true;
                AsyncTask<Void,Void,List<Place>> nearestTask = new AsyncTask<Void,Void,List<Place>>(){

                    @Override
                    protected List<Place> doInBackground(Void... params) {
                        // Saves the fix in the background, so a later onCreate can seed from it
                        // through AppStatus.
                        AppStatus.getIntance(getActivity()).setLastLocation(mCurrentLocation);
                        List<Place> nearestPlaceList = new RestaurantData(getActivity()).getNearestPlaces(mCurrentLocation,30000,7);
                        Log.d(TAG,"nearest place for LatLong:"+mCurrentLocation.getLatitude()+","+mCurrentLocation.getLongitude()+" > "+nearestPlaceList.size());
                        return nearestPlaceList;
                    }

                    @Override
                    protected void onPostExecute(List<Place> places) {
                        // The row is emptied first so repeated location changes do not pile up
                        // duplicate cards. An empty result shows the "none near" text; otherwise
                        // the text is made INVISIBLE.
                        mListClosests.removeAllViews();
                        if(places.size()==0){
                            mNoLocation.setText(R.string.discovery_no_location_near);
                            mNoLocation.setVisibility(View.VISIBLE);
                        }else{
                            mNoLocation.setVisibility(View.INVISIBLE);
                        }
                        for (final Place place : places) {
                            place.getDiscoveryView(getLayoutInflater(null), mListClosests, getActivity(), new Place.ViewCallback() {
                                @Override
                                public void onViewReady(View view) {
                                    mListClosests.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListClosestsScroll.scrollTo(Integer.MAX_VALUE / 2, 0);
                                        }
                                    },100);
                                    mListClosests.addView(view, 0);
                                    view.setTag(place);
                                    view.setOnClickListener(DiscoveryFragment.this);
                                }
                            });
                        }
                    }
                };
                nearestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                // With no location, the flag stays false, so the first non-null fix will load the
                // row.
                mNoLocation.setText(R.string.discovery_no_location);
                mNoLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Provider status, enable and disable events are ignored; only onLocationChanged acts on
     * location data.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, so only the discovery menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_discovery,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        // Each handled item returns true. Unknown ids return false and are left to other handlers.
        switch (item.getItemId()){
            case R.id.menu_search:
                Intent filterSelectIntent = FilterActivity.getIntent(getActivity(),null,Place.PLACE_RESTAURANT);
                startActivityForResult(filterSelectIntent, REQUEST_FILTER);
                result=true;
                break;
            case R.id.menu_favorites:
                AppStatus appStatus = AppStatus.getIntance(getActivity());
                final User user = appStatus.getUser();
                // Favorites need a logged-in user from AppStatus. Otherwise a toast is shown and
                // the item still counts as handled.
                if(user!=null) {
                    final PlaceListFragment fragment = new PlaceListFragment();
                    fragment.setup(user.getFavoriteRestaurants(),user.getFavoriteCoffeeshops(),getActivity(), getString(R.string.placelist_favorites), R.id.content);
                    // The list replaces the R.id.content container and goes on the back stack, so
                    // Back returns to discovery.
                    getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
                }else{
                    Toast.makeText(getActivity(),R.string.discovery_favorites_not_loggedin, Toast.LENGTH_SHORT).show();
                }

                result=true;
                break;
            case R.id.menu_aroundme:
                // Around-me needs a known location. Without one, the same no-location message is
                // shown as a toast.
                if(mCurrentLocation!=null) {
                    Intent mapIntent = AroundMeActivity.getIntent(getActivity(),mCurrentLocation);
                    startActivity(mapIntent);
                }else{
                    Toast.makeText(getActivity(),R.string.discovery_no_location, Toast.LENGTH_SHORT).show();
                }
                result=true;
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_FILTER:
                // On RESULT_OK, the returned intent is expected to carry a PlaceData.Filter under
                // "filter". The results list then replaces R.id.discovery_holder rather than
                // R.id.content.
                if(resultCode==Activity.RESULT_OK){
                    final PlaceData.Filter filter = data.getParcelableExtra("filter");
                    final PlaceListFragment fragment = new PlaceListFragment();
                    fragment.setup(new RestaurantData(getActivity()), filter, getString(R.string.placelist_filter_results), R.id.content);
                    getFragmentManager().beginTransaction().replace(R.id.discovery_holder, fragment).addToBackStack(null).commit();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id: the slideshow, the ad image, and anything else. Anything else is
        // taken as a place card whose tag was set to its Place when the card was built.
        switch (v.getId()){
        case R.id.slideshow:
            if(Place.class.isInstance(mCoverSlideshow.getCurrentSlide())) {
                Place place = (Place) mCoverSlideshow.getCurrentSlide();

                if (place != null) {
                    final PlaceDetailFragment fragment = new PlaceDetailFragment();
                    fragment.setPlace(place);
                    // Opens the detail fragment with commitAllowingStateLoss, unlike the plain
                    // commit used for card taps.
                    getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
                }
            }else{
                // Non-place slides come from ad entries. The ad's link, when present, opens with
                // ACTION_VIEW.
                FeaturedData.FeaturedAd ad = (FeaturedData.FeaturedAd) mCoverSlideshow.getCurrentSlide();
                if(ad.getLink()!=null){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.getLink()));
                    startActivity(intent);
                }
            }
            break;
            case R.id.image_ad:
                // Ignored until the ad request has succeeded.
                if (mAdResult != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mAdResult.getAdUrl()));
                    startActivity(intent);
                }
                break;
            default:
                Place place = (Place) v.getTag();
            final PlaceDetailFragment fragment = new PlaceDetailFragment();
            fragment.setPlace(place);
            getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
            break;
        }

    }

    /** Picks one of two locations, preferring one that is at least a minute newer. */
    private static Location getBestLocation(Location l1, Location l2) {
        // If either location is null, the other is returned, so two nulls give null. When the
        // times are under a minute apart, the smaller accuracy radius wins, and a tie keeps l1.
        // For example, l1 at t=0 ms with 10 m and l2 at t=45000 ms with 30 m gives l1.
        if (l1 == null) {
            return l2;
        }
        if (l2 == null) {
            return l1;
        }

        // the first location is newer by one minute or more - choose first
        if (l1.getTime() - l2.getTime() >= 1000 * 60 * 1) {
            return l1;
        }

        // the second location is newer by one minute or more - choose that
        if (l2.getTime() - l1.getTime() >= 1000 * 60 * 1) {
            return l2;
        }

        // otherwise keep the first if its accuracy radius is not larger
        if (l1.getAccuracy() <= l2.getAccuracy()) {
            return l1;
        }

        return l2;
    }

    @Override
    protected String getScreenName() {
        // Reads the screen name from a string resource rather than a fixed literal.
        return getString(R.string.discovery_title);
    }
}
