/*
 * Keeps the local restaurant table: it creates it and fills it from a bundled JSON asset, applies
 * synced restaurant lists as inserts, updates or deletes keyed by RestaurantId, and answers
 * lookups. The asset load parses and writes in one pass, while sync splits the work into
 * parseRestaurantsSync followed by updateRestaurants. Filtered queries intersect the place lists
 * from the city region, food type and restaurant type connections, then add price and name
 * conditions to one SQL selection that runs on a background task. Nearby search takes ids and
 * distances from the in-memory RestaurantLocationData cache, loads each full row, and orders
 * featured places first, then by distance.
 */
package garterio.royagaran.com.data.restaurant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.PlacePhotosConnection;
import garterio.royagaran.com.data.menu.MenuCategoryData;
import garterio.royagaran.com.data.menu.MenuItemData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantType;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypePlaceConnection;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.cityregion.CityRegionPlaceConnection;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.foodtype.FoodTypePlaceConnection;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.data.type.situation.PlaceSituationsConnection;
import garterio.royagaran.com.sync.SyncData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Instance methods use the Context to reach DatabaseHelper's shared database, while the static
 * methods work only on the database they are given.
 */
public class RestaurantData implements PlaceData {

    private static final String TAG = "RestaurantData";

    public static void onCreate(Context context, SQLiteDatabase db) {

        // The table has no primary key or unique constraint, so one row per RestaurantId depends
        // on the query-then-insert-or-update step in the parse and update methods.
        db.execSQL("CREATE TABLE restaurant ( " +
                "RestaurantId TEXT, " +
                "Name TEXT, " +
                "Description TEXT, " +
                "Rate REAL, " +
                "Latitude REAL, " +
                "Longitude REAL, " +
                "Address TEXT, " +
                "WorkingHours TEXT, " +
                "HasWiFiInternet INTEGER, " +
                "ParkingPlaceEasilyFound INTEGER, " +
                "HasLiveMusic INTEGER, " +
                "HasKidsPlayground INTEGER, " +
                "HasDelivery INTEGER, " +
                "HasBreakfast INTEGER, " +
                "HasPos INTEGER, " +
                "PriceClass INTEGER, " +
                "ServiceFee TEXT, " +
                "Phone TEXT, " +
                "IsGarterioClubMember INTEGER, " +
                "IsFeaturedOnMobileNearMe INTEGER, " +
                "FeaturedOnMobileNearMeText TEXT, " +
                "ThumbnailUrl TEXT " +
                ")"
        );

        // Start parsing restaurants data from assets.
        // Open restaurants data file.
        try (InputStream inputStream = context.getAssets().open("Garterio-Data/all-Rest.json")) {

            // Initialize a JSON reader for restaurants data.
            JsonReader jr = new JsonReader(new InputStreamReader(inputStream));

            // Parse Json Reader
            parseRestaurants(jr, db);

        } catch (IOException e) {
            // A failed read or parse is only logged: the table stays created, and any restaurants
            // written before the failure remain.
            Log.e(TAG, "Could not load restaurants data from assets.", e);
        }

    }

    /**
     * Expects the reader to be positioned at a top-level JSON array and consumes all of it. For
     * each restaurant it writes the connection rows, photos and menu items before the restaurant
     * row itself. Each restaurant gets a fresh SyncData, unlike the sync path, which shares one
     * across the list.
     */
    public static void parseRestaurants(JsonReader jr, SQLiteDatabase db) throws IOException {

        MenuCategoryData menuData = MenuCategoryData.getInstance(db);

        jr.beginArray();

        // Set up a content values object.
        ContentValues cv;

        while (jr.hasNext()) {

            Restaurant restaurant = Restaurant.parseJsonReader(jr, db, new SyncData());

            RestaurantTypePlaceConnection.update(db, restaurant);

            // Push restaurant connections
            FoodTypePlaceConnection.update(db, restaurant);

            // Push restaurant connection
            CityRegionPlaceConnection.update(db, restaurant);

            // Push restaurant connection
            PlaceSituationsConnection.update(db, restaurant);

            // Push restaurant photos.
            PlacePhotosConnection.update(db, restaurant);

            // Push restaurant menu data
            MenuItemData.update(restaurant, menuData, db);

            // Obtain restaurant's content values
            cv = restaurant.asContentValues();

            // Check if there are any rows with this record
            Cursor c = db.query("restaurant", null, "RestaurantId=?",
                    new String[]{restaurant.getId()}, null, null, null);

            // Upsert by id: when no row has this RestaurantId the values are inserted, otherwise
            // every row with that id is overwritten.
            if (c.getCount() == 0) {
                // insert
                db.insert("restaurant", null, cv);
            } else {
                // update
                db.update("restaurant", cv, "RestaurantId=?", new String[]{restaurant.getId()});
            }

            c.close();

        }

        jr.endArray();

    }

