/*
 * Opens the app's single SQLite database through a SQLiteOpenHelper singleton. On first creation
 * it builds every table by calling each data class's static onCreate in a fixed order. Lookup
 * types and locations come first, then the place connection tables and menus, then coffeeshops,
 * restaurants, popular and featured places, and finally recent restaurants. The calls that receive
 * the context can use it to fill their tables from bundled assets, as FeaturedData does.
 */
package garterio.royagaran.com.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.coffeeshop.CoffeeshopLocationData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypePlaceConnection;
import garterio.royagaran.com.data.menu.MenuCategoryData;
import garterio.royagaran.com.data.menu.MenuItemData;
import garterio.royagaran.com.data.restaurant.RecentRestaurants;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.data.restaurant.RestaurantLocationData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypeData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypePlaceConnection;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.data.type.cityregion.CityRegionPlaceConnection;
import garterio.royagaran.com.data.type.foodtype.FoodTypeData;
import garterio.royagaran.com.data.type.foodtype.FoodTypePlaceConnection;
import garterio.royagaran.com.data.type.pricetype.PriceTypeData;
import garterio.royagaran.com.data.type.situation.PlaceSituationsConnection;

/**
 * SQLite database file for Garterio
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade is empty, so raising this number runs no schema change on existing databases.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "garterio.royagaran.com.data";

    private static DatabaseHelper instance = null;

    /**
     * Always the application context passed in by getInstance. onCreate hands it to the table
     * classes that load assets.
     */
    private Context mContext;

    /**
     * Keeps the application context of the given one for onCreate, which reads assets through it,
     * so no activity is held for the life of the process. The lazy check is not synchronized.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());

        return instance;
    }

    private DatabaseHelper(Context context) {
        // A null cursor factory gives the default cursors. The file is only opened, and onCreate
        // only run, at the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION. With an empty body, existing
     * tables and rows stay untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing
    }

    /**
     * Runs once, when the database file does not exist yet. SQLiteOpenHelper wraps it in a
     * transaction, so an exception thrown here leaves no half-created database behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        CityRegionData.onCreate(mContext, db);
        FoodTypeData.onCreate(mContext, db);
        PriceTypeData.onCreate(mContext, db);
        RestaurantTypeData.onCreate(mContext, db);
        CoffeeshopTypeData.onCreate(mContext, db);

        RestaurantLocationData.onCreate(mContext, db);
        CoffeeshopLocationData.onCreate(mContext, db);

        // These connection calls get only the database, not the context.
        PlaceSituationsConnection.onCreate(db);
        CityRegionPlaceConnection.onCreate(db);
        FoodTypePlaceConnection.onCreate(db);
        PlacePhotosConnection.onCreate(db);

        RestaurantTypePlaceConnection.onCreate(db);
        CoffeeshopTypePlaceConnection.onCreate(db);

        MenuCategoryData.onCreate(db);
        MenuItemData.onCreate(db);

        // The place tables are created after every lookup, connection and menu table above.
        CoffeeShopData.onCreate(mContext, db);
        RestaurantData.onCreate(mContext, db);
        PopularRestaurantData.onCreate(mContext, db);
        FeaturedData.onCreate(mContext, db);

        // Created last; it receives only the database.
        RecentRestaurants.onCreate(db);
    }
}
