/*
 * Parses a JSON array of categories into ProviderCategory objects, each holding the Provider list
 * parsed from its "Providers" array, and carries a single provider between Android components as a
 * Parcelable. Parsing runs getProviderCategories, then getCategory, then getProviders, then
 * fromJson; each step uses the throwing JSONObject getters, so one missing or mistyped key in any
 * provider aborts the whole call with a JSONException. For restaurant or coffee-shop providers,
 * getPlace looks up the matching Place by venue id in the local database on a background thread
 * and hands it to a PlaceCallback.
 */
package garterio.royagaran.com.fidiclub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Provider implements Parcelable {

    private static final String TAG = "Provider";

    /**
     * Key of the provider array inside each category object.
     */
    private static final String PROVIDERS = "Providers";

    /**
     * Shares its value with NAME; this one is read from a category object, NAME from a provider
     * object.
     */
    private static final String CATEGORY_NAME = "Name";
    private static final String PROVIDER_ID = "ProviderId";
    private static final String IMAGE_URL = "LogoImageUrl";
    private static final String NAME = "Name";
    private static final String DISCOUNT_PERCENT = "DiscountPercent";
    private static final String DISCOUNT_INFO = "DiscountInfo";
    private static final String IS_FEATURED = "IsFeatured";
    private static final String ADDRESS = "Address";
    private static final String EXTRA_INFORMATION = "ExtraInformation";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String WEBSITE = "WebsireUrl";
    private static final String VENUE_ID = "VenueId";
    private static final String IS_RESTAURANT = "IsRestaurant";
    private static final String IS_COFFEESHOP = "IsCoffeeshop";

    /**
     * Returns the categories in array order; an empty array gives an empty list.
     */
    public static List<ProviderCategory> getProviderCategories(JSONArray jCategories)
            throws JSONException {

        List<ProviderCategory> categories = new ArrayList<>(jCategories.length() + 1);

        for(int i = 0; i < jCategories.length(); i++) {

            categories.add(getCategory(jCategories.getJSONObject(i)));
        }

        return categories;
    }

    /**
     * The providers are parsed before the category is returned, so a failing provider leaves no
     * half-built category behind.
     */
    private static ProviderCategory getCategory(JSONObject jCategory) throws JSONException {

        ProviderCategory category = new ProviderCategory();
        category.mName = jCategory.getString(CATEGORY_NAME);
        category.mProviders = getProviders(jCategory.getJSONArray(PROVIDERS));

        return category;
    }

    private static List<Provider> getProviders(JSONArray jProviders) throws JSONException {

        List<Provider> providers = new ArrayList<>(jProviders.length() + 1);

        for(int i = 0; i < jProviders.length(); i++) {
           Provider provider = Provider.fromJson(jProviders.getJSONObject(i));
            providers.add(provider);
        }

        return providers;
    }

    /**
     * Every field is required: getString, getInt, getDouble and getBoolean throw JSONException
     * when a key is missing or its value cannot be converted, rather than falling back to a
     * default.
     */
    private static Provider fromJson(JSONObject jProvider) throws JSONException {

        Provider provider = new Provider();
        provider.mId = jProvider.getString(PROVIDER_ID);
        provider.mImageUrl = jProvider.getString(IMAGE_URL);
        provider.mName = jProvider.getString(NAME);
        provider.mDiscountPercent = jProvider.getInt(DISCOUNT_PERCENT);
        provider.mDiscountInfo = jProvider.getString(DISCOUNT_INFO);
        provider.mIsFeatured = jProvider.getBoolean(IS_FEATURED);
        provider.mAddress = jProvider.getString(ADDRESS);
        provider.mExtraInformation = jProvider.getString(EXTRA_INFORMATION);
        provider.mLatitude = jProvider.getDouble(LATITUDE);
        provider.mLongitude = jProvider.getDouble(LONGITUDE);
        provider.mWebsite = jProvider.getString(WEBSITE);
        provider.mVenueId = jProvider.getString(VENUE_ID);
        provider.mIsRestaurant = jProvider.getBoolean(IS_RESTAURANT);
        provider.mIsCoffeeshop = jProvider.getBoolean(IS_COFFEESHOP);

        return provider;
    }

    /**
     * Groups the providers listed under one category name; instances are made only by getCategory.
     */
    public static class ProviderCategory {

        private String mName;
        private List<Provider> mProviders;

        private ProviderCategory() {

        }

        public List<Provider> getProviders() {

            return mProviders;
        }
    }

    private String mId;
    private String mImageUrl;
    private String mName;
    private int mDiscountPercent;
    private String mDiscountInfo;
    private boolean mIsFeatured;
    private String mAddress;
    private String mExtraInformation;
    private double mLatitude;
    private double mLongitude;
    private String mWebsite;
    private String mVenueId;
    private boolean mIsRestaurant;
    private boolean mIsCoffeeshop;

    private Provider() {

    }

    public String getImageUrl() {

        return mImageUrl;
    }

    public String getName() {

        return mName;
    }

    public int getDiscountPercent() {

        return mDiscountPercent;
    }

    public String getDiscountInfo() {

        return mDiscountInfo;
    }

    public String getAddress() {

        return mAddress;
    }

    /**
     * True when either flag is set; only such providers can yield a Place from getPlace.
     */
    public boolean isPlace() {

        return (mIsCoffeeshop || mIsRestaurant);
    }

    /**
     * Runs the lookup on an AsyncTask, so it must be started from the main thread, and the
     * callback runs there in onPostExecute. The callback fires only when a Place was found; a
     * non-place provider or an unknown venue id just logs and never calls it.
     */
    public void getPlace(final Context context, final PlaceCallback callback) {

        new AsyncTask<Void, Void, Place>() {

            @Override
            protected Place doInBackground(Void... params) {

                // The flags are checked in order, so a provider marked as both restaurant and
                // coffee shop is looked up as a coffee shop.
                PlaceData placeData = null;
                if(mIsRestaurant) {
                    placeData = new RestaurantData(context);
                }

                if(mIsCoffeeshop) {
                    placeData = new CoffeeShopData(context);
                }

                if(placeData == null) {
                    Log.w(TAG, "Place requested in a non place provider.");
                    return null;
                }

                // Getting the readable database happens here on the worker thread, which keeps the
                // disk access off the main thread.
                SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
                Place place = placeData.getPlaceById(database, mVenueId);
                if(place == null) {
                    Log.e(TAG, "Place not found");
                }
                return place;
            }

            @Override
            protected void onPostExecute(Place place) {

                if(place != null) {
                    callback.onPlaceReady(place);
                }
            }
        }.execute((Void) null);
    }

    /**
     * Two providers are equal when their ids match, whatever their other fields hold; ProviderItem
     * relies on this to tell whether a loaded image still belongs to the provider on screen.
     */
    @Override
    public boolean equals(Object o) {

        if(o == null || !Provider.class.isInstance(o)) {
            return false;
        }

        Provider oProvider = (Provider) o;
        return mId.equals(oProvider.mId);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order;
     * adding, removing or reordering a field here needs the same change there. Booleans are stored
     * as ints, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mId);
        dest.writeString(mImageUrl);
        dest.writeString(mName);
        dest.writeInt(mDiscountPercent);
        dest.writeString(mDiscountInfo);
        dest.writeInt(mIsFeatured ? 1 : 0);
        dest.writeString(mAddress);
        dest.writeString(mExtraInformation);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mWebsite);
        dest.writeString(mVenueId);
        dest.writeInt(mIsRestaurant ? 1 : 0);
        dest.writeInt(mIsCoffeeshop ? 1 : 0);
    }

    /**
     * Rebuilds a Provider field by field through the private constructor.
     */
    public static Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }

        @Override
        public Provider createFromParcel(Parcel source) {
            Provider provider = new Provider();
            provider.mId = source.readString();
            provider.mImageUrl = source.readString();
            provider.mName = source.readString();
            provider.mDiscountPercent = source.readInt();
            provider.mDiscountInfo = source.readString();
            // Only 1 reads back as true, matching the 1 or 0 written by writeToParcel.
            provider.mIsFeatured = (source.readInt() == 1);
            provider.mAddress = source.readString();
            provider.mExtraInformation = source.readString();
            provider.mLatitude = source.readDouble();
            provider.mLongitude = source.readDouble();
            provider.mWebsite = source.readString();
            provider.mVenueId = source.readString();
            provider.mIsRestaurant = (source.readInt() == 1);
            provider.mIsCoffeeshop = (source.readInt() == 1);
            return provider;
        }
    };

    /**
     * Receives the Place found by getPlace, on the main thread.
     */
    public interface PlaceCallback {

        void onPlaceReady(Place place);
    }
}
