/*
 * Shows the detail screen for one restaurant or coffee shop from a Place object. The place comes
 * either from onCreate, which reloads it from the local database by the type and id stored in the
 * arguments, or from setPlace, which also writes those arguments. Either way, load fills the views
 * only once both the place and the views from onCreateView exist. Sections with no data are
 * hidden, the location table drives a fixed map preview, and the place's menu appears in a sliding
 * panel through MenuAdapter. The options menu shares the place as text and toggles it as a
 * favorite, changing the stored user and passing the change to NetworkManager, while the MapView
 * gets the fragment's lifecycle calls forwarded to it.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.menu.MenuCategory;
import garterio.royagaran.com.data.menu.MenuCategoryItem;
import garterio.royagaran.com.data.menu.MenuItemItem;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.data.restaurant.RestaurantLocation;
import garterio.royagaran.com.data.restaurant.RestaurantLocationData;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.user.User;
import garterio.royagaran.com.util.ImageLoader;
import garterio.royagaran.com.view.ImageSlideShow;
import garterio.royagaran.com.view.RatingBar;

import java.util.List;

/**
 * Taps on the slideshow, the map click view, the buttons and the menu panel all go through onClick
 * below, which dispatches on the view id.
 */
public class PlaceDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PlaceDetailFragment";
    /**
     * Argument keys written by setPlace and read back in onCreate, so a recreated fragment can
     * reload the same place from the database.
     */
    private static final String ARG_PLACE_ID = "place_id";
    private static final String ARG_PLACE_TYPE = "place_type";
    /**
     * View type ids returned by getItemViewType; ListView needs each one to be below
     * getViewTypeCount(), which is 2 here.
     */
    private static final int MENU_TYPE_CATEGORY = 0;
    private static final int MENU_TYPE_ITEM = 1;

    /**
     * Besides holding the slideshow, a non-null value tells setPlace that onCreateView has run, so
     * the views can be filled at once.
     */
    private ImageSlideShow mSlideShow = null;

    /**
     * Null until a place is loaded from the arguments or passed to setPlace; onCreateOptionsMenu
     * inflates no menu while it is null.
     */
    private Place mPlace = null;

    /**
     * Cached in onCreate and used by the favorite toggle to read the user and network state.
     */
    private AppStatus mAppStatus;

    private TextView mName;
    private RatingBar mRatingBar;
    private View mIndicatorClubMember;
    private View mIndicatorFeatured;

    private TextView mPriceType;
    private TextView mTags;
    private View mDescriptionImage, mDescriptionDivider;
    private TextView mDescriptionText;

    private MapView mMap;
    private View mMapClick, mMapDivider;

    private View mAddressImage, mAddressDivider;
    private TextView mAddressText;

    private ImageView mStatusWifi, mStatusPos, mStatusBreakfast, mStatusSmoking;
    private ImageView mStatusParkingPlace, mStatusLiveMusic, mStatusDelivery, mStatusKidsPlayground;

    private View mPhoneNumberImage, mPhoneNumberDivider;
    private TextView mPhoneNumberText;

    private View mWorkingHoursImage, mWorkingHoursDivider;
    private TextView mWorkingHoursText;

    private View mSituationsImage, mSituationsDivider;
    private TextView mSituationsText;

    private View mServiceFeeImage, mServiceFeeDivider;
    private TextView mServiceFeeText;

    private View mPointsButton;
    private View mSendToFidiboardButton;

    /**
     * The menu panel is made INVISIBLE in load; the show and hide buttons flip it with open and
     * close animations.
     */
    private View mShowMenuButton;
    private View mHideMenuButton;
    private View mMenuHolder;
    private ListView mMenuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes onCreateOptionsMenu run, so the share and favorite items can appear.
        setHasOptionsMenu(true);

        mAppStatus = AppStatus.getIntance(getActivity());

        // PLACE_RESTAURANT loads the place as a restaurant and PLACE_COFFEESHOP as a coffee shop.
        // Any other type leaves mPlace null, and then the view is never filled.
        Bundle args = getArguments();
        // An exception while reading the database is dropped, and mPlace keeps whatever value it
        // had.
        try {
            if (args != null) {
                int placeType = args.getInt(ARG_PLACE_TYPE);
                String placeId = args.getString(ARG_PLACE_ID);

                PlaceData placeData = null;
                switch (placeType) {
                    case Place.PLACE_RESTAURANT:
                        placeData = new RestaurantData(getActivity());
                        break;
                    case Place.PLACE_COFFEESHOP:
                        placeData = new CoffeeShopData(getActivity());
                }

                if (placeData != null) {
                    // The same helper and readable database are fetched again in load for the
                    // location lookup.
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                    Place place = placeData.getPlaceById(database, placeId);

                    // mSlideShow is still null at this point, so setPlace only stores the place
                    // and rewrites the arguments; onCreateView then calls load.
                    setPlace(place);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields; load then fills them or hides the
        // parts that have no data.
        View result = inflater.inflate(R.layout.fragment_placedetail, container, false);

        mSlideShow = (ImageSlideShow) result.findViewById(R.id.slideshow);

        mName = (TextView) result.findViewById(R.id.text_title);
        mRatingBar = (RatingBar) result.findViewById(R.id.ratingbar);
        mIndicatorClubMember = result.findViewById(R.id.image_indicator_clubmember);
        mIndicatorFeatured = result.findViewById(R.id.image_indicator_featured);

        mPriceType = (TextView) result.findViewById(R.id.text_price_type);
        mTags = (TextView) result.findViewById(R.id.text_tags);

        mDescriptionImage = result.findViewById(R.id.image_description_icon);
        mDescriptionText = (TextView) result.findViewById(R.id.text_description);
        mDescriptionDivider = result.findViewById(R.id.divider_description);

        // mMapClick receives the taps that open the full map, because the preview map has all its
        // gestures turned off in load.
        mMap = (MapView) result.findViewById(R.id.map);
        mMapClick = result.findViewById(R.id.map_click_detector);
        mMapDivider = result.findViewById(R.id.divider_map);

        mAddressImage = result.findViewById(R.id.image_address_icon);
        mAddressText = (TextView) result.findViewById(R.id.text_address);
        mAddressDivider = result.findViewById(R.id.divider_address);

        mStatusWifi = (ImageView) result.findViewById(R.id.image_status_haswifiinternet);
        mStatusPos = (ImageView) result.findViewById(R.id.image_status_haspos);
        mStatusParkingPlace = (ImageView) result.findViewById(R.id.image_status_isparkingplaceeasilyfound);
        mStatusLiveMusic = (ImageView) result.findViewById(R.id.image_status_haslivemusic);
        mStatusKidsPlayground = (ImageView) result.findViewById(R.id.image_status_haskidsplayground);
        mStatusDelivery = (ImageView) result.findViewById(R.id.image_status_hasdelivery);
        mStatusBreakfast = (ImageView) result.findViewById(R.id.image_status_hasbreakfast);
        mStatusSmoking = (ImageView) result.findViewById(R.id.image_status_issmokingallowed);

        mPhoneNumberImage = result.findViewById(R.id.image_phone_icon);
        mPhoneNumberText = (TextView) result.findViewById(R.id.text_phone);
        mPhoneNumberDivider = result.findViewById(R.id.divider_phone);

        mWorkingHoursImage = result.findViewById(R.id.image_workinghours_icon);
        mWorkingHoursText = (TextView) result.findViewById(R.id.text_workinghours);
        mWorkingHoursDivider = result.findViewById(R.id.divider_workinghours);

        mSituationsImage = result.findViewById(R.id.image_situations_icon);
        mSituationsText = (TextView) result.findViewById(R.id.text_situations);
        mSituationsDivider = result.findViewById(R.id.divider_situations);

        mServiceFeeImage = result.findViewById(R.id.image_servicefee_icon);
        mServiceFeeText = (TextView) result.findViewById(R.id.text_servicefee);
        mServiceFeeDivider = result.findViewById(R.id.divider_servicefee);

        mPointsButton = result.findViewById(R.id.button_points);
        mSendToFidiboardButton = result.findViewById(R.id.button_send_to_fidiboard);

        mShowMenuButton = result.findViewById(R.id.button_show_menu);
        mHideMenuButton = result.findViewById(R.id.button_hide_menu);
        mMenuHolder = result.findViewById(R.id.menu_holder);
        mMenuList = (ListView) result.findViewById(R.id.list_menu);

        // MapView must get onCreate before the other lifecycle calls forwarded below; a failure
        // here is dropped, so the rest of the screen still builds.
        try {
            mMap.onCreate(savedInstanceState);
        } catch (Exception e) {
        }

        // If onCreate already produced a place, the views are filled now; otherwise a later
        // setPlace call fills them.
        if (mPlace != null) {
            load(savedInstanceState);
        }

        return result;
    }

    /**
     * Entry point for a caller that already holds a Place. It stores the type and id as arguments
     * so onCreate can reload the place if the fragment is recreated. It fills the views right away
     * only if they already exist.
     */
    public void setPlace(Place place) {
        mPlace = place;

        Bundle bundle = new Bundle();
        // place must not be null, since its type and id are read here straight away.
        bundle.putInt(ARG_PLACE_TYPE, place.getPlaceType());
        bundle.putString(ARG_PLACE_ID, place.getId());

        setArguments(bundle);

        if (mSlideShow != null) {
            load(null);
        }
    }

    /**
     * Fills every view from mPlace; it needs onCreateView to have run first, because it writes to
     * the fields set there. savedInstanceState is accepted but not read.
     */
    private void load(Bundle savedInstanceState) {
        setTitle(mPlace.getName());

        // The slideshow is set up and started before any photo has arrived; photosCallback appends
        // each bitmap as ImageLoader delivers it.
        mSlideShow.setup(getChildFragmentManager());
        mSlideShow.setOnClickListener(this);
        ImageLoader.loadImages(mPlace.getPhotoUrls(), getActivity(), photosCallback);
        mSlideShow.startChanging();

        mName.setText(mPlace.getName());
        mRatingBar.setRate((float) mPlace.getRate());
        // The rating bar only displays the place's rate; disabling it keeps taps from changing it.
        mRatingBar.setEnabled(false);

        // Badges whose flag is false are set to GONE, so they take no space in the row.
        mIndicatorClubMember.setVisibility(mPlace.isGarterioClubMember() ? View.VISIBLE : View.GONE);
        mIndicatorFeatured.setVisibility(mPlace.isFeaturedOnMobileNearMe() ? View.VISIBLE : View.GONE);

        // With no price type the price line is hidden; otherwise the type's title fills the
        // item_place_price format string.
        PriceType priceType = mPlace.getPriceType();
        if (priceType != null) {
            mPriceType.setText(String.format(getString(R.string.item_place_price), priceType.getTitle()));
        } else {
            mPriceType.setVisibility(View.GONE);
        }

        mTags.setText(mPlace.getTags());

        // The description is parsed as HTML. A null or whitespace-only description hides its icon,
        // text and divider together, and the address, phone, hours, situations and service-fee
        // sections below follow the same three-view pattern.
        String description = mPlace.getDescription();
        if (description != null && description.trim().length() > 0) {
            mDescriptionText.setText(Html.fromHtml(description));
        } else {
            mDescriptionImage.setVisibility(View.GONE);
            mDescriptionText.setVisibility(View.GONE);
            mDescriptionDivider.setVisibility(View.GONE);
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // The location is read from the restaurant location table for every place type, keyed by
        // the place id; no row means no map preview.
        RestaurantLocation location = RestaurantLocationData.getInstance(database).getLocation(mPlace.getId());

        if (location != null) {
            mMapClick.setOnClickListener(this);

            // When getMap gives null, the preview stays blank, but mMapClick already has its
            // listener, so taps still open the full map.
            GoogleMap gMap = mMap.getMap();
            if (gMap != null) {
                try {
                    // The initializer runs before BitmapDescriptorFactory is used for the marker
                    // icon below. The preview is fixed: every gesture is disabled and the camera
                    // is centered on the location at zoom 14.5.
                    MapsInitializer.initialize(getActivity());

                    gMap.getUiSettings().setZoomGesturesEnabled(false);
                    gMap.getUiSettings().setZoomControlsEnabled(false);
                    gMap.getUiSettings().setScrollGesturesEnabled(false);
                    gMap.getUiSettings().setRotateGesturesEnabled(false);
                    gMap.getUiSettings().setTiltGesturesEnabled(false);

                    CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.5f);
                    gMap.moveCamera(camera);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .draggable(false).position(new LatLng(location.getLatitude(), location.getLongitude()));

                    // The marker pin depends on the place type. Any other type keeps the default
                    // marker.
                    switch (mPlace.getPlaceType()) {
                        case Place.PLACE_RESTAURANT:
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.restaurant_map_pin));
                            break;
                        case Place.PLACE_COFFEESHOP:
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.cafe_map_pin));
                            break;
                    }

                    gMap.addMarker(markerOptions);
                } catch (Exception e) {

                }
            }
        } else {
            // Without a location the map and its divider are hidden, and mMapClick gets no
            // listener, so there is nothing to tap.
            mMap.setVisibility(View.GONE);
            mMapDivider.setVisibility(View.GONE);
        }

        String address = mPlace.getAddress();
        if (address != null && address.trim().length() > 0) {
            mAddressText.setText(address);
        } else {
            mAddressImage.setVisibility(View.GONE);
            mAddressText.setVisibility(View.GONE);
            mAddressDivider.setVisibility(View.GONE);
        }

        // Each amenity shows an on or off icon rather than being hidden; only the type-specific
        // icons further down are removed.
        if (mPlace.hasWifiInternet())
            mStatusWifi.setImageResource(R.drawable.resinfo_wifi);
        else
            mStatusWifi.setImageResource(R.drawable.resinfo_wifi_off);

        if (mPlace.hasPos())
            mStatusPos.setImageResource(R.drawable.resinfo_pos);
        else
            mStatusPos.setImageResource(R.drawable.resinfo_pos_off);

        if (mPlace.isParkingPlaceEasilyFound())
            mStatusParkingPlace.setImageResource(R.drawable.resinfo_parking);
        else
            mStatusParkingPlace.setImageResource(R.drawable.resinfo_parking_off);

        if (mPlace.hasLiveMusic())
            mStatusLiveMusic.setImageResource(R.drawable.resinfo_livemusic);
        else
            mStatusLiveMusic.setImageResource(R.drawable.resinfo_livemusic_off);

        if (mPlace.hasBreakfast())
            mStatusBreakfast.setImageResource(R.drawable.resinfo_breakfast);
        else
            mStatusBreakfast.setImageResource(R.drawable.resinfo_breakfast_off);

        // A restaurant shows the kids-playground and delivery icons and hides smoking. Every other
        // type shows smoking and hides the other two.
        if (mPlace.getPlaceType() == Place.PLACE_RESTAURANT) {
            if (mPlace.hasKidsPlayground())
                mStatusKidsPlayground.setImageResource(R.drawable.resinfo_baby);
            else
                mStatusKidsPlayground.setImageResource(R.drawable.resinfo_baby_off);

            if (mPlace.hasDelivery())
                mStatusDelivery.setImageResource(R.drawable.resinfo_delivery);
            else
                mStatusDelivery.setImageResource(R.drawable.resinfo_delivery_off);

            mStatusSmoking.setVisibility(View.GONE);
        } else {
            if (mPlace.isSmokingAllowed())
                mStatusSmoking.setImageResource(R.drawable.resinfo_smoke);
            else
                mStatusSmoking.setImageResource(R.drawable.resinfo_smoke_off);

            mStatusKidsPlayground.setVisibility(View.GONE);
            mStatusDelivery.setVisibility(View.GONE);
        }

        String phoneNumber = mPlace.getPhoneNumber();
        if (phoneNumber != null && phoneNumber.trim().length() > 0) {
            mPhoneNumberText.setText(phoneNumber);
        } else {
            mPhoneNumberImage.setVisibility(View.GONE);
            mPhoneNumberText.setVisibility(View.GONE);
            mPhoneNumberDivider.setVisibility(View.GONE);
        }

        String workingHours = mPlace.getWorkingHours();
        if (workingHours != null && workingHours.trim().length() > 0) {
            mWorkingHoursText.setText(workingHours);
        } else {
            mWorkingHoursImage.setVisibility(View.GONE);
            mWorkingHoursText.setVisibility(View.GONE);
            mWorkingHoursDivider.setVisibility(View.GONE);
        }

        // Builds one line from the situations list, skipping null and blank entries. For entries
        // A, a blank one and B, the text is A, then the comma string plus a space, then B. If
        // every entry is skipped, hasSituation stays false and the whole section is hidden.
        String situationsLined = "";
        boolean hasSituation = false;
        List<String> situations = mPlace.getSituations();
        if (situations != null) {
            String comma = getString(R.string.comma) + " ";
            String situation;
            for (int i = 0; i < situations.size(); i++) {
                situation = situations.get(i);

                if (situation != null && situation.trim().length() != 0) {
                    // The separator goes before every shown entry but the first.
                    if (hasSituation) {
                        situationsLined += comma;
                    }
                    hasSituation = true;
                    situationsLined += situation;
                }
            }
        }

        if (hasSituation) {
            mSituationsText.setText(situationsLined);
        } else {
            mSituationsImage.setVisibility(View.GONE);
            mSituationsText.setVisibility(View.GONE);
            mSituationsDivider.setVisibility(View.GONE);
        }

        String serviceFee = mPlace.getServiceFee();
        if (serviceFee != null && serviceFee.trim().length() > 0) {
            // The fee text goes into the placedetail_servicefee format string instead of being
            // shown raw.
            mServiceFeeText.setText(String.format(getString(R.string.placedetail_servicefee), serviceFee));
        } else {
            mServiceFeeImage.setVisibility(View.GONE);
            mServiceFeeText.setVisibility(View.GONE);
            mServiceFeeDivider.setVisibility(View.GONE);
        }

        // Each of these buttons, including both menu buttons, routes to onClick in this fragment.
        mPointsButton.setOnClickListener(this);
        mSendToFidiboardButton.setOnClickListener(this);

        mShowMenuButton.setOnClickListener(this);
        mHideMenuButton.setOnClickListener(this);
        // INVISIBLE, unlike GONE, keeps the panel's space in the layout while hidden. The listener
        // on the holder makes it take taps, and onClick has no case for its id, so those taps do
        // nothing.
        mMenuHolder.setVisibility(View.INVISIBLE);
        mMenuHolder.setOnClickListener(this);

        // The adapter reads the place's menu and counts its rows only once, when it is built here.
        mMenuList.setAdapter(new MenuAdapter());
    }

    /**
     * MapView needs the host's lifecycle calls forwarded to it; the same holds for onPause,
     * onSaveInstanceState, onLowMemory and onDestroyView below.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroy is forwarded from onDestroyView because the MapView belongs to the view
        // hierarchy built in onCreateView.
        mMap.onDestroy();
    }

    /**
     * Called once for each loaded photo; every bitmap is appended to the slideshow with null as
     * the second argument.
     */
    private ImageLoader.BitmapCallback photosCallback = new ImageLoader.BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            mSlideShow.addBitmap(bitmap, null);
        }
    };

    @Override
    public void onClick(View view) {
        // Ids with no case here, such as the menu holder's, fall through and do nothing.
        switch (view.getId()) {
            case R.id.map_click_detector:
                // The pin chosen here matches the marker shown in the preview. It stays 0 for
                // other place types.
                int markerImage = 0;
                switch (mPlace.getPlaceType()) {
                    case Place.PLACE_RESTAURANT:
                        markerImage = R.drawable.restaurant_map_pin;
                        break;
                    case Place.PLACE_COFFEESHOP:
                        markerImage = R.drawable.cafe_map_pin;
                        break;
                }

                // The full map takes its coordinates from mPlace itself, together with the pin
                // chosen above.
                Intent intent = MapActivity.getIntent(getActivity(), markerImage, mPlace.getLatitude(), mPlace.getLongitude());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.map_slide_up, R.anim.solid);
                break;
            case R.id.slideshow:
                startActivity(ShowPicturesActivity.getIntent(getActivity(), mPlace.getPhotoUrls()));
                break;
            case R.id.button_points:
                Intent ratingsIntent = RatingsActivity.getIntent(getActivity(), mPlace);
                startActivity(ratingsIntent);

                break;
            case R.id.button_send_to_fidiboard:
                // Posting needs a logged-in user; without one, only a short toast is shown.
                AppStatus appStatus = AppStatus.getIntance(getActivity());
                User user = appStatus.getUser();
                if (user != null) {
                    Intent newPostIntent = NewPostActivity.getIntent(getActivity(), mPlace);
                    startActivity(newPostIntent);
                } else {
                    Toast.makeText(getActivity(), R.string.placedetail_send_photo_error, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.button_show_menu:
                // The panel is made visible before its open animation starts; hiding sets
                // INVISIBLE and then plays the close animation.
                mMenuHolder.setVisibility(View.VISIBLE);
                mMenuHolder.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.placedetail_menu_open));
                break;
            case R.id.button_hide_menu:
                mMenuHolder.setVisibility(View.INVISIBLE);
                mMenuHolder.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.placedetail_menu_close));
                break;
        }
    }

    /**
     * False when no user is logged in. A restaurant checks the favorite restaurants and every other
     * type checks the favorite coffee shops.
     */
    private boolean isFavorite() {
        boolean result = false;

        User user = AppStatus.getIntance(getActivity()).getUser();
        List<String> places = null;
        if (user != null) {
            if (mPlace.getPlaceType() == Place.PLACE_RESTAURANT) {
                places = user.getFavoriteRestaurants();
            } else {
                places = user.getFavoriteCoffeeshops();
            }

            // Linear scan of the user's favorite ids, stopping at the first one equal to this
            // place's id.
            for (String placeId : places) {
                if (mPlace.getId().equals(placeId)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means a rerun after invalidateOptionsMenu does not add the items twice.
        menu.clear();
        // A place that failed to load has nothing to share or mark as a favorite.
        if (mPlace == null) {
            return;
        }
        inflater.inflate(R.menu.menu_placedetail, menu);

        MenuItem item = menu.findItem(R.id.menu_favorite);
        // The icon shows the stored list as it is when the menu is built; the favorite toggle
        // calls invalidateOptionsMenu so this runs again with the new state.
        if (isFavorite()) {
            item.setIcon(R.drawable.add_fav_icon_done);
        } else {
            item.setIcon(R.drawable.add_fav_icon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        String shareString;
        String name, address, tel;

        User user;
        boolean isFavorite;
        int position;

        switch (item.getItemId()) {
            case R.id.menu_share:
                name = mPlace.getName();
                address = mPlace.getAddress();
                tel = mPlace.getPhoneNumber();
                shareString = "";

                // Picks one of four format strings per type, depending on which of the address and
                // the phone is null; blank but non-null values still take the fuller formats. For
                // example, a restaurant with a null address and a phone number uses
                // placedetail_share_restaurant_name_tel with the name and the phone. Any other
                // type shares an empty string.
                switch (mPlace.getPlaceType()) {
                    case Place.PLACE_RESTAURANT:
                        if (address == null && tel == null) {
                            shareString = String.format(getString(R.string.placedetail_share_restaurant_name), name);
                        } else if (address == null) {
                            shareString = String.format(getString(R.string.placedetail_share_restaurant_name_tel), name, tel);
                        } else if (tel == null) {
                            shareString = String.format(getString(R.string.placedetail_share_restaurant_name_address), name, address);
                        } else {
                            shareString = String.format(getString(R.string.placedetail_share_restaurant_full), name, address, tel);
                        }
                        break;
                    case Place.PLACE_COFFEESHOP:
                        if (address == null && tel == null) {
                            shareString = String.format(getString(R.string.placedetail_share_coffeeshop_name), name);
                        } else if (address == null) {
                            shareString = String.format(getString(R.string.placedetail_share_coffeeshop_name_tel), name, tel);
                        } else if (tel == null) {
                            shareString = String.format(getString(R.string.placedetail_share_coffeeshop_name_address), name, address);
                        } else {
                            shareString = String.format(getString(R.string.placedetail_share_coffeeshop_full), name, address, tel);
                        }
                        break;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);

                // The chooser lets the user pick the app that receives the text; an exception from
                // starting it is dropped.
                try {
                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.placedetail_menu_share));
                    startActivity(shareIntent);
                } catch (Exception e) {
                }

                break;
            case R.id.menu_favorite:
                // Toggling needs both a user and a network. With a network but no user, the
                // not-logged-in toast is shown; without a network, the no-internet toast is shown
                // whether or not a user exists.
                if (mAppStatus.hasUser() && mAppStatus.hasNetwork()) {
                    user = mAppStatus.getUser();
                    // The current state decides the direction: a favorite is removed from the
                    // list, and anything else is added. In both cases callFavoritesChanged sends
                    // the new state afterwards.
                    isFavorite = isFavorite();

                    if (mPlace.getPlaceType() == Place.PLACE_RESTAURANT) {
                        if (isFavorite) {
                            position = getPositionInList(user.getFavoriteRestaurants(), mPlace.getId());
                            // getPositionInList returns -1 when the id is missing; the removal is
                            // then skipped, but callFavoritesChanged(false) still runs.
                            if (position >= 0) {
                                user.getFavoriteRestaurants().remove(position);
                            }

                            callFavoritesChanged(false);
                        } else {
                            user.getFavoriteRestaurants().add(mPlace.getId());
                            callFavoritesChanged(true);
                        }
                    } else {
                        if (isFavorite) {
                            position = getPositionInList(user.getFavoriteCoffeeshops(), mPlace.getId());
                            if (position >= 0) {
                                user.getFavoriteCoffeeshops().remove(position);
                            }

                            callFavoritesChanged(false);
                        } else {
                            user.getFavoriteCoffeeshops().add(mPlace.getId());
                            callFavoritesChanged(true);
                        }
                    }

                    // The changed user is stored back through AppStatus, then the menu is rebuilt
                    // so onCreateOptionsMenu picks the new icon.
                    mAppStatus.setUser(user);
                    invalidateOptionsMenu();
                } else if (mAppStatus.hasNetwork()) {
                    Toast.makeText(getActivity(), R.string.placedetail_favorite_not_loggedin, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.placedetail_favorite_no_internet, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Passes mPlace, the new favorite state and mAppStatus to NetworkManager; the caller has
     * already changed the user's local list by then.
     */
    private void callFavoritesChanged(boolean isFavorite) {
        NetworkManager.changeFavoriteStatus(mPlace, isFavorite, mAppStatus);
    }

    private void invalidateOptionsMenu() {
        Activity activity = getActivity();
        // getActivity returns null while the fragment is detached, and then nothing is rebuilt.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Returns the index of the first entry equal to item, or -1 if there is none. Because
     * item.equals is called, null entries in the list never match.
     */
    private static int getPositionInList(List<String> list, String item) {
        String entry;
        for (int i = 0; i < list.size(); i++) {
            entry = list.get(i);
            if (item.equals(entry)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    protected String getScreenName() {
        // Overrides BaseFragment's screen name with the placedetail_title string.
        return getString(R.string.placedetail_title);
    }

    // Flattens the menu into one list: each category row is followed by the rows of its items.
    private class MenuAdapter implements ListAdapter {
        /**
         * Totals worked out in the constructor; getCount is their sum, so each category takes one
         * header row plus one row per item. A category whose item list is null still gets its
         * header row.
         */
        private int mAllCategories = 0, mAllItems = 0;
        private List<MenuCategory> mMenuCategories;

        /**
         * mPlace must be set when this runs. A null menu leaves both counts at zero, so the list
         * has no rows and the position walks below are never reached.
         */
        public MenuAdapter() {
            mMenuCategories = mPlace.getMenu();
            if (mMenuCategories != null) {
                mAllCategories = mMenuCategories.size();

                List<garterio.royagaran.com.data.menu.MenuItem> menuItems;
                for (MenuCategory menuCategory : mMenuCategories) {
                    menuItems = menuCategory.getMenuItems();
                    if (menuItems != null) {
                        mAllItems += menuItems.size();
                    }
                }
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            // No row is clickable or selectable: both methods return false for every position.
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        /**
         * The adapter never notifies observers, so they are not stored.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public int getCount() {
            return mAllCategories + mAllItems;
        }

        @Override
        public Object getItem(int i) {
            // The position serves as both item and id; since the rows are fixed once the adapter
            // is built, hasStableIds returns true.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // ListView hands back a recycled view only for the same view type, so the tag cast
            // always matches the holder created with that layout, which is stored as the view's
            // tag.
            int type = getItemViewType(position);

            MenuCategoryItem menuCategoryItem;
            MenuCategory menuCategory;

            MenuItemItem menuItemItem;
            garterio.royagaran.com.data.menu.MenuItem menuItem;

            View result = null;

            switch (type) {
                case MENU_TYPE_CATEGORY:
                    if (view == null) {
                        result = getLayoutInflater(null).inflate(R.layout.item_menu_category, viewGroup, false);
                        menuCategoryItem = new MenuCategoryItem(result);
                        result.setTag(menuCategoryItem);
                    } else {
                        result = view;
                        menuCategoryItem = (MenuCategoryItem) result.getTag();
                    }

                    menuCategory = getMenuCategory(position);
                    menuCategoryItem.load(menuCategory);
                    break;
                case MENU_TYPE_ITEM:
                    if (view == null) {
                        result = getLayoutInflater(null).inflate(R.layout.item_menu_item, viewGroup, false);
                        menuItemItem = new MenuItemItem(result, getActivity());
                        result.setTag(menuItemItem);
                    } else {
                        result = view;
                        menuItemItem = (MenuItemItem) result.getTag();
                    }

                    menuItem = getMenuItem(position);
                    menuItemItem.load(menuItem);
                    break;
            }

            return result;
        }

        /**
         * Maps a flat position to an item by walking the categories, with current ending each pass
         * at the position of that category's last item. With categories of 2 and 3 items, rows are
         * 0 header, 1 and 2 items, 3 header, 4 to 6 items. For position 5, the first pass reaches
         * 2, ++ gives 3, the second pass reaches 6, and 5 <= 6 gives index 3 - 6 + 5 - 1 = 1, the
         * second item. It is meant only for positions getItemViewType marks as items.
         */
        private garterio.royagaran.com.data.menu.MenuItem getMenuItem(int position) {
            int current = 0;

            for (MenuCategory menuCategory : mMenuCategories) {
                List<garterio.royagaran.com.data.menu.MenuItem> menuItems = menuCategory.getMenuItems();
                if (menuItems != null) {
                    current += menuItems.size();

                    if (position <= current) {
                        return menuItems.get(menuItems.size() - current + position - 1);
                    }
                }

                current++;
            }

            return null;
        }

        /**
         * Returns the category whose header row is at position. Each pass checks the header
         * position, then skips one row per item plus one for the header. With categories of 2 and
         * 3 items the headers are at 0 and 3, and any other position gives null.
         */
        private MenuCategory getMenuCategory(int position) {
            int current = 0;
            for (MenuCategory menuCategory : mMenuCategories) {
                if (position == current) {
                    return menuCategory;
                }

                List<garterio.royagaran.com.data.menu.MenuItem> menuItems = menuCategory.getMenuItems();
                if (menuItems != null) {
                    current += menuItems.size();
                }

                current++;
            }

            return null;
        }

        /**
         * Same walk as the two lookups above: a position equal to a header position is a category,
         * and one at most the category's last item position is an item. Positions at or past
         * getCount give -1.
         */
        @Override
        public int getItemViewType(int position) {
            int current = 0;
            for (MenuCategory menuCategory : mMenuCategories) {
                if (position == current) {
                    return MENU_TYPE_CATEGORY;
                }

                List<garterio.royagaran.com.data.menu.MenuItem> menuItems = menuCategory.getMenuItems();
                if (menuItems != null) {
                    current += menuItems.size();
                    if (position <= current) {
                        return MENU_TYPE_ITEM;
                    }
                }

                current++;
            }

            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEmpty() {
            // The list counts as empty only when there are no categories; categories without items
            // still produce header rows.
            return mAllCategories == 0;
        }
    }
}
