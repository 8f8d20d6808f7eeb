/*
 * Holds one coffeeshop's id and coordinates read from a cursor, plus a distance that
 * CoffeeshopLocationData.getNearestPlaces writes during a search.
 */
package garterio.royagaran.com.data.coffeeshop;

import android.database.Cursor;

public class CoffeeshopLocation {

    private String mId;
    private double mLatitude;
    private double mLongitude;

    /**
     * Stays 0 until setDistance is called, and each later search overwrites it.
     */
    private float mDistance;

    // Columns are read in the order of CoffeeShop.COLUMNS_LOCATION
    protected static CoffeeshopLocation parseCursor (Cursor c) {

        CoffeeshopLocation location = new CoffeeshopLocation();

        location.mId = c.getString(0);
        location.mLatitude = c.getDouble(1);
        location.mLongitude = c.getDouble(2);

        return location;
    }

    private CoffeeshopLocation () {}

    public String getId () { return mId; }

    public double getLatitude() { return mLatitude; }

    public double getLongitude() { return mLongitude; }

    public void setDistance (float distance) { mDistance = distance; }

    public float getDistance () { return mDistance; }

}