    /**
     * Reads a JSON array into Restaurant objects and hands the same SyncData to each parse. It
     * writes no restaurant rows itself; pass the result to updateRestaurants to store them. An
     * empty array yields an empty list.
     */
    public static List<Restaurant> parseRestaurantsSync(JsonReader jr, SQLiteDatabase db, SyncData syncData) throws IOException {
        List<Restaurant> syncRestaurants = new ArrayList<>(10);
        jr.beginArray();

        while (jr.hasNext()) {
            Restaurant restaurant = Restaurant.parseJsonReader(jr, db, syncData);
            syncRestaurants.add(restaurant);
        }

        jr.endArray();
        return syncRestaurants;
    }

    /**
     * Applies the same steps in the same order as parseRestaurants: connection tables, photos and
     * menu first, then an insert or update of the restaurant row keyed by RestaurantId.
     */
    public static void updateRestaurants(List<Restaurant> syncRestaurants, SQLiteDatabase db) {
        MenuCategoryData menuCategoryData = MenuCategoryData.getInstance(db);

        for (Restaurant restaurant : syncRestaurants) {

            RestaurantTypePlaceConnection.update(db, restaurant);

            FoodTypePlaceConnection.update(db, restaurant);

            CityRegionPlaceConnection.update(db, restaurant);

            PlaceSituationsConnection.update(db, restaurant);

            PlacePhotosConnection.update(db, restaurant);

            MenuItemData.update(restaurant, menuCategoryData, db);

            // Obtain restaurant's content values
            ContentValues cv = restaurant.asContentValues();

            // Check if there are any rows with this record
            Cursor c = db.query("restaurant", null, "RestaurantId=?",
                    new String[]{restaurant.getId()}, null, null,
                    null);

            if (c.getCount() == 0) {
                // insert
                db.insert("restaurant", null, cv);
            } else {
                // update
                db.update("restaurant", cv, "RestaurantId=?", new String[]{restaurant.getId()});
            }

            c.close();

        }
    }

    /**
     * Removes the restaurant rows for each id, and an id with no row changes nothing. Connection,
     * photo and menu rows are not touched here.
     */
    public static void deleteRestaurants(List<String> syncRestaurants, SQLiteDatabase db) {
        for (String id : syncRestaurants) {
            db.delete("restaurant", "RestaurantId=?",
                    new String[]{
                            id
                    });
        }
    }

    /**
     * Used only to reach DatabaseHelper's shared database on each call.
     */
    private Context mContext;

    public RestaurantData(Context context) {
        mContext = context;
    }

    /**
     * Opens the readable database itself and returns null when no row has this id. If several rows
     * share the id, only the first is parsed.
     */
    public Restaurant getRestaurantById(String id) {
        Restaurant restaurant = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();

        Cursor c = db.query("restaurant", Restaurant.COLUMNS, "RestaurantId=?",
                new String[]{id}, null, null, null);

        if (c.getCount() != 0) {
            c.moveToFirst();
            restaurant = Restaurant.parseCursor(c, db);
        }
        c.close();

        return restaurant;
    }

    @Override
    public Place getPlaceById(SQLiteDatabase db, String id) {
        return getRestaurantById(db, id);
    }

