/*
 * Manages the restaurant-type table and an in-memory copy of its rows. onCreate creates the table
 * and seeds it from a bundled JSON array asset, passing the result of parseRestaurantTypes to
 * updateRestaurantTypes. A lazily built single instance loads every row into mRestaurantTypes
 * through reload, and the instance lookups search only that list, so rows written after loading
 * are seen only after reload. The static overloads search a list the caller passes in, such as one
 * returned by parseRestaurantTypes, without touching the cache.
 */
package garterio.royagaran.com.data.restaurant.type.restauranttype;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import garterio.royagaran.com.data.Place;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RestaurantTypeData {
    private final static String TAG = "RestaurantTypeData";

    /**
     * The table has no key or unique constraint. An IOException from opening or parsing the asset
     * is logged and swallowed; since storing happens only after a full parse, the table is then
     * left empty. Other exceptions propagate to the caller.
     */
    public static void onCreate(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + RestaurantType.TABLE_NAME + " ( " +
                RestaurantType.ID + " TEXT, " +
                RestaurantType.TITLE + " TEXT" +
                " )");

        List<RestaurantType> restaurantTypes;
        // Try-with-resources closes the asset stream once both parsing and storing have finished,
        // or on failure.
        try (InputStream inputStream = context.getAssets().open("Garterio-Data/Rest-Type.json")) {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));

            restaurantTypes = RestaurantTypeData.parseRestaurantTypes(reader);

            RestaurantTypeData.updateRestaurantTypes(restaurantTypes, db);
        } catch (IOException e) {
            Log.e(TAG, "Could not load restaurantType data from assets.", e);
        }
    }

    public static void updateRestaurantTypes(List<RestaurantType> restaurantTypes, SQLiteDatabase db) {
        // Every row is removed first, so afterwards the table holds exactly the given list. The
        // query below then finds a match only when the list repeats an id, and in that case the
        // later entry overwrites the row written by the earlier one.
        db.delete(RestaurantType.TABLE_NAME, null, null);

        Cursor c;
        for (RestaurantType restaurantType : restaurantTypes) {
            c = db.query(RestaurantType.TABLE_NAME, null, RestaurantType.ID + "=?",
                    new String[]{restaurantType.getId()}, null, null, null);

            if (c.getCount() == 0)
                db.insert(RestaurantType.TABLE_NAME, null, restaurantType.asContentValues());
            else
                db.update(RestaurantType.TABLE_NAME, restaurantType.asContentValues(),
                        RestaurantType.ID + "=?", new String[]{restaurantType.getId()});

            // A new cursor is opened for each entry, so each one is closed inside the loop.
            c.close();
        }
    }

    public static List<RestaurantType> parseRestaurantTypes(JsonReader reader) throws IOException {
        // 30 is only the starting capacity; the list grows for longer arrays.
        List<RestaurantType> restaurantTypes = new ArrayList<RestaurantType>(30);

        reader.beginArray();
        while (reader.hasNext())
            restaurantTypes.add(RestaurantType.parseJsonReader(reader));
        reader.endArray();

        return restaurantTypes;
    }

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing here
     * resets it.
     */
    private static RestaurantTypeData instance = null;

    private List<Place.PlaceType> mRestaurantTypes;

    /**
     * The db argument is used only when the instance is first created. Later calls return the same
     * cached data whatever database is passed, until reload is called.
     */
    public static RestaurantTypeData getInstance(SQLiteDatabase db) {
        if (RestaurantTypeData.instance == null)
            RestaurantTypeData.instance = new RestaurantTypeData(db);

        return RestaurantTypeData.instance;
    }

    private RestaurantTypeData(SQLiteDatabase db) {
        this.reload(db);
    }

    /**
     * Assigns a new list instead of clearing the old one. A list obtained earlier from
     * getRestaurantTypes therefore keeps its old contents.
     */
    public void reload(SQLiteDatabase db) {
        Cursor c = db.query(RestaurantType.TABLE_NAME, RestaurantType.COLUMNS,
                null, null, null, null, null);

        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // the list stays empty.
        c.moveToFirst();
        this.mRestaurantTypes = new ArrayList<Place.PlaceType>();
        while (!c.isAfterLast()) {
            this.mRestaurantTypes.add(RestaurantType.parseCursor(c));
            c.moveToNext();
        }

        c.close();
    }

    /**
     * Only the id is kept; the title and any other field are skipped, and the cached instance is
     * returned instead of a new one.
     */
    public RestaurantType getRestaurantTypeByJsonReader(JsonReader reader)
            throws IOException {
        String id = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String thisName = reader.nextName();

            // A null value is consumed, so a null id leaves it null instead of nextString throwing.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }

            if (RestaurantType.ID.equals(thisName))
                id = reader.nextString();
            else
                reader.skipValue();
        }
        reader.endObject();

        // A missing or null id leaves id null, so the lookup matches nothing and null is returned
        // after the warning.
        RestaurantType restaurantType = this.getRestaurantTypeById(id);
        if (restaurantType == null)
            Log.w(TAG, "restaurant type not found: " + id);

        return restaurantType;
    }

    /**
     * Returns the cached list itself, not a copy. A caller that changes it changes what every
     * later lookup sees.
     */
    public List<Place.PlaceType> getRestaurantTypes() {
        return this.mRestaurantTypes;
    }

    /**
     * Searches linearly in load order, and the first entry with an equal id wins. The cast holds
     * because reload fills the list only with RestaurantType objects.
     */
    protected RestaurantType getRestaurantTypeById(String restaurantTypeId) {
        for (Place.PlaceType restaurantType : this.mRestaurantTypes)
            if (restaurantType.getId().equals(restaurantTypeId))
                return RestaurantType.class.cast(restaurantType);

        return null;
    }

    /**
     * Parses the same way as the instance method but resolves the id against syncData instead of
     * the cache. It therefore needs no singleton or database.
     */
    public static RestaurantType getRestaurantTypeByJsonReader(JsonReader reader,
                                                               List<RestaurantType> syncData)
            throws IOException {
        String id = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String thisName = reader.nextName();

            // A null value is consumed, so a null id leaves it null instead of nextString throwing.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }

            if (RestaurantType.ID.equals(thisName))
                id = reader.nextString();
            else
                reader.skipValue();
        }
        reader.endObject();

        RestaurantType restaurantType = RestaurantTypeData.getRestaurantTypeById(id, syncData);
        if (restaurantType == null)
            Log.w(TAG, "restaurant type not found: " + id);

        return restaurantType;
    }

    protected static RestaurantType getRestaurantTypeById(String restaurantTypeId,
                                                          List<RestaurantType> syncData) {
        // A null syncData yields null, which the caller logs as not found.
        if (syncData != null)
            for (RestaurantType restaurantType : syncData)
                if (restaurantType.getId().equals(restaurantTypeId))
                    return restaurantType;

        return null;
    }
}
