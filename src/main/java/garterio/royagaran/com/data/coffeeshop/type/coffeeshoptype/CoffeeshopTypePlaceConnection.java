/*
 * Records which coffeeshop types belong to which place, as rows of a link table holding a type Id
 * and a place Id. update replaces every row for one place with that place's current types. The two
 * read methods turn stored Ids back into objects, through the CoffeeshopTypeData cache or through
 * PlaceData, and drop with a warning any Id that no longer resolves.
 */
package garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class CoffeeshopTypePlaceConnection {
    private static final String TAG = "CoffeeshopTypePlaceConnection";

    private static final String TABLE_NAME = "coffeeshoptype_place";
    private static final String COFFEESHOP_TYPE = "cp_coffeeshop_type";
    private static final String PLACE = "cp_place";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                + COFFEESHOP_TYPE + " TEXT,"
                + PLACE + " TEXT"
                + " )"
        );
    }

    public static void update(SQLiteDatabase db, Place place) {
        String placeId = place.getId();
        List<Place.PlaceType> placeTypes = place.getPlaceTypes();

        // Deleting the place's old rows first makes update a full replace: a type removed from the
        // place disappears, and calling update twice still leaves one row per type rather than
        // two.
        db.delete(TABLE_NAME, PLACE + "=?", new String[]{placeId});

        ContentValues cv = new ContentValues(2);
        for (Place.PlaceType coffeeshopType : placeTypes) {
            cv.clear();
            cv.put(COFFEESHOP_TYPE, coffeeshopType.getId());
            cv.put(PLACE, placeId);

            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static List<Place.PlaceType> getPlaceTypesByPlace(Place place, SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[]{COFFEESHOP_TYPE}, PLACE + "=?", new String[]{place.getId()}, null, null, null);

        List<Place.PlaceType> coffeeshopTypes = new ArrayList<Place.PlaceType>(5);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Types are resolved from CoffeeshopTypeData's cached list, so a type stored after
            // that cache was last loaded is not found here; it is logged and skipped.
            CoffeeshopType coffeeshopType = CoffeeshopTypeData.getInstance(db).getCoffeeshopTypeById(c.getString(0));

            if (coffeeshopType != null) {
                coffeeshopTypes.add(coffeeshopType);
            } else {
                Log.w(TAG, "Could not find cofeeshop type: " + c.getString(0));
            }

            c.moveToNext();
        }
        c.close();

        return coffeeshopTypes;
    }

    public static List<Place> getPlacesByCofeeshopType(PlaceData placeData, CoffeeshopType coffeeshopType, SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[]{PLACE}, COFFEESHOP_TYPE + "=?", new String[]{coffeeshopType.getId()}, null, null, null);

        List<Place> places = new ArrayList<Place>(5);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            Place place = placeData.getPlaceById(db, c.getString(0));

            if (place != null) {
                places.add(place);
            } else {
                Log.w(TAG, "Could not find coffeeshop id: " + c.getString(0));
            }

            c.moveToNext();
        }
        c.close();

        return places;
    }
}
