/*
 * Holds the home-screen featured entries in the "featured" table, which is seeded from a bundled
 * JSON asset when the database is created. The singleton reads every row into a list of Featured.
 * A row with a RestaurantId is looked up first as a restaurant, then as a coffeeshop. A row
 * without one becomes a FeaturedAd built from its name, description, link and image columns. The
 * list is only refreshed by calling reload.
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

/**
 * Featured restaurant information
 */
public class FeaturedData {
    private static final String TAG = "FeaturedRestaurantData";

    /**
     * These names serve both as JSON keys in the asset and as table column names.
     */
    private static final String ID = "RestaurantId";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String LINK = "Link";
    private static final String IMAGE = "ImageUrl";

    private static final String TABLE_NAME = "featured";

    /**
     * The order matters: reload reads the columns by index 0 to 4.
     */
    private static final String[] COLUMNS = {ID, NAME, DESCRIPTION, LINK, IMAGE};
    private static FeaturedData instance = null;
    private List<Featured> mFeatureds;

    /**
     * Called by DatabaseHelper.onCreate with the database being built. An IOException is only
     * logged, so the table still exists but may be empty or partly filled, and database creation
     * carries on.
     */
    protected static void onCreate(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                ID + " TEXT, " +
                NAME + " TEXT, " +
                DESCRIPTION + " TEXT, " +
                LINK + " TEXT, " +
                IMAGE + " TEXT" +
                " )");

        // try-with-resources closes the asset stream even if parsing throws.
        try (InputStream in = context.getAssets().open("Garterio-Data/Featured-Rest.json")) {
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            parseFeaturedRestaurants(reader, db);
        } catch (IOException e) {
            Log.e(TAG, "Could not load featured restaurants data from assets.", e);
        }
    }

    /**
     * Replaces the whole table, deleting all rows first. It expects a top-level array of objects
     * and inserts one row per object. Unknown keys are skipped, and keys with null values leave
     * their column NULL, so an empty object {} becomes an all-NULL row. Rows inserted before a
     * parse error stay in the table.
     */
    public static void parseFeaturedRestaurants(JsonReader reader, SQLiteDatabase db) throws IOException {
        db.delete(TABLE_NAME, null, null);

        // The capacity is only a hint; up to five columns can be put.
        ContentValues cv = new ContentValues(4);

        reader.beginArray();
        while (reader.hasNext()) {
            // Cleared for each object, so values from the previous object do not carry into this
            // row.
            cv.clear();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // The null has to be consumed, or the reader would be left before a value and the
                // next nextName call would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                if (ID.equals(key)) {
                    String id = reader.nextString();
                    cv.put(ID, id);
                } else if (NAME.equals(key)) {
                    String name = reader.nextString();
                    cv.put(NAME, name);
                } else if (DESCRIPTION.equals(key)) {
                    String description = reader.nextString();
                    cv.put(DESCRIPTION, description);
                } else if (LINK.equals(key)) {
                    String link = reader.nextString();
                    cv.put(LINK, link);
                } else if (IMAGE.equals(key)) {
                    String image = reader.nextString();
                    cv.put(IMAGE, image);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            db.insert(TABLE_NAME, null, cv);
        }
        reader.endArray();

        // Closing the reader also closes the stream under it.
        reader.close();
    }

    /**
     * The first call queries the database; later calls return the same instance with its cached
     * list.
     */
    public static FeaturedData getInstance(Context context) {
        if (instance == null)
            instance = new FeaturedData(context);

        return instance;
    }

    private FeaturedData(Context context) {
        reload(context);
    }

    /**
     * Getting the database may trigger DatabaseHelper.onCreate on first open. Example: a row
     * ("r12", ...) becomes a Featured with the place whose id is "r12", while a row (null,
     * "Promo", "...", "http…", "img") becomes a FeaturedAd with those values.
     */
    public void reload(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
        // On an empty table, isAfterLast is already true, so the loop is skipped and the list
        // stays empty.
        c.moveToFirst();

        // A new list is assigned, so callers that kept the old list from getFeatureds do not see
        // the reload.
        mFeatureds = new ArrayList<>(10);

        RestaurantData restaurantData = new RestaurantData(context);
        CoffeeShopData coffeeShopData = new CoffeeShopData(context);

        while (!c.isAfterLast()) {
            Featured featured = new Featured();

            String placeId = c.getString(0);
            // When a place id is present, the name, description, link and image columns of the row
            // are ignored.
            if (placeId != null) {
                featured.mPlace = getPlace(placeId, restaurantData, coffeeShopData);
            } else {
                String name = c.getString(1);
                String description = c.getString(2);
                String link = c.getString(3);
                String image = c.getString(4);

                FeaturedAd featuredAd = new FeaturedAd();
                featuredAd.mName = name;
                featuredAd.mDescription = description;
                featuredAd.mLink = link;
                featuredAd.mImageUrl = image;
                featured.mFeaturedAd = featuredAd;
            }

            mFeatureds.add(featured);

            c.moveToNext();
        }
        c.close();
    }

    /**
     * Restaurants are checked first, so an id found in both sources resolves to the restaurant. It
     * returns null, with a warning logged, when neither has the id.
     */
    private Place getPlace(String placeId, RestaurantData restaurantData, CoffeeShopData coffeeShopData) {
        Place place = restaurantData.getRestaurantById(placeId);
        if (place == null)
            place = coffeeShopData.getCoffeeShopById(placeId);

        if (place == null)
            Log.w(TAG, "Place not found with id: " + placeId);
        return place;
    }

    public List<Featured> getFeatureds() {
        return mFeatureds;
    }

    /**
     * If an id is not found, both mPlace and mFeaturedAd stay null, and hasPlace and hasAd both
     * return false.
     */
    public static class Featured {
        private Place mPlace = null;
        private FeaturedAd mFeaturedAd = null;

        private Featured() {
        }

        public boolean hasPlace() {
            return mPlace != null;
        }

        public Place getPlace() {
            return mPlace;
        }

        public boolean hasAd() {
            // An ad without a link counts as no ad, even when its other fields are set.
            return mFeaturedAd != null && mFeaturedAd.mLink != null;
        }

        public FeaturedAd getAd() {
            return mFeaturedAd;
        }
    }

    public static class FeaturedAd {
        private String mName;
        private String mDescription;
        private String mLink;
        private String mImageUrl;

        private FeaturedAd() {
        }

        public String getName() {
            return mName;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getLink() {
            return mLink;
        }

        public String getImageUrl() {
            return mImageUrl;
        }
    }
}
