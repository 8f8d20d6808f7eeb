/*
 * Stores a many-to-many link between places and restaurant types as rows of text pairs (type id,
 * place id), and resolves those ids back to objects in both directions. update replaces all links
 * of one place. getRestaurantTypesByPlace maps stored type ids through the cached
 * RestaurantTypeData list, and getPlacesByRestaurantType maps stored place ids through the
 * PlaceData that is passed in. Ids that resolve to nothing are logged and dropped, so the returned
 * lists never contain null.
 */
package garterio.royagaran.com.data.restaurant.type.restauranttype;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class RestaurantTypePlaceConnection {
    private final static String TAG = "RestaurantTypePlaceConnection";

    private final static String TABLE_NAME = "restauranttype_place";
    private final static String RESTAURANT_TYPE = "rp_restauran_type";
    private final static String PLACE = "rp_place";

    public static void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so a place whose type list repeats an entry gets
        // duplicate pairs.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                RESTAURANT_TYPE + " TEXT," +
                PLACE + " TEXT" +
                " )");
    }

    public static void update(SQLiteDatabase db, Place place) {
        String placeId = place.getId();
        List<Place.PlaceType> restaurantTypes = place.getPlaceTypes();

        // Deleting the place's old links first makes update a full replacement. Types removed from
        // the place disappear, and repeated calls do not pile up rows.
        db.delete(TABLE_NAME, PLACE + "=?", new String[]{placeId});

        ContentValues cv = new ContentValues(2);
        for (Place.PlaceType restaurantType : restaurantTypes) {
            // One ContentValues object is reused for every row and cleared before it is refilled.
            cv.clear();

            cv.put(RESTAURANT_TYPE, restaurantType.getId());
            cv.put(PLACE, placeId);

            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static List<Place.PlaceType> getRestaurantTypesByPlace(Place place, SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[]{RESTAURANT_TYPE},
                PLACE + "=?", new String[]{place.getId()}, null, null, null);

        List<Place.PlaceType> restaurantTypes = new ArrayList<Place.PlaceType>(5);
        RestaurantType restaurantType;

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // getInstance loads the cache on its first call. A type id added to the table after
            // that is not found until reload, so it is logged and skipped.
            restaurantType = RestaurantTypeData.getInstance(db)
                    .getRestaurantTypeById(c.getString(0));

            if (restaurantType != null)
                restaurantTypes.add(restaurantType);
            else
                Log.w(TAG, "Could not find restaurant type: " + c.getString(0));

            c.moveToNext();
        }

        c.close();

        return restaurantTypes;
    }

    public static List<Place> getPlacesByRestaurantType(PlaceData placeData,
                                                        RestaurantType restaurantType,
                                                        SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[]{PLACE},
                RESTAURANT_TYPE + "=?", new String[]{restaurantType.getId()},
                null, null, null);

        List<Place> places = new ArrayList<Place>(5);
        Place place;

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Each stored place id is resolved through PlaceData; an id it returns null for is
            // logged and left out of the result.
            place = placeData.getPlaceById(db, c.getString(0));

            if (place != null)
                places.add(place);
            else
                Log.w(TAG, "Could not find restaurant type: " + c.getString(0));

            c.moveToNext();
        }

        c.close();

        return places;
    }
}
