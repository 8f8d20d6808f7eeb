/*
 * Holds one restaurant's id and coordinates read from a cursor, plus a mutable distance that the
 * nearby search fills in.
 */
package garterio.royagaran.com.data.restaurant;

import android.database.Cursor;

public class RestaurantLocation {

    private String mId;
    private double mLatitude;
    private double mLongitude;

    private float mDistance;

    /**
     * Reads columns by position, so the projection must list id, latitude and longitude in that
     * order; the distance stays 0 until setDistance is called.
     */
    protected static RestaurantLocation parseCursor(Cursor restaurantCursor) {
        RestaurantLocation restaurantLocation = new RestaurantLocation();

        // Id
        restaurantLocation.mId = restaurantCursor.getString(0);

        // Latitude
        restaurantLocation.mLatitude = restaurantCursor.getDouble(1);

        // Longitude
        restaurantLocation.mLongitude = restaurantCursor.getDouble(2);

        return restaurantLocation;
    }

    private RestaurantLocation() {
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public float getDistance() {
        return mDistance;
    }
}