    /**
     * Same lookup as the public overload, but on a database the caller supplies, so
     * getNearestPlaces can reuse one handle for every id.
     */
    private Restaurant getRestaurantById(SQLiteDatabase db, String id) {
        Restaurant restaurant = null;

        Cursor c = db.query("restaurant", Restaurant.COLUMNS, "RestaurantId=?",
                new String[]{id}, null, null, null);

        if (c.getCount() != 0) {
            c.moveToFirst();
            restaurant = Restaurant.parseCursor(c, db);
        }
        c.close();

        return restaurant;
    }

    /**
     * The range is in meters, because the location cache measures with Location.distanceBetween.
     * An id whose row cannot be loaded is dropped, and the result holds at most maxPlaces entries.
     */
    public List<Place> getNearestPlaces(Location latLang, float range, int maxPlaces) {

        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();

        List<RestaurantLocation> nearestLocations =
                RestaurantLocationData.getInstance(db).getNearestPlaces(latLang, range, maxPlaces);
        Log.d(TAG, "nearest latlangs> " + nearestLocations.size());
        List<Place> nearestPlaces = new ArrayList<>(nearestLocations.size());
        for (RestaurantLocation location : nearestLocations) {
            Place place = getRestaurantById(db, location.getId());
            if (place != null) {
                // The distance is copied onto the place because sortPlaces orders by
                // Place.getDistance.
                place.setDistance(location.getDistance());
                nearestPlaces.add(place);
            }
        }

        return sortPlaces(nearestPlaces);
    }

    @Override
    public int getPlaceType() {
        return Place.PLACE_RESTAURANT;
    }

