/*
 * Manages the city-region table and an in-memory copy of its rows. onCreate creates the table and
 * seeds it from a bundled JSON array asset through parseCityRegions and updateCityRegions. A
 * lazily created single instance loads every row through reload, and its lookups search only that
 * cache. The static overloads search a list the caller passes in. A JSON reference to a region is
 * resolved by reading only the object's id and returning an existing CityRegion with that id.
 */
package garterio.royagaran.com.data.type.cityregion;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityRegionData {
    private final static String TAG = "CityRegionData";

    public static void onCreate(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CityRegion.TABLE_NAME + " ( " +
                CityRegion.ID + " TEXT, " +
                CityRegion.NAME + " TEXT, " +
                CityRegion.URBAN_DISTRICT + " INTEGER, " +
                CityRegion.GEO_LOCATION + " INTEGER" +
                " )");

        List<CityRegion> cityRegions;
        try (InputStream inputStream = context.getAssets().open("Garterio-Data/City-Region.json")) {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));

            cityRegions = CityRegionData.parseCityRegions(reader);

            CityRegionData.updateCityRegions(cityRegions, db);
        } catch (Exception e) {
            Log.e(TAG, "Could not load cityRegion data from assets.", e);
        }
    }

    public static void updateCityRegions(List<CityRegion> cityRegions, SQLiteDatabase db) {
        // Emptying the table first means the query below matches only when the list repeats an id.
        // The later entry then overwrites the row written by the earlier one.
        db.delete(CityRegion.TABLE_NAME, null, null);

        Cursor c;
        for (CityRegion cityRegion : cityRegions) {
            c = db.query(CityRegion.TABLE_NAME, null, CityRegion.ID + "=?",
                    new String[]{cityRegion.getId()}, null, null, null);

            if (c.getCount() == 0)
                db.insert(CityRegion.TABLE_NAME, null, cityRegion.asContentValues());
            else
                db.update(CityRegion.TABLE_NAME, cityRegion.asContentValues(),
                        CityRegion.ID + "=?", new String[]{cityRegion.getId()});

            // A fresh cursor is opened for each region, so it is closed inside the loop.
            c.close();
        }
    }

    public static List<CityRegion> parseCityRegions(JsonReader reader) throws IOException {
        // 40 is only the starting capacity; the list grows as needed.
        List<CityRegion> cityRegions = new ArrayList<CityRegion>(40);

        reader.beginArray();
        while (reader.hasNext())
            cityRegions.add(CityRegion.parseJsonReader(reader));
        reader.endArray();

        return cityRegions;
    }

    private static CityRegionData instance = null;

    private List<CityRegion> mCityRegions;

    /**
     * The db argument matters only on the first call. After that, the cached regions are returned
     * until reload is called.
     */
    public static CityRegionData getInstance(SQLiteDatabase db) {
        if (CityRegionData.instance == null)
            CityRegionData.instance = new CityRegionData(db);

        return CityRegionData.instance;
    }

    private CityRegionData(SQLiteDatabase db) {
        this.reload(db);
    }

    /**
     * Assigns a new list, so a list obtained earlier from getCityRegions keeps the old rows. An
     * empty table leaves the loop unrun and the list empty.
     */
    public void reload(SQLiteDatabase db) {
        Cursor c = db.query(CityRegion.TABLE_NAME, CityRegion.COLUMNS,
                null, null, null, null, null);

        c.moveToFirst();
        this.mCityRegions = new ArrayList<CityRegion>();
        while (!c.isAfterLast()) {
            this.mCityRegions.add(CityRegion.parseCursor(c));
            c.moveToNext();
        }

        c.close();
    }

    public CityRegion getCityRegionByJsonReader(JsonReader reader)
            throws IOException {
        String id = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String thisName = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }

            // Name and the two integer fields are read and discarded. Unlike skipValue, these
            // reads throw when a value has an incompatible type, for example a non-integer
            // UrbanDistrict, so the whole lookup fails.
            if (CityRegion.ID.equals(thisName))
                id = reader.nextString();
            else if (CityRegion.NAME.equals(thisName))
                reader.nextString();
            else if (CityRegion.URBAN_DISTRICT.equals(thisName))
                reader.nextInt();
            else if (CityRegion.GEO_LOCATION.equals(thisName))
                reader.nextInt();
            else
                reader.skipValue();
        }
        reader.endObject();

        // Unlike the restaurant-type lookup, nothing is logged when the id is missing or unknown;
        // the caller just gets null.
        return this.getCityRegionById(id);
    }

    /**
     * Returns the cached list itself, so changes a caller makes affect later lookups.
     */
    public List<CityRegion> getCityRegions() {
        return this.mCityRegions;
    }

    /**
     * Searches linearly in load order and returns the first region with an equal id.
     */
    protected CityRegion getCityRegionById(String cityRegionId) {
        for (CityRegion cityRegion : this.mCityRegions)
            if (cityRegion.getId().equals(cityRegionId))
                return cityRegion;

        return null;
    }

    /**
     * Parses the same way as the instance method but resolves against syncData, so it needs
     * neither the singleton nor a database.
     */
    public static CityRegion getCityRegionByJsonReader(JsonReader reader,
                                                       List<CityRegion> syncData)
            throws IOException {
        String id = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String thisName = reader.nextName();

            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }

            if (CityRegion.ID.equals(thisName))
                id = reader.nextString();
            else if (CityRegion.NAME.equals(thisName))
                reader.nextString();
            else if (CityRegion.URBAN_DISTRICT.equals(thisName))
                reader.nextInt();
            else if (CityRegion.GEO_LOCATION.equals(thisName))
                reader.nextInt();
            else
                reader.skipValue();
        }
        reader.endObject();

        return CityRegionData.getCityRegionById(id, syncData);
    }

    protected static CityRegion getCityRegionById(String cityRegionId, List<CityRegion> syncData) {
        // A null syncData returns null without iterating.
        if (syncData != null)
            for (CityRegion cityRegion : syncData)
                if (cityRegion.getId().equals(cityRegionId))
                    return cityRegion;

        return null;
    }
}
