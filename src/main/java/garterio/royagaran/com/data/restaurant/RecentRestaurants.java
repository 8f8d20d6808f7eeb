/*
 * Stores a list of restaurants as a one-column SQLite table of restaurant ids and loads it back as
 * Place objects. parseRecentRestaurants pulls the ids out of a JSON array, and
 * updateRecentRestaurants writes them into the table. reload reads the ids back and resolves each
 * one through RestaurantData, dropping any id it cannot resolve. The table must exist (onCreate)
 * before reload runs. getInstance builds one shared object, and only the first call loads it;
 * later table writes show up only after reload is called again.
 */
package garterio.royagaran.com.data.restaurant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecentRestaurants {


    /**
     * Null until the first getInstance call; only the context passed on that call is used for the
     * initial load.
     */
    private static RecentRestaurants instance = null;
    private List<Place> mRecentRestaurants;

    private static final String TABLE_NAME = "recent_restaurant";
    private static final String RESTAURANT_ID = "RestaurantId";

    private RecentRestaurants(Context context) {
        reload(context);
    }

    public static void onCreate(SQLiteDatabase db) {
        StringBuilder query = new StringBuilder("CREATE TABLE ");
        query.append(TABLE_NAME).append(" (");
        query.append(RESTAURANT_ID).append(" TEXT )");
        db.execSQL(query.toString());
    }

    /**
     * Deletes every row first, so the table ends up holding exactly the given ids in list order.
     * Duplicate ids become separate rows. One ContentValues is reused, and its single key is
     * overwritten on each pass.
     */
    public static void updateRecentRestaurants(List<String> recentRestaurantIds, SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
        ContentValues cv = new ContentValues(1);
        for (String id : recentRestaurantIds) {
            cv.put(RESTAURANT_ID, id);
            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Expects an array of objects and keeps only each object's RestaurantId string, skipping all
     * other fields. An object without that key adds nothing. For example,
     * [{"RestaurantId":"a","x":1},{}] yields ["a"].
     */
    public static List<String> parseRecentRestaurants(JsonReader reader) throws IOException {
        List<String> ids = new ArrayList<>(10);
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (RESTAURANT_ID.equals(name)) {
                    ids.add(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();
        return ids;
    }

    public static RecentRestaurants getInstance(Context context) {
        if (instance == null) {
            instance = new RecentRestaurants(context);
        }
        return instance;
    }

    public void reload(Context context) {
        RestaurantData restaurantData = new RestaurantData(context);
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor c = db.query(TABLE_NAME, new String[]{RESTAURANT_ID}, null, null, null, null, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and the list stays empty.
        c.moveToFirst();
        mRecentRestaurants = new ArrayList<>(c.getCount());
        while (!c.isAfterLast()) {
            // Ids with no matching restaurant are skipped, so the list can be shorter than the
            // cursor's row count.
            Restaurant restaurant = restaurantData.getRestaurantById(c.getString(0));
            if (restaurant != null) {
                mRecentRestaurants.add(restaurant);
            }
            c.moveToNext();
        }
        c.close();
    }

    public List<Place> getRecentRestaurants() {
        return mRecentRestaurants;
    }
}