    /**
     * Runs the lookup on an AsyncTask worker thread and delivers the cursor to the callback on the
     * main thread; nothing here closes it. A null filter selects every restaurant.
     */
    @Override
    public void query(final Filter filter, final OnQueryCallback callback) {
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();

                String selection;
                Cursor result;

                if (filter == null) {
                    result = db.query("restaurant", Restaurant.COLUMNS, null,
                            null, null, null, null);
                } else {
                    CityRegion cityRegion = filter.getCityRegion();
                    FoodType foodType = filter.getFoodType();
                    PriceType priceType = filter.getPriceType();
                    RestaurantType restaurantType = (RestaurantType) filter.getPlaceType();
                    String query = filter.getQuery();

                    List<Place> cityRegionPlaces = null;
                    if (cityRegion != null) {
                        cityRegionPlaces = CityRegionPlaceConnection
                                .getPlacesByCityRegion(RestaurantData.this, cityRegion, db);
                    }

                    List<Place> foodTypePlaces = null;
                    if (foodType != null) {
                        foodTypePlaces = FoodTypePlaceConnection
                                .getplacesByFoodType(RestaurantData.this, foodType, db);

                    }

                    List<Place> restaurantTypePlaces = null;
                    if (restaurantType != null) {
                        restaurantTypePlaces = RestaurantTypePlaceConnection
                                .getPlacesByRestaurantType(RestaurantData.this,
                                        restaurantType,
                                        db);

                    }

                    // Intersects the id lists of the filters that are set. A null list means that
                    // filter is unused, so with none set candidPlaces stays null and no id
                    // condition is added. The first non-null list is changed in place by the later
                    // merges.
                    List<Place> candidPlaces = null;
                    candidPlaces = mergePlaceList(candidPlaces, cityRegionPlaces);
                    candidPlaces = mergePlaceList(candidPlaces, foodTypePlaces);
                    candidPlaces = mergePlaceList(candidPlaces, restaurantTypePlaces);
                    String idsSelection = null;

                    if (candidPlaces != null) {
                        if (candidPlaces.size() == 0) {
                            idsSelection = "RestaurantId IN ( )";
                        } else {
                            idsSelection = "RestaurantId IN (" + serialize(candidPlaces) + ")";
                        }
                    }

                    // Filter by price
                    String priceTypeSelection = null;
                    if (priceType != null) {
                        // For example, a price type with id 2 gives PriceClass=2.
                        priceTypeSelection = "PriceClass=" + priceType.getId();
                    }

                    // Filter by query
                    String querySelection = null;
                    String[] selectionArgs = null;
                    // A null or empty query adds no condition, and selectionArgs is set only
                    // together with the single ? placeholder, so their counts match. Wrapping the
                    // text in % matches it anywhere in the name, so 'zz' matches 'Pizza'.
                    if (query != null && query.length() > 0) {
                        querySelection = "Name LIKE ?";
                        selectionArgs = new String[]{"%" + query + "%"};
                    }


                    // Joins the optional conditions with AND. With no id list, price id 2 and a
                    // name query, the selection becomes (PriceClass=2 AND Name LIKE ?); with none
                    // set it stays null and every row is returned.
                    selection = mergeSelection(idsSelection, priceTypeSelection);
                    selection = mergeSelection(selection, querySelection);

                    Log.i(TAG, "Selection is: " + selection);

                    result = db.query("restaurant", Restaurant.COLUMNS, selection,
                            selectionArgs, null, null, null);
                }


                return result;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                callback.onQueryResultReady(cursor);
            }
        }.execute();
    }

    @Override
    public Place getPlace(Cursor cursor) {
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();
        return Restaurant.parseCursor(cursor, db);
    }

    /**
     * Intersects two lists by id, where null means no constraint: null plus a list gives that
     * list. Two lists keep only the entries of originalPlaces whose id is also in otherPlaces, so
     * ids a, b, c merged with b, c, d leave b, c. originalPlaces is changed in place and returned,
     * not copied.
     */
    private List<Place> mergePlaceList(List<Place> originalPlaces, List<Place> otherPlaces) {
        List<Place> candidPlaces = originalPlaces;

        if (candidPlaces == null) {
            candidPlaces = otherPlaces;
        } else if (otherPlaces != null) {
            // Removals are collected first and applied after the scan, because removing while
            // indexing through the list would skip elements.
            List<Place> removingPlaces = new ArrayList<>(candidPlaces.size() + 1);

            for (int i = 0; i < candidPlaces.size(); i++) {
                Place place = candidPlaces.get(i);

                boolean exists = false;
                for (Place otherPlace : otherPlaces) {
                    if (place.getId().equals(otherPlace.getId())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists)
                    removingPlaces.add(place);
            }

            for (int i = 0; i < removingPlaces.size(); i++) {
                candidPlaces.remove(removingPlaces.get(i));
            }
        }

        return candidPlaces;
    }

    /**
     * Builds a quoted, comma-separated list: ids a and b give 'a', 'b'. Trimming the last two
     * characters drops the trailing comma and space. The caller passes only a non-empty list,
     * because an empty one would make substring throw.
     */
    private String serialize(List<Place> candidPlaces) {
        String result = "";
        for (Place place : candidPlaces) {
            result += "'" + place.getId() + "', ";
        }
        return result.substring(0, result.length() - 2);
    }

    /**
     * A null otherSelection leaves the original unchanged, a null original takes the other, and
     * two conditions become (a AND b).
     */
    private String mergeSelection(String originalSelection, String otherSelection) {
        String result = originalSelection;

        if (otherSelection != null) {
            if (result == null) {
                result = otherSelection;
            } else {
                result = "(" + originalSelection + " AND " + otherSelection + ")";
            }
        }

        return result;
    }

    /**
     * Insertion sort: each place goes before the first sorted place it is prior to, or at the end.
     * A place ranked equal to earlier ones lands after them, so ties keep their input order.
     */
    private List<Place> sortPlaces(List<Place> places) {
        List<Place> sortedPlaces = new ArrayList<>(places.size());
        for (Place place : places) {
            int index = 0;
            for (; index < sortedPlaces.size(); index++) {
                Place sortedPlace = sortedPlaces.get(index);
                if (isPrior(place, sortedPlace)) {
                    break;
                }
            }
            sortedPlaces.add(index, place);
        }
        return sortedPlaces;
    }

    /**
     * Featured status decides first, and distance only breaks ties within the same status. A
     * featured place 900 m away comes before a plain one 50 m away, while two plain places at 50 m
     * and 900 m are ordered by distance.
     */
    private boolean isPrior(Place first, Place second) {
        if (first.isFeaturedOnMobileNearMe() && !second.isFeaturedOnMobileNearMe()) {
            return true;
        }

        if (!first.isFeaturedOnMobileNearMe() && second.isFeaturedOnMobileNearMe()) {
            return false;
        }

        return first.getDistance() < second.getDistance();
    }
}
