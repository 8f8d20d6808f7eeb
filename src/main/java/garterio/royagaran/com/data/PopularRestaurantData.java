/*
 * Holds the ids of popular places in a one-column SQLite table and serves them as resolved Place
 * objects. onCreate creates the table and seeds it from a bundled JSON asset through
 * parsePopularRestaurants and updatePopularRestaurants. A single shared instance loads the table
 * on first use, looking each id up first among restaurants and then among coffee shops. The cached
 * list changes only when reload is called, so callers that rewrite the table must reload
 * afterwards to see the new ids.
 */
package garterio.royagaran.com.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PopularRestaurantData {

    private static final String TAG = "PopularRestaurantData";
    private static final String TABLE_NAME = "popular";

    private static final String ID = "RestaurantId";

    protected static void onCreate(Context context, SQLiteDatabase db) {
        // Create an empty popular restaurants table
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " + ID + " TEXT )");

        // Load the popular restaurants list from JSON file
        try (InputStream jsonStream = context.getAssets().open("Garterio-Data/Popular-Rest.json")) {
            // A missing asset or JSON that fails with an IOException is logged below and leaves
            // the table empty, since the update runs only after parsing finishes.
            JsonReader jsonReader = new JsonReader(new InputStreamReader(jsonStream));
            List<String> popularRestaurantIds = parsePopularRestaurants(jsonReader);
            updatePopularRestaurants(popularRestaurantIds, db);
        } catch (IOException ioe) {
            Log.e(TAG, "Could not load popular restaurants data from assets.", ioe);
        }
    }

    /**
     * A null list returns before the delete and keeps the old rows, while an empty list clears the
     * table.
     */
    public static void updatePopularRestaurants(List<String> restaurantIds, SQLiteDatabase db) {
        if (restaurantIds == null) {
            Log.w(TAG, "Restaurant Ids is null. Aborting thte update.");
            return;
        }

        Log.i(TAG, "Popular Restaurants count: " + restaurantIds.size());

        // Clear table before inserting new items
        db.delete(TABLE_NAME, null, null);

        // Insert popular restaurant ids to database
        ContentValues cv = new ContentValues(1);
        for (String rId : restaurantIds) {
            cv.clear();
            cv.put(ID, rId);
            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Expects an array of objects and collects each RestaurantId string in order, duplicates
     * included. For [{"RestaurantId":"a"},{"Other":1},{"RestaurantId":null}] the result is ["a"].
     */
    public static List<String> parsePopularRestaurants(JsonReader jsonReader) throws IOException {
        List<String> restaurantIds = new ArrayList<String>(20);

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String k = jsonReader.nextName();
                // Null values are consumed without adding anything, so an object whose id is null
                // contributes no entry.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                } else if (ID.equals(k)) {
                    String rId = jsonReader.nextString();
                    restaurantIds.add(rId);
                } else {
                    // Unknown keys are skipped whole, nested values included, so extra fields in
                    // the asset do not break parsing.
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        }
        jsonReader.endArray();

        return restaurantIds;
    }

    private List<Place> mPopularRestaurants;

    private static PopularRestaurantData instance = null;

    /**
     * Only the first call builds the instance from its context; later calls return the same object
     * and ignore the context passed.
     */
    public static PopularRestaurantData getInstance(Context context) {
        if (instance == null) {
            instance = new PopularRestaurantData(context);
        }

        return instance;
    }

    private PopularRestaurantData(Context context) {
        reload(context);
    }

    public void reload(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        // All columns are requested but the id is read at index 0, which holds because the table
        // is created with that single column.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        c.moveToFirst();

        mPopularRestaurants = new ArrayList<Place>(10);

        RestaurantData restaurants = new RestaurantData(context);
        CoffeeShopData coffeeShops = new CoffeeShopData(context);

        while (!c.isAfterLast()) {
            // An id is tried as a restaurant first and as a coffee shop only if that finds
            // nothing; ids matching neither are logged and left out, so the list can be shorter
            // than the table.
            Place place = restaurants.getRestaurantById(c.getString(0));
            if (place == null) {
                place = coffeeShops.getCoffeeShopById(c.getString(0));
            }

            if (place != null) {
                mPopularRestaurants.add(place);
            } else {
                Log.w(TAG, "Restaurant not found with id: " + c.getString(0));
            }

            c.moveToNext();
        }

        c.close();
    }

    /**
     * Returns the held list itself, which reload replaces with a new list rather than changing the
     * old one.
     */
    public List<Place> getPopularRestaurants() {
        return mPopularRestaurants;
    }
}
