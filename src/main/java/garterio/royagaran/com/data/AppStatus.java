/*
 * Keeps app-wide settings in one private SharedPreferences file: the last known location, a
 * password hash, the signed-in user as JSON, an intro-shown flag and two sync update tokens. Every
 * setter writes synchronously with commit(). The user is also cached in mUser: it is parsed from
 * its JSON on the first getUser call and cleared by logout. hasNetwork asks the
 * ConnectivityManager, and createSyncAccount registers the sync account and its periodic sync.
 */
package garterio.royagaran.com.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import garterio.royagaran.com.user.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application-wide status
 */

public class AppStatus {
    private static final String TAG = "AppStatus";

    private static final String PREFERENCES = "garterio.royagaran.com";

    public static final String APP_AUTHORITY = "garterio.royagaran.com";
    public static final String APP_ACCOUNT_NAME = "Garterio";
    public static final String APP_ACCOUNT_TYPE = "garterio.com";
    /**
     * 72 * 60 * 60 = 259200. ContentResolver.addPeriodicSync takes its period in seconds.
     */
    private static final long SYNC_FREQUENCY = 72 * 60 * 60; // 72 hour (in seconds)

    private static final String LAST_LOCATION_PROVIDER = "provider";
    private static final String LAST_LOCATION_LATITUDE = "latitude";
    private static final String LAST_LOCATION_LONGITUDE = "longitude";
    private static final String LAST_LOCATION_ACCURACY = "accuracy";
    private static final String LAST_LOCATION_TIME = "time";
    private static final String PASSWORD_HASH = "password_hash";
    private static final String USER = "user";
    private static final String FIDICLUB_INTRO_SHOWN = "fidiclub";

    private static final String SYNC_UPDATE_RESTAURANTS_TOKEN = "sync_restaurants_update_token";
    private static final String SYNC_UPDATE_COFFEESHOPS_TOKEN = "sync_coffeeshops_update_token";

    private static AppStatus instance = null;

    private SharedPreferences mPrefs;
    private ConnectivityManager mConnectivityManager;

    private User mUser = null;

    /**
     * Built once from the application context, so the held preferences and ConnectivityManager are
     * not tied to an activity. On later calls the context argument is ignored.
     */
    public static AppStatus getIntance(Context context) {
        if (instance == null)
            instance = new AppStatus(context.getApplicationContext());

        return instance;
    }

    /**
     * addAccountExplicitly returns false when the account already exists, so the periodic sync is
     * only registered when the account is first added. The Account object is returned in either
     * case.
     */
    public static Account createSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(APP_ACCOUNT_NAME, APP_ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            ContentResolver.addPeriodicSync(newAccount, APP_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
        }
        return newAccount;
    }

    private AppStatus(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Latitude and longitude are stored as strings because SharedPreferences has no double setter,
     * and putFloat would drop precision. The provider is written together with them, and
     * getLastLocation uses it as the marker that a location exists.
     */
    public void setLastLocation(Location location) {
        mPrefs.edit()
                .putString(LAST_LOCATION_PROVIDER, location.getProvider())
                .putString(LAST_LOCATION_LATITUDE, String.valueOf(location.getLatitude()))
                .putString(LAST_LOCATION_LONGITUDE, String.valueOf(location.getLongitude()))
                .putFloat(LAST_LOCATION_ACCURACY, location.getAccuracy())
                .putLong(LAST_LOCATION_TIME, location.getTime())
                .commit();
    }

    /**
     * Returns null until setLastLocation has run once. The "0" and 0 defaults only apply if the
     * provider is stored but another key is missing.
     */
    public Location getLastLocation() {
        Location result = null;

        String provider = mPrefs.getString(LAST_LOCATION_PROVIDER, null);
        if (provider == null) {
            Log.d(TAG, "last location is null, no provider");
        } else {
            result = new Location(provider);
            result.setLatitude(Double.valueOf(mPrefs.getString(LAST_LOCATION_LATITUDE, "0")));
            result.setLongitude(Double.valueOf(mPrefs.getString(LAST_LOCATION_LONGITUDE, "0")));
            result.setAccuracy(mPrefs.getFloat(LAST_LOCATION_ACCURACY, 0));
            result.setTime(mPrefs.getLong(LAST_LOCATION_TIME, 0));
            Log.d(TAG, "last location retrieved:" + result.getLatitude() + ", " + result.getLongitude());
        }
        return result;
    }

    public boolean hasNetwork() {
        // getActiveNetworkInfo is null when no network is active, so this returns false in that
        // case.
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void setPasswordHash(String passwordHash) {
        mPrefs.edit().putString(PASSWORD_HASH, passwordHash).commit();
    }

    public String getPasswordHash() {
        return mPrefs.getString(PASSWORD_HASH, null);
    }

    public void setUser(User user) {
        // The cache is set before the write, so getUser returns this user even if the JSON
        // conversion fails; the stored JSON then stays as it was. The user must not be null,
        // because toJson is called on it.
        mUser = user;
        try {
            mPrefs.edit().putString(USER, user.toJson().toString()).commit();
        } catch (JSONException e) {
            Log.e(TAG, "Could not convert user to json.", e);
        }
    }

    public void logout() {
        mUser = null;
        // Removes both keys in one commit, so hasUser reports false afterwards.
        mPrefs.edit().remove(USER).remove(PASSWORD_HASH).commit();
    }

    /**
     * Reads the stored JSON only while nothing is cached. After a failed parse the entry is
     * removed, so later calls return null at once and hasUser turns false.
     */
    public User getUser() {
        if (mUser == null) {
            String jUser = mPrefs.getString(USER, null);
            if (jUser == null)
                return null;
            try {
                mUser = User.fromJson(new JSONObject(jUser));
            } catch (JSONException e) {
                mPrefs.edit().remove(USER).commit();
                Log.e(TAG, "Could not convert json to user.", e);
                return null;
            }
        }
        return mUser;
    }

    /**
     * Looks only at the stored entry, not at the in-memory mUser.
     */
    public boolean hasUser() {
        return mPrefs.contains(USER);
    }

    public void setFidiclubIntroShown() {
        mPrefs.edit().putBoolean(FIDICLUB_INTRO_SHOWN, true).commit();
    }

    public boolean isFidiclubIntroShown() {
        return mPrefs.getBoolean(FIDICLUB_INTRO_SHOWN, false);
    }

    /**
     * Null until a token has been saved; restaurants and coffeeshops each keep their own token.
     */
    public String getSyncRestaurantsUpdateToken() {
        return mPrefs.getString(SYNC_UPDATE_RESTAURANTS_TOKEN, null);
    }

    public void setSyncRestaurantsUpdateToken(String token) {
        mPrefs.edit().putString(SYNC_UPDATE_RESTAURANTS_TOKEN, token).commit();
    }

    public String getSyncCoffeeshopsUpdateToken() {
        return mPrefs.getString(SYNC_UPDATE_COFFEESHOPS_TOKEN, null);
    }

    public void setSyncCoffeeshopsUpdateToken(String token) {
        mPrefs.edit().putString(SYNC_UPDATE_COFFEESHOPS_TOKEN, token).commit();
    }
}
