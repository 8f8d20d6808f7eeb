/*
 * Keeps the local coffeeshop table and its link tables in step with JSON data, and answers lookups
 * and filtered searches for coffeeshop places. When the database is created, the table is made and
 * filled from a bundled JSON asset. The sync path instead parses a JSON array into CoffeeShop
 * objects first, then writes them with updateCoffeeshops and removes rows with deleteCoffeeShops.
 * Each write updates the situation, city region, type, photo and menu links before inserting or
 * updating the coffeeshop row by id. Instance methods read through the DatabaseHelper singleton,
 * and query runs its SQL off the UI thread and hands the open cursor to a callback.
 */
package garterio.royagaran.com.data.coffeeshop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.PlacePhotosConnection;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopType;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypePlaceConnection;
import garterio.royagaran.com.data.menu.MenuCategoryData;
import garterio.royagaran.com.data.menu.MenuItemData;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.cityregion.CityRegionPlaceConnection;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.data.type.situation.PlaceSituationsConnection;
import garterio.royagaran.com.sync.SyncData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CoffeeShopData implements PlaceData {

    private static final String TAG = "CoffeeShopData";

    /**
     * Must run against a database with no coffeeshop table yet, since the CREATE TABLE has no IF
     * NOT EXISTS. An I/O failure on the asset is only logged, which leaves the table empty or
     * holding only the shops written before the failure.
     */
    public static void onCreate (Context context, SQLiteDatabase db) {

        // Create Coffeeshops table:
        db.execSQL("CREATE TABLE coffeeshop ( CoffeeshopId TEXT, Name TEXT, "
                + "Address TEXT, Description TEXT, HasBreakfast INTEGER, "
                + "HasLiveMusic INTEGER, HasWiFiInternet INTEGER, "
                + "HasPos INTEGER, IsGarterioClubMember INTEGER, "
                + "ParkingPlaceEasilyFound INTEGER, Phone TEXT, "
                + "PriceClass INTEGER, Rate REAL, "
                + "Latitude REAL, Longitude REAL, "
                + "ServiceFee TEXT, SmokingAllowed INTEGER, "
                + "ThumbnailUrl TEXT, WorkingHours TEXT )");

        // Import data from the assets to the DB:
        try (InputStream input = context.getAssets().open("Garterio-Data/all-Coffeeshops.json")) {
            // No charset is given, so InputStreamReader decodes the asset with the platform
            // default charset.
            JsonReader reader = new JsonReader(
                    new InputStreamReader(input));

            parseCoffeeShops(reader, db);

        } catch (IOException e) {
            Log.e(TAG, "Could not load coffeeShops data from assets.", e);
        }

    }

    /**
     * Reads one JSON array and writes each element as soon as it is parsed, so a failure partway
     * through keeps the shops already stored. The reader must sit at the start of an array, and
     * one menu category lookup is fetched here and reused for every shop.
     */
    public static void parseCoffeeShops (JsonReader reader, SQLiteDatabase db) throws IOException {

        reader.beginArray();

        MenuCategoryData menuCategoryData = MenuCategoryData.getInstance(db);

        while (reader.hasNext()) {

            // A fresh SyncData is made for each shop here, unlike parseCoffeeShopsSync, which
            // passes the caller's single SyncData for the whole array.
            CoffeeShop coffeeShop = CoffeeShop.parseJsonReader(reader, db, new SyncData());

            PlaceSituationsConnection.update(db, coffeeShop);

            CityRegionPlaceConnection.update(db, coffeeShop);

            CoffeeshopTypePlaceConnection.update(db, coffeeShop);

            PlacePhotosConnection.update(db, coffeeShop);

            MenuItemData.update (coffeeShop, menuCategoryData, db);

            ContentValues cv = coffeeShop.asContentValues();

            // The id is looked up first: an absent id is inserted and an existing one is
            // overwritten, so an id that appears again updates its row instead of adding a second
            // one.
            Cursor c = db.query("coffeeshop", null, "CoffeeshopId=?", new String[] { coffeeShop.getId() }, null, null, null);

            if (c.getCount() == 0) {
                db.insert("coffeeshop", null, cv);
            } else {
                db.update("coffeeshop", cv, "CoffeeshopId=?", new String[] { coffeeShop.getId() });
            }

            // Only the row count was needed, so the cursor is closed on every pass.
            c.close();

        }

        reader.endArray();

    }

    /**
     * Only parses and collects the shops; the link and row writes that parseCoffeeShops does
     * inline are left to updateCoffeeshops. The list grows past its initial capacity of 10 as
     * needed.
     */
    public static List<CoffeeShop> parseCoffeeShopsSync (JsonReader reader, SQLiteDatabase db, SyncData syncData) throws IOException {

        List<CoffeeShop> coffeeShops = new ArrayList<>(10);

        reader.beginArray();

        while (reader.hasNext()) {

            CoffeeShop coffeeShop = CoffeeShop.parseJsonReader(reader, db, syncData);
            coffeeShops.add(coffeeShop);
        }

        reader.endArray();

        return coffeeShops;

    }

    /**
     * Applies the same per-shop steps as parseCoffeeShops to an already parsed list, including the
     * insert-or-update by id. An empty list writes nothing.
     */
    public static void updateCoffeeshops (List<CoffeeShop> coffeeShops, SQLiteDatabase db) {

        MenuCategoryData menuCategoryData = MenuCategoryData.getInstance(db);

        for (CoffeeShop coffeeShop : coffeeShops) {

            PlaceSituationsConnection.update(db, coffeeShop);

            CityRegionPlaceConnection.update(db, coffeeShop);

            CoffeeshopTypePlaceConnection.update(db, coffeeShop);

            PlacePhotosConnection.update(db, coffeeShop);

            MenuItemData.update (coffeeShop, menuCategoryData, db);

            ContentValues cv = coffeeShop.asContentValues();

            Cursor c = db.query("coffeeshop", null, "CoffeeshopId=?", new String[] { coffeeShop.getId() }, null, null, null);

            if (c.getCount() == 0) {
                db.insert("coffeeshop", null, cv);
            } else {
                db.update("coffeeshop", cv, "CoffeeshopId=?", new String[] { coffeeShop.getId() });
            }

            c.close();
        }

    }

    /**
     * Issues one DELETE per id, and an id with no matching row changes nothing. Only the
     * coffeeshop table is touched here.
     */
    public static void deleteCoffeeShops (List<String> coffeeShopIds, SQLiteDatabase db) {

        for (String coffeeShopId : coffeeShopIds) {
            db.delete("coffeeshop", "CoffeeshopId=?", new String[] { coffeeShopId });
        }

    }

    /**
     * Used to reach the DatabaseHelper singleton on every read.
     */
    private Context mContext;

    public CoffeeShopData (Context context) {

        mContext = context;
    }

    /**
     * The db argument is ignored; the lookup opens its own readable database through mContext.
     */
    @Override
    public Place getPlaceById(SQLiteDatabase db, String placeId) {
        return getCoffeeShopById(placeId);
    }

    /**
     * Returns null when no row has the id. If several rows share it, the first row the cursor
     * returns is used.
     */
    public CoffeeShop getCoffeeShopById (String coffeeShopId) {

        CoffeeShop coffeeShop = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();

        Cursor c = db.query("coffeeshop", CoffeeShop.COLUMNS, "CoffeeshopId=?", new String[] { coffeeShopId }, null, null, null);

        if (c.getCount() != 0) {
            c.moveToFirst();

            coffeeShop = CoffeeShop.parseCursor(c, db);
        }

        c.close();

        return coffeeShop;
    }

    /**
     * Parses the row the cursor is currently on, so the caller must position it first. The cursor
     * is neither moved nor closed.
     */
    @Override
    public Place getPlace(Cursor c) {

        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();

        return CoffeeShop.parseCursor(c, db);
    }

    @Override
    public int getPlaceType () {
        return Place.PLACE_COFFEESHOP;
    }

    /**
     * The SQL runs in doInBackground, and the cursor reaches the callback in onPostExecute on the
     * UI thread. The cursor is never closed here, so the callback owns it. A null filter returns
     * every coffeeshop.
     */
    @Override
    public void query(final Filter filter, final OnQueryCallback callback) {


        AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor> () {

            @Override
            protected Cursor doInBackground(Void... params) {

                SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();

                Cursor c = null;

                if (filter == null) {

                    c = db.query("coffeeshop", CoffeeShop.COLUMNS, null, null, null, null, null);
                } else {

                    CityRegion cityRegion = filter.getCityRegion();
                    PriceType priceType = filter.getPriceType();
                    // The filter's place type must be a CoffeeshopType or null, otherwise this
                    // cast throws.
                    CoffeeshopType coffeeshopType = (CoffeeshopType) filter.getPlaceType();
                    String query = filter.getQuery();

                    List<Place> cityRegionPlaces = null;

                    if (cityRegion != null) {
                        cityRegionPlaces = CityRegionPlaceConnection.getPlacesByCityRegion(CoffeeShopData.this, cityRegion, db);
                    }

                    List<Place> coffeeshopTypePlaces = null;

                    if (coffeeshopType != null) {
                        coffeeshopTypePlaces = CoffeeshopTypePlaceConnection.getPlacesByCofeeshopType(CoffeeShopData.this, coffeeshopType, db);
                    }

                    // The region and type results are intersected by id. candidPlaces stays null
                    // only when neither filter is set, and then no id condition is added to the
                    // selection.
                    List<Place> candidPlaces = mergePlaceList(cityRegionPlaces, coffeeshopTypePlaces);


                    String idsSelection = null;

                    if (candidPlaces != null) {

                        // An empty candidate list still produces an IN clause with no values,
                        // which SQLite accepts and which matches no row, so the filter is kept
                        // rather than dropped.
                        if (candidPlaces.size() == 0) {
                            idsSelection = "CoffeeshopId IN ( )";
                        } else {
                            idsSelection = "CoffeeshopId IN (" + serialize(candidPlaces) + ")";
                        }
                    }



                    String priceTypeSelection = null;

                    if (priceType != null) {

                        // PriceClass is compared to the price type's id.
                        priceTypeSelection = "PriceClass=" + priceType.getId();
                    }



                    String querySelection = null;

                    if ((query != null) && (query.length() > 0)) {
                        // Quotes are doubled so the text stays inside the SQL literal
                        querySelection = "Name LIKE '%" + query.replace("'", "''") + "%'";
                    }

                    // Example: a region and type that both match shop x, price id 2 and text ab
                    // give "(CoffeeshopId IN ('x') AND (PriceClass=2 AND Name LIKE '%ab%'))". With
                    // no part set, the selection is null and every row comes back.
                    String selection = mergeSelection(idsSelection, mergeSelection(priceTypeSelection, querySelection));

                    Log.i(TAG, "Selection is: " + selection);

                    c = db.query("coffeeshop", CoffeeShop.COLUMNS,
                            selection,
                            null, null, null, null);
                }

                return c;
            }

            @Override
            protected void onPostExecute(Cursor result) {
                callback.onQueryResultReady(result);
            }
        };

        task.execute((Void[]) null);

    }

    /**
     * Returns the intersection when both lists are present, otherwise whichever one is not null,
     * or null. The result is cityRegionPlaces itself, trimmed in place, so the caller's list is
     * changed. Places are matched by getId, kept places stay in their original order, and the cost
     * grows with the product of the two list sizes.
     */
    private List<Place> mergePlaceList (List<Place> cityRegionPlaces, List<Place> coffeeshopTypePlaces) {

        List<Place> candidPlaces = cityRegionPlaces;

        if (candidPlaces == null) {
            candidPlaces = coffeeshopTypePlaces;
        } else if (coffeeshopTypePlaces != null) {

            List<Place> removingPlaces = new ArrayList<>(candidPlaces.size() + 1);

            for (int i = 0; i < candidPlaces.size(); i++) {

                Place place = candidPlaces.get(i);

                boolean exists = false;

                for (Place p : coffeeshopTypePlaces) {

                    if (place.getId().equals(p.getId())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    removingPlaces.add(place);
                }

            }

            // Removal waits for this second loop so the first loop's indices stay valid during the
            // scan.
            for (int i = 0; i < removingPlaces.size(); i++) {
                candidPlaces.remove(removingPlaces.get(i));
            }

        }

        return candidPlaces;
    }

    /**
     * Quotes each id and strips the trailing ", " left by the loop, so ids a and b give "'a',
     * 'b'". The list must not be empty, since the substring end would then be negative; query
     * checks for that first.
     */
    private String serialize (List<Place> places) {

        String s = "";

        for (Place place : places)
            s += "'"+place.getId()+"', ";

        return s.substring(0, s.length() - 2);
    }

    /**
     * Joins two optional selections with AND inside parentheses and drops a null side. So (null,
     * "B") gives "B", ("A", null) gives "A", and two nulls give null.
     */
    private String mergeSelection (String sel1, String sel2) {

        String r = null;

        if (sel2 != null) {

            if (sel1 == null) {
                r = sel2;
            } else {
                r = "("+ sel1 + " AND " + sel2 +")";
            }

        } else {
            r = sel1;
        }

        return r;
    }

}
