/*
 * Runs a full sync in two phases. First it fetches everything from the server into one SyncData,
 * using a readable database; then it writes the collected lists through a writable database and
 * reloads the in-memory caches. A failure while fetching the basic type lists or the restaurant
 * updates ends the sync before any write. Popular restaurants, coffeeshops and recent restaurants
 * may fail, which is only logged. The restaurant and coffeeshop tokens returned by their fetches
 * are stored in AppStatus and sent on the next sync.
 */
package garterio.royagaran.com.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.FeaturedData;
import garterio.royagaran.com.data.PopularRestaurantData;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData;
import garterio.royagaran.com.data.restaurant.RecentRestaurants;
import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypeData;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.data.type.foodtype.FoodTypeData;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";
    private Context mContext;
    private AppStatus mAppStatus;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    /**
     * Shared by both constructors, so the context and AppStatus are set whichever one the
     * framework calls.
     */
    private void initialize(Context context) {
        mContext = context;
        mAppStatus = AppStatus.getIntance(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "Sync started");

        // The read handle is passed to the restaurant and coffeeshop fetches for their parsers.
        // Writing happens later through a separate writable handle.
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getReadableDatabase();
        SyncData syncData = new SyncData();

        try {
            Log.i(TAG, "Fetching basic data");

            // All four must succeed; an exception from any of them ends the sync before the
            // restaurant fetch.
            SyncCityRegions.syncCityRegions(syncData);
            SyncRestaurantTypes.syncRestaurantTypes(syncData);
            SyncFoodTypes.syncFoodTypes(syncData);
            SyncCoffeeshopTypes.syncCoffeeshopTypes(syncData);
        } catch (Exception e) {
            Log.e(TAG, "Fetching baisc data failed", e);
            // Sync failed.
            syncFailed();
            return;
        }

        try {
            Log.i(TAG, "Getting restaurants update data");

            // The token is saved only after syncRestaurants returns. If the fetch throws, the
            // stored token stays as it was, and the next sync asks again from that same point.
            String restaurantsToken = mAppStatus.getSyncRestaurantsUpdateToken();
            restaurantsToken = SyncRestaurants.syncRestaurants(syncData, db, restaurantsToken);
            mAppStatus.setSyncRestaurantsUpdateToken(restaurantsToken);
        } catch (Exception e) {
            Log.e(TAG, "Sync failed in restaurants section", e);
            // Sync failed.
            syncFailed();
            return;
        }

        // Optional step: a failure is logged, and the sync goes on without these results.
        try {
            Log.i(TAG, "Getting popular restaurants");
            SyncPopularRestaurants.syncPopularRestaurants(syncData);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get popular restaurants", e);
        }

        try {
            Log.i(TAG, "Getting coffeeshops update data");

            // Same token handling as the restaurants step, but a failure here only logs and does
            // not stop the sync.
            String coffeeshopsToken = mAppStatus.getSyncCoffeeshopsUpdateToken();
            coffeeshopsToken = SyncCoffeeshops.syncCoffeeshops(syncData, db, coffeeshopsToken);
            mAppStatus.setSyncCoffeeshopsUpdateToken(coffeeshopsToken);
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch coffeeshops update data");
        }

        try {
            Log.i(TAG, "Getting recent restaurants");
            SyncRecentRestaurants.syncRecentRestaurants(syncData);
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch recent restaurants", e);
        }

        Log.i(TAG, "Writing fetched data to the database");
        // Writes start only after every fetch has run, so a failure in a required fetch leaves the
        // database untouched.
        db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
        Log.i(TAG, "Writing basic data");
        CityRegionData.updateCityRegions(syncData.cityRegions, db);
        RestaurantTypeData.updateRestaurantTypes(syncData.restaurantTypes, db);
        FoodTypeData.updateFoodTypes(syncData.foodTypes, db);
        CoffeeshopTypeData.updateCoffeeshopTypes(syncData.coffeeshopTypes, db);
        // The caches reload only after all four type tables have been written, so each cache reads
        // the updated rows.
        CityRegionData.getInstance(db).reload(db);
        RestaurantTypeData.getInstance(db).reload(db);
        FoodTypeData.getInstance(db).reload(db);
        CoffeeshopTypeData.getInstance(db).reload(db);

        Log.i(TAG, "Updating restaurants");
        RestaurantData.updateRestaurants(syncData.restaurants, db);
        RestaurantData.deleteRestaurants(syncData.restaurantsDeleteList, db);

        Log.i(TAG, "Updating popular restaurants");
        PopularRestaurantData.updatePopularRestaurants(syncData.popularRestaurants, db);
        // The popular and recent caches are rebuilt right after their table update, from the
        // context rather than from db.
        PopularRestaurantData.getInstance(mContext).reload(mContext);

        Log.i(TAG, "Updating recent restaurants");
        RecentRestaurants.updateRecentRestaurants(syncData.recentRestaurants, db);
        RecentRestaurants.getInstance(mContext).reload(mContext);

        Log.i(TAG, "Updating coffeeshops");
        CoffeeShopData.updateCoffeeshops(syncData.coffeeShops, db);
        CoffeeShopData.deleteCoffeeShops(syncData.coffeeshopsDeleteList, db);

        // Featured restaurants are fetched and written in one call after all other writes. A
        // failure here is logged and does not undo earlier writes.
        try {
            Log.i(TAG, "Syncing featured restaurants");
            SyncFeatureds.syncFeatureds(db);
            FeaturedData.getInstance(mContext).reload(mContext);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get featured restaurants", e);
        }

        Log.i(TAG, "Sync finished");
    }

    private void syncFailed() {
    }
}
