/*
 * Stores a many-to-many link between places and city regions as rows of text pairs (region id,
 * place id), and resolves them in both directions. update replaces all region links of one place.
 * getCityRegionsByPlace resolves stored region ids through the cached CityRegionData list, and
 * getPlacesByCityRegion resolves stored place ids through the PlaceData that is passed in.
 * Unresolved ids are logged and skipped rather than returned as nulls.
 */
package garterio.royagaran.com.data.type.cityregion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class CityRegionPlaceConnection {
    private final static String TAG = "CityRegionPlaceConnection";

    private final static String TABLE_NAME = "cityregion_place";
    private final static String CITYREGION = "cp_cityregion";
    private final static String PLACE = "cp_place";

    public static void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so repeated regions in a place's list produce
        // duplicate pairs.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                CITYREGION + " TEXT, " +
                PLACE + " TEXT" +
                " )");
    }

    public static void update(SQLiteDatabase db, Place place) {
        String placeId = place.getId();
        List<CityRegion> cityRegions = place.getCityRegions();

        // Removing the place's previous links first makes update a full replacement and keeps
        // repeated calls from duplicating rows.
        db.delete(TABLE_NAME, PLACE + "=?", new String[]{placeId});

        ContentValues cv = new ContentValues(2);
        for (CityRegion cityRegion : cityRegions) {
            cv.clear();

            cv.put(CITYREGION, cityRegion.getId());
            cv.put(PLACE, placeId);

            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static List<CityRegion> getCityRegionsByPlace(Place place, SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[]{CITYREGION},
                PLACE + "=?", new String[]{place.getId()}, null, null, null);

        List<CityRegion> cityRegions = new ArrayList<CityRegion>(5);
        CityRegion cityRegion;

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // getInstance loads the region cache on its first call. Region ids added to the table
            // afterwards are not found until reload, so they are logged and dropped.
            cityRegion = CityRegionData.getInstance(db).getCityRegionById(c.getString(0));

            if (cityRegion != null)
                cityRegions.add(cityRegion);
            else
                Log.w(TAG, "Could not find city region: " + c.getString(0));

            c.moveToNext();
        }

        c.close();

        return cityRegions;
    }

    public static List<Place> getPlacesByCityRegion(PlaceData placeData,
                                                    CityRegion cityRegion,
                                                    SQLiteDatabase db) {
        Cursor c = db.query(TABLE_NAME, new String[]{PLACE},
                CITYREGION + "=?", new String[]{cityRegion.getId()},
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
                Log.w(TAG, "Could not find city region: " + c.getString(0));

            c.moveToNext();
        }

        c.close();

        return places;
    }
}
