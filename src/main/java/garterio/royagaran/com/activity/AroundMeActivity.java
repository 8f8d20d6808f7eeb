/*
 * Lists up to 25 places nearest to a location passed in the intent and pins the same places on a
 * map. RestaurantData loads the places on a background AsyncTask. Its onPostExecute stores them in
 * mPlaces, attaches this activity as the list adapter and adds one marker per place, recording
 * each in mMarkerPlaceMap so the info-window callbacks can find the place again. Tapping the
 * detector view switches to map mode by hiding the list, and the close button brings the list
 * back. Both list taps and info-window taps open PlaceDetailActivity for the chosen place.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceItem;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own list adapter, info-window adapter and listener, so the adapter methods
 * read mPlaces directly; that works because the adapter is attached only after mPlaces is set.
 */
public class AroundMeActivity extends BaseActivity implements View.OnClickListener, ListAdapter, AdapterView.OnItemClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    /**
     * Caps both the number of places requested and the initial capacity of the marker map.
     */
    private static final int NEAR_PLACES_COUNT = 25;
    private static final String KEY_CURRENT_LOCATION = "location";

    private ListView mList;
    private MapView mMap;
    private List<Place> mPlaces;
    /**
     * Maps each marker added in onPostExecute back to its place, for getInfoContents and
     * onInfoWindowClick.
     */
    private HashMap<Marker, Place> mMarkerPlaceMap = new HashMap<Marker, Place>(NEAR_PLACES_COUNT);
    private View mButtonCloseMap;
    /**
     * Clicking this view switches to map mode; it is hidden while the map is open and shown again
     * when the map closes.
     */
    private View mMapClickDetector;
    private View mNoPlace;
    private Location mLocation;

    public static Intent getIntent(Context context, Location currentLocation){
        Intent intent = new Intent(context,AroundMeActivity.class);
        intent.putExtra(KEY_CURRENT_LOCATION,currentLocation);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundme);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        mMap = (MapView) findViewById(R.id.map);
        mButtonCloseMap = findViewById(R.id.button_close_map);
        mMapClickDetector = findViewById(R.id.map_click_detector);
        mList = (ListView) findViewById(R.id.list);
        mNoPlace = findViewById(R.id.text_no_place_near);
        mMapClickDetector.setOnClickListener(this);
        mButtonCloseMap.setOnClickListener(this);
        // Starts in list mode, so the close button stays hidden until the map is opened.
        mButtonCloseMap.setVisibility(View.INVISIBLE);
        mList.setOnItemClickListener(this);

        // The location arrives as a Parcelable extra, put there by getIntent(Context, Location).
        mLocation = getIntent().getParcelableExtra(KEY_CURRENT_LOCATION);

        final RestaurantData restaurantData = new RestaurantData(this);

        new AsyncTask<Void,Void,List<Place>>(){
            @Override
            protected List<Place> doInBackground(Void... params) {
                // Runs off the main thread and passes 100000 as the search limit and
                // NEAR_PLACES_COUNT as the most places to return.
                return restaurantData.getNearestPlaces(mLocation, 100000, NEAR_PLACES_COUNT);
            }

            @Override
            protected void onPostExecute(List<Place>places) {
                mPlaces = places;
                // The adapter is attached only once mPlaces is set, because getCount, getView and
                // isEmpty dereference it.
                mList.setAdapter(AroundMeActivity.this);
                // An empty result shows the no-place message.
                if(mPlaces.size() == 0)
                    mNoPlace.setVisibility(View.VISIBLE);
                // getMap may return null; then the places appear only in the list and no markers
                // are added.
                final GoogleMap map = mMap.getMap();
                if(map != null) {
                    for (Place place : mPlaces) {
                        final MarkerOptions markerOption = new MarkerOptions()
                                .draggable(false).position(new LatLng(place.getLatitude(), place.getLongitude()));
                        // Other place types keep the default marker icon.
                        switch (place.getPlaceType()) {
                            case Place.PLACE_RESTAURANT:
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.restaurant_map_pin));
                                break;
                            case Place.PLACE_COFFEESHOP:
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.cafe_map_pin));
                                break;
                        }
                        // The returned Marker is the same object later passed to the info-window
                        // callbacks, so it is stored as the key for its place.
                        Marker marker = map.addMarker(markerOption);
                        mMarkerPlaceMap.put(marker,place);
                    }
                }
            }
        }.execute();

        // MapView needs the host activity to forward its lifecycle calls: onCreate here, then
        // onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy below.
        mMap.onCreate(savedInstanceState);
        final GoogleMap map = mMap.getMap();
        if(map != null) {
            map.setMyLocationEnabled(true);
            map.setInfoWindowAdapter(this);
            map.setOnInfoWindowClickListener(this);
            try {
                // The maps library is initialised before CameraUpdateFactory is used; the camera
                // then animates to the passed location at zoom 13.5.
                MapsInitializer.initialize(this);
                // Hides the built-in my-location button while the location layer enabled above
                // stays on.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 13.5f);
                map.animateCamera(update);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the Up arrow enabled in onCreate, closes the activity.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_close_map:
                mMapClickDetector.setVisibility(View.VISIBLE);
                // mPlaces is null while the load is still running; in that case, or when it is
                // empty, the no-place message is shown again.
                mNoPlace.setVisibility(mPlaces == null ? View.VISIBLE : (mPlaces.size() == 0 ? View.VISIBLE : View.INVISIBLE));
                mList.setVisibility(View.VISIBLE);
                mButtonCloseMap.setVisibility(View.INVISIBLE);
                mList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.aroundme_map_close));
                mButtonCloseMap.startAnimation(AnimationUtils.loadAnimation(this, R.anim.aroundme_map_close_disappear));
                break;

            case R.id.map_click_detector:
                // Opening the map hides the detector itself, the list and the message, and shows
                // the close button.
                mMapClickDetector.setVisibility(View.INVISIBLE);
                mNoPlace.setVisibility(View.INVISIBLE);
                mList.setVisibility(View.INVISIBLE);
                mButtonCloseMap.setVisibility(View.VISIBLE);
                mList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.aroundme_map_open));
                mButtonCloseMap.startAnimation(AnimationUtils.loadAnimation(this, R.anim.aroundme_map_close_appear));
                break;
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Not implemented
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Not implemented
    }

    @Override
    public int getCount() {
        return mPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which stay stable because mPlaces is assigned only once, in
        // onPostExecute.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View res;
        final Place place = mPlaces.get(position);
        // Rows are recycled: a fresh row gets a new PlaceItem stored as its tag, and a recycled
        // row reuses its tagged PlaceItem and reloads it with the place at this position.
        if(convertView == null) {
            final PlaceItem placeItem = new PlaceItem(getLayoutInflater(), parent, this, false);
            res = placeItem.load(place);
            res.setTag(placeItem);
        } else {
            res = convertView;
            final PlaceItem placeItem = (PlaceItem)res.getTag();
            placeItem.load(place);
        }
        return res;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so any recycled row can serve any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mPlaces.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position indexes mPlaces directly, the same way getView does.
        final Place place = mPlaces.get(position);
        final Intent intent = PlaceDetailActivity.getIntent(this,place);
        startActivity(intent);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and the map then asks getInfoContents for
        // the contents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        final Place place = mMarkerPlaceMap.get(marker);
        final View res = getLayoutInflater().inflate(R.layout.infowindow_aroundme,null);
        ((TextView)res.findViewById(R.id.text_name)).setText(place.getName());
        ((TextView)res.findViewById(R.id.text_tags)).setText(place.getTags());
        final String address = place.getAddress();
        // The address line is removed from the layout when the address is null or empty.
        if(address == null || address.length() == 0) {
            res.findViewById(R.id.text_address).setVisibility(View.GONE);
        } else {
            ((TextView) res.findViewById(R.id.text_address)).setText(address);
        }
        return res;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The place is found through the same marker-to-place map that getInfoContents uses.
        final Place place = mMarkerPlaceMap.get(marker);
        final Intent placeIntent = PlaceDetailActivity.getIntent(this,place);
        startActivity(placeIntent);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.aroundme_lable);
    }

}
