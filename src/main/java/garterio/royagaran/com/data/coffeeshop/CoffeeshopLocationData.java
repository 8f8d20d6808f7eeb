/*
 * Caches every coffeeshop's id and coordinates in memory and answers nearest-place and by-id
 * lookups from that cache. The singleton reads the coffeeshop table only once, when it is first
 * built, so later changes to the table do not reach it.
 */
package garterio.royagaran.com.data.coffeeshop;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class CoffeeshopLocationData {

    private static final String TAG = "CoffeeshopLocationData";

    public static void onCreate (Context context, SQLiteDatabase db) {
    }

    private static CoffeeshopLocationData instance = null;

    /**
     * Returns null only while no instance exists and db is null. Once the instance exists, the db
     * argument is ignored.
     */
    public static CoffeeshopLocationData getInstance (SQLiteDatabase db) {

        if (instance == null) {

            if (db == null) {
                return null;
            } else {
                instance = new CoffeeshopLocationData(db);
            }
        }

        return instance;
    }

    private List<CoffeeshopLocation> mLocations;

    private CoffeeshopLocationData (SQLiteDatabase db) {

        Cursor c = db.query("coffeeshop", CoffeeShop.COLUMNS_LOCATION, null, null, null, null, null);
        // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and the
        // list stays empty.
        c.moveToFirst();

        mLocations = new ArrayList<>(c.getCount());

        while (!c.isAfterLast()) {

            mLocations.add(CoffeeshopLocation.parseCursor(c));

            c.moveToNext();
        }

        c.close();

    }

    /**
     * Keeps the places within range metres of from, then removes the farthest one at a time until
     * at most count remain. The result is in cache order, not sorted by distance. count must not
     * be negative, because it sizes the ArrayList. Distances are stored on the shared cached
     * objects, so they reflect the latest call.
     */
    public List<CoffeeshopLocation> getNearestPlaces (Location from, float range, int count) {

        List<CoffeeshopLocation> nearestLocations = new ArrayList<>(count);

        float [] distanceHolder = new float[3];
        for (CoffeeshopLocation location : mLocations) {

            Location.distanceBetween(from.getLatitude(), from.getLongitude(), location.getLatitude(), location.getLongitude(), distanceHolder);

            if (distanceHolder[0] <= range) {

                location.setDistance(distanceHolder[0]);

                nearestLocations.add(location);
            }

        }

        // Example: distances 100, 300 and 200 with count 2 drop 300 and keep 100 and 200. Because
        // the comparison is strict, ties remove the first of the equal places found.
        while (nearestLocations.size() > count) {

            float maxDistance = -1;

            CoffeeshopLocation farthestLocation = null;

            for (CoffeeshopLocation location : nearestLocations) {

                if (location.getDistance() > maxDistance) {

                    maxDistance = location.getDistance();

                    farthestLocation = location;
                }
            }

            nearestLocations.remove(farthestLocation);

        }

        return nearestLocations;
    }

    /**
     * Scans the cache in order by id and returns null when no cached place has that id.
     */
    public CoffeeshopLocation getLocation (String placeId) {

        for (CoffeeshopLocation location : mLocations) {

            if (location.getId().equals(placeId)) {
                return location;
            }

        }

        return null;
    }

}
