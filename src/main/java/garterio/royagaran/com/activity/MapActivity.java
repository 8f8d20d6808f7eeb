/*
 * Reads a marker image, a latitude and a longitude from the intent. It centres a MapView on that
 * point at zoom 15 and adds one marker there. MapView needs the activity's lifecycle calls
 * forwarded to it. Each override from onResume to onLowMemory does this after its super call.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import garterio.royagaran.com.R;

/**
 * A full-screen map with one marker at the given position.
 */
public class MapActivity extends BaseActivity {

    private static final String KEY_MARKER_IMAGE = "marker_image";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    private MapView mMap;

    /**
     * @param markerImage A drawable resource id for the marker, or 0 for the default marker.
     */
    public static Intent getIntent(Context context, int markerImage, double latitude, double longitude){
        final Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(KEY_MARKER_IMAGE, markerImage);
        intent.putExtra(KEY_LATITUDE, latitude);
        intent.putExtra(KEY_LONGITUDE, longitude);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle(R.string.map_title);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        final Intent intent = getIntent();
        // A missing extra gives 0, the default marker.
        final int markerImage = intent.getIntExtra(KEY_MARKER_IMAGE, 0);
        // Missing coordinates default to 0, 0.
        final LatLng position = new LatLng(intent.getDoubleExtra(KEY_LATITUDE, 0),
                intent.getDoubleExtra(KEY_LONGITUDE, 0));

        mMap = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used.
        mMap.onCreate(savedInstanceState);
        // When getMap returns null, the view stays without camera move or marker.
        final GoogleMap map = mMap.getMap();
        if (map != null) {
            // As in AroundMeActivity, a failure here leaves the map without camera or marker.
            try {
                // Initialized before CameraUpdateFactory and BitmapDescriptorFactory are used
                // below.
                MapsInitializer.initialize(this);
                // The camera jumps to the point at zoom 15, with no animation.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));

                final MarkerOptions markerOptions = new MarkerOptions().position(position);
                // 0 keeps the default marker icon.
                if (markerImage != 0) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(markerImage));
                }
                map.addMarker(markerOptions);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forwarded lifecycle call runs after the activity's super call, as MapView requires.
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, closes the map.
        finish();
        return true;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.map_title);
    }
}
