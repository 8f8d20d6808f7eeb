/*
 * Caches the id and coordinates of every restaurant row in memory and answers nearby searches from
 * that cache without querying again. One shared instance is built and filled on the first
 * getInstance call that gets a database, and table changes show up only after reload. Each search
 * writes distances into the shared RestaurantLocation objects.
 */
package garterio.royagaran.com.data.restaurant;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RestaurantLocationData {

    private static final String TAG = "RestaurantLocationData";

    public static void onCreate(Context context, SQLiteDatabase db) {
    }

    private static RestaurantLocationData instance = null;

    /**
     * The database is used only to build the first instance. Once the instance exists the argument
     * is ignored, and a null database before then returns null.
     */
    public static RestaurantLocationData getInstance(SQLiteDatabase db) {
        if (instance == null) {
            if (db == null) {
                return null;
            } else {
                instance = new RestaurantLocationData(db);
            }

        }

        return instance;
    }

    private List<RestaurantLocation> mLocations;

    private RestaurantLocationData(SQLiteDatabase db) {
        reload(db);
    }

    public void reload(SQLiteDatabase db) {
        Cursor c = db.query("restaurant", Restaurant.COLUMNS_LOCATION, null, null, null, null, null);
        c.moveToFirst();
        mLocations = new ArrayList<>(c.getCount());

        // An empty cursor reports isAfterLast, so the loop is skipped and the list stays empty.
        while (!c.isAfterLast()) {
            mLocations.add(RestaurantLocation.parseCursor(c));
            c.moveToNext();
        }

        c.close();


        Log.i(TAG, "Restaurant locations count:" + mLocations.size());
    }

    public List<RestaurantLocation> getNearestPlaces(Location latLang, float range, int maxPlaces) {
        List<RestaurantLocation> nearestLocations = new ArrayList<>(maxPlaces);

        float[] results = new float[3];

        for (RestaurantLocation location : mLocations) {
            Location.distanceBetween(
                    latLang.getLatitude(), latLang.getLongitude(),
                    location.getLatitude(), location.getLongitude(), results
            );

            // distanceBetween puts the distance in meters into results[0], and a location exactly
            // at range is kept.
            if (results[0] <= range) {
                location.setDistance(results[0]);
                nearestLocations.add(location);
            }
        }

        Log.d(TAG, "locations in range are> " + nearestLocations.size());

        // Drop the farthest locations until at most maxPlaces remain
        while (nearestLocations.size() > maxPlaces) {

            // Each pass removes one entry with the largest distance, taking the first found on
            // ties. With 100, 300 and 200 m and maxPlaces 2, the 300 m entry goes and the rest
            // keep their order.
            float maxDistance = -1;
            RestaurantLocation victim = null;

            for (RestaurantLocation location : nearestLocations) {
                if (location.getDistance() > maxDistance) {
                    maxDistance = location.getDistance();
                    victim = location;
                }
            }

            nearestLocations.remove(victim);
        }

        return nearestLocations;
    }

    public RestaurantLocation getLocation(String placeId) {
        RestaurantLocation location = null;
        for (RestaurantLocation restaurantLocation : mLocations) {
            if (restaurantLocation.getId().equals(placeId)) {
                location = restaurantLocation;
                break;
            }
        }
        return location;
    }
}
