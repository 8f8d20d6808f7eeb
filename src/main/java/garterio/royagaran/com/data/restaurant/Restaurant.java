/*
 * Holds one restaurant as a Place, built either from a server JSON object (parseJsonReader) or
 * from a row of the restaurant table (parseCursor). asContentValues turns it back into a row for
 * that table. The scalar fields map to the names in COLUMNS, and parseCursor reads them by
 * position in that order. The list fields (types, food types, regions, situations, photos, menu
 * categories) are not part of the row; parseCursor loads them through separate connection and data
 * helpers. During JSON parsing, type lookups use database-backed data classes when a database is
 * given and otherwise fall back to the lists in SyncData. The getters return the internal lists
 * themselves, not copies.
 */
package garterio.royagaran.com.data.restaurant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceItem;
import garterio.royagaran.com.data.PlacePhotosConnection;
import garterio.royagaran.com.data.menu.MenuCategory;
import garterio.royagaran.com.data.menu.MenuCategoryData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantType;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypeData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypePlaceConnection;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.data.type.cityregion.CityRegionPlaceConnection;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.foodtype.FoodTypeData;
import garterio.royagaran.com.data.type.foodtype.FoodTypePlaceConnection;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.data.type.pricetype.PriceTypeData;
import garterio.royagaran.com.data.type.situation.PlaceSituationsConnection;
import garterio.royagaran.com.sync.SyncData;
import garterio.royagaran.com.util.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Restaurant implements Place {

    private final static String TAG = "Restaurant";
    /**
     * Table name for restaurant rows; the column names below serve both as JSON keys and as table
     * columns.
     */
    protected static final String TABLE_NAME = "restaurant";

    //column names
    protected static final String ID = "RestaurantId";
    protected static final String NAME = "Name";
    protected static final String DESCRIPTION = "Description";
    protected static final String RATE = "Rate";
    protected static final String LATITUDE = "Latitude";
    protected static final String LONGITUDE = "Longitude";
    protected static final String ADDRESS = "Address";
    protected static final String WORKING_HOURS = "WorkingHours";
    protected static final String HAS_WIFI_INTERNET = "HasWiFiInternet";
    protected static final String PARKING_PLACE_EASILY_FOUND = "ParkingPlaceEasilyFound";
    protected static final String HAS_LIVE_MUSIC = "HasLiveMusic";
    protected static final String HAS_KIDS_PLAYGROUND = "HasKidsPlayground";
    protected static final String HAS_DELIVERY = "HasDelivery";
    protected static final String HAS_BREAKFAST = "HasBreakfast";
    protected static final String HAS_POS = "HasPos";
    protected static final String PRICE_CLASS = "PriceClass";
    protected static final String SERVICE_FEE = "ServiceFee";
    protected static final String PHONE = "Phone";
    protected static final String IS_GARTERIO_CLUB_MEMBER = "IsGarterioClubMember";
    protected static final String IS_FEATURED_ON_MOBILE_NEAR_ME = "IsFeaturedOnMobileNearMe";
    protected static final String FEATURED_TEXT = "FeaturedOnMobileNearMeText";
    protected static final String THUMBNAIL_URL = "ThumbnailUrl";
    protected static final String SITUATIONS = "RestaurantSituations";
    protected static final String PHOTO_URLS = "PhotoUrls";
    protected static final String MENU_CATEGORIES = "MenuCategories";
    protected static final String CITY_REGIONS = "CityRegions";
    protected static final String FOOD_TYPES = "FoodTypes";
    protected static final String RESTAURANT_TYPES = "RestaurantTypes";

    /**
     * Narrow projection with only the id and coordinates, for queries that need nothing else.
     */
    protected static final String[] COLUMNS_LOCATION = new String[]{
            ID, LATITUDE, LONGITUDE,
    };

    /**
     * Order matters: parseCursor reads index 0 as the id through index 21 as the thumbnail url.
     * Adding or moving a name here shifts every index after it there, so the two must change
     * together.
     */
    protected static final String[] COLUMNS = new String[]{
            ID, NAME, DESCRIPTION, RATE, LATITUDE,
            LONGITUDE, ADDRESS, WORKING_HOURS, HAS_WIFI_INTERNET,
            PARKING_PLACE_EASILY_FOUND, HAS_LIVE_MUSIC, HAS_KIDS_PLAYGROUND,
            HAS_DELIVERY, HAS_BREAKFAST, HAS_POS, PRICE_CLASS, SERVICE_FEE,
            PHONE, IS_GARTERIO_CLUB_MEMBER, IS_FEATURED_ON_MOBILE_NEAR_ME,
            FEATURED_TEXT, THUMBNAIL_URL
    };

    /**
     * Reads one JSON object into a new Restaurant. A field that is absent or JSON null keeps its
     * default: null strings, 0 numbers, false flags and the initial empty lists. Unknown keys are
     * logged and skipped. db may be null, in which case type lookups search the SyncData lists
     * instead.
     */
    protected static Restaurant parseJsonReader(JsonReader reader, SQLiteDatabase db,
                                                SyncData syncData) throws IOException {
        Restaurant restaurant = new Restaurant();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // JsonReader's typed reads such as nextString throw on a NULL token, so the null is
            // consumed here and the loop moves on to the next name.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            if (ID.equals(name)) {
                restaurant.mId = reader.nextString();
            } else if (NAME.equals(name)) {
                restaurant.mName = reader.nextString();
            } else if (DESCRIPTION.equals(name)) {
                restaurant.mDescription = reader.nextString();
            } else if (RATE.equals(name)) {
                restaurant.mRate = reader.nextDouble();
            } else if (LATITUDE.equals(name)) {
                restaurant.mLatitude = reader.nextDouble();
            } else if (LONGITUDE.equals(name)) {
                restaurant.mLongitude = reader.nextDouble();
            } else if (ADDRESS.equals(name)) {
                restaurant.mAddress = reader.nextString();
            } else if (WORKING_HOURS.equals(name)) {
                restaurant.mWorkingHours = reader.nextString();
            } else if (HAS_WIFI_INTERNET.equals(name)) {
                restaurant.mHasWifiInternet = reader.nextBoolean();
            } else if (PARKING_PLACE_EASILY_FOUND.equals(name)) {
                restaurant.mIsParkingPlaceEasilyFound = reader.nextBoolean();
            } else if (HAS_LIVE_MUSIC.equals(name)) {
                restaurant.mHasLiveMusic = reader.nextBoolean();
            } else if (HAS_KIDS_PLAYGROUND.equals(name)) {
                restaurant.mHasKidsPlayGround = reader.nextBoolean();
            } else if (HAS_DELIVERY.equals(name)) {
                restaurant.mHasDelivery = reader.nextBoolean();
            } else if (HAS_BREAKFAST.equals(name)) {
                restaurant.mHasBreakfast = reader.nextBoolean();
            } else if (HAS_POS.equals(name)) {
                restaurant.mHasPos = reader.nextBoolean();
            } else if (PRICE_CLASS.equals(name)) {
                // The price class arrives as an integer id and is resolved to a PriceType through
                // the price type lookup.
                restaurant.mPriceClass = PriceTypeData.getInstance(db)
                        .getPriceTypeById(reader.nextInt());
            } else if (SERVICE_FEE.equals(name)) {
                restaurant.mServiceFee = reader.nextString();
            } else if (PHONE.equals(name)) {
                restaurant.mPhone = reader.nextString();
            } else if (IS_GARTERIO_CLUB_MEMBER.equals(name)) {
                restaurant.mIsGarterioClubMember = reader.nextBoolean();
            } else if (IS_FEATURED_ON_MOBILE_NEAR_ME.equals(name)) {
                restaurant.mIsFeaturedOnMobileNearMe = reader.nextBoolean();
            } else if (FEATURED_TEXT.equals(name)) {
                restaurant.mFeaturedText = reader.nextString();
            } else if (THUMBNAIL_URL.equals(name)) {
                restaurant.mThumbnailUrl = reader.nextString();
            } else if (RESTAURANT_TYPES.equals(name)) {
                // syncData is dereferenced even when db is non-null, so it must not be null
                // whenever any of these three keys appears.
                restaurant.mRestaurantTypes = parseRestaurantTypes(reader, db,
                        syncData.restaurantTypes);
            } else if (FOOD_TYPES.equals(name)) {
                restaurant.mFoodTypes = parseFoodTypes(reader, db, syncData.foodTypes);
            } else if (CITY_REGIONS.equals(name)) {
                restaurant.mCityRegions = parseCityRegions(reader, db, syncData.cityRegions);
            } else if (SITUATIONS.equals(name)) {
                restaurant.mSituations = PlaceSituationsConnection.parseSituations(reader);
            } else if (PHOTO_URLS.equals(name)) {
                restaurant.mPhotoUrls = parsePhotoUrls(reader);
            } else if (MENU_CATEGORIES.equals(name)) {
                restaurant.mMenuCategories = parseMenuCategories(reader);
            } else {
                Log.v(TAG, "skipped name: " + name);
                reader.skipValue();
            }
        }
        reader.endObject();

        return restaurant;
    }

    /**
     * Returns null rather than an empty list when the value itself is JSON null. Null entries
     * inside the array are skipped, and each remaining element is parsed by MenuCategory.
     */
    private static List<MenuCategory> parseMenuCategories(JsonReader reader) throws IOException {
        List<MenuCategory> menuCategories = new ArrayList<>(5);
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                menuCategories.add(MenuCategory.parseJsonReader(reader));
            }
            reader.endArray();
        } else {
            reader.nextNull();
            menuCategories = null;
        }
        return menuCategories;
    }

    /**
     * With a database, the CityRegionData instance does the lookup; without one, the static
     * overload searches the given list. Each lookup call must consume exactly one array element,
     * because the loop checks only hasNext. Unlike restaurant types, the results are added without
     * a null check.
     */
    private static List<CityRegion> parseCityRegions(JsonReader reader, SQLiteDatabase db,
                                                     List<CityRegion> cityRegions)
            throws IOException {
        ArrayList<CityRegion> crs = new ArrayList<>(5);
        CityRegionData d = null;
        if (db != null) {
            d = CityRegionData.getInstance(db);
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (d != null) {
                crs.add(d.getCityRegionByJsonReader(reader));
            } else {
                crs.add(CityRegionData.getCityRegionByJsonReader(reader, cityRegions));
            }
        }
        reader.endArray();
        return crs;
    }

    /**
     * Same shape as parseCityRegions: the FoodTypeData instance is used when db is given,
     * otherwise the static overload searches the syncData list, and each call must consume one
     * element.
     */
    private static List<FoodType> parseFoodTypes(JsonReader reader, SQLiteDatabase db,
                                                 List<FoodType> syncData)
            throws IOException {
        ArrayList<FoodType> fts = new ArrayList<>(5);
        FoodTypeData d = null;
        if (db != null) {
            d = FoodTypeData.getInstance(db);
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (d != null) {
                fts.add(d.getFoodTypeByJsonReader(reader));
            } else {
                fts.add(FoodTypeData.getFoodTypeByJsonReader(reader, syncData));
            }
        }
        reader.endArray();
        return fts;
    }

    /**
     * Null lookup results are dropped, so unresolved types never enter the list that getTags
     * iterates.
     */
    private static List<PlaceType> parseRestaurantTypes(JsonReader reader, SQLiteDatabase db,
                                                        List<RestaurantType>
                                                                syncData) throws IOException {
        ArrayList<PlaceType> rts = new ArrayList<>(5);
        RestaurantTypeData d = null;
        if (db != null) {
            d = RestaurantTypeData.getInstance(db);
        }
        reader.beginArray();
        while (reader.hasNext()) {
            RestaurantType rt;
            if (d != null) {
                rt = d.getRestaurantTypeByJsonReader(reader);
            } else {
                rt = RestaurantTypeData.getRestaurantTypeByJsonReader(reader, syncData);
            }
            if (rt != null) {
                rts.add(rt);
            }
        }
        reader.endArray();

        return rts;
    }

    /**
     * Every element must be a JSON string; nextString fails on any other token.
     */
    private static List<String> parsePhotoUrls(JsonReader reader) throws IOException {
        ArrayList<String> p = new ArrayList<>(5);
        reader.beginArray();
        while (reader.hasNext()) {
            p.add(reader.nextString());
        }
        reader.endArray();
        return p;
    }

    /**
     * The cursor must already sit on a row queried with the COLUMNS projection. mId is set first
     * because the connection helpers at the end receive this object to find its related rows. Each
     * of those helpers runs against db, so reading one restaurant touches several tables.
     */
    protected static Restaurant parseCursor(Cursor c, SQLiteDatabase db) {
        Restaurant r = new Restaurant();
        r.mId = c.getString(0);
        r.mName = c.getString(1);
        r.mDescription = c.getString(2);
        r.mRate = c.getDouble(3);
        r.mLatitude = c.getDouble(4);
        r.mLongitude = c.getDouble(5);
        r.mAddress = c.getString(6);
        r.mWorkingHours = c.getString(7);
        // Flags are stored as 1 or 0 by asContentValues; any other stored value reads as false.
        r.mHasWifiInternet = c.getInt(8) == 1;
        r.mIsParkingPlaceEasilyFound = c.getInt(9) == 1;
        r.mHasLiveMusic = c.getInt(10) == 1;
        r.mHasKidsPlayGround = c.getInt(11) == 1;
        r.mHasDelivery = c.getInt(12) == 1;
        r.mHasBreakfast = c.getInt(13) == 1;
        r.mHasPos = c.getInt(14) == 1;
        // A restaurant saved without a price class was stored as 0, so this looks up id 0 in that
        // case.
        r.mPriceClass = PriceTypeData.getInstance(db).getPriceTypeById(c.getInt(15));
        r.mServiceFee = c.getString(16);
        r.mPhone = c.getString(17);
        r.mIsGarterioClubMember = c.getInt(18) == 1;
        r.mIsFeaturedOnMobileNearMe = c.getInt(19) == 1;
        r.mFeaturedText = c.getString(20);
        r.mThumbnailUrl = c.getString(21);
        r.mRestaurantTypes = RestaurantTypePlaceConnection.getRestaurantTypesByPlace(r, db);
        r.mFoodTypes = FoodTypePlaceConnection.getFoodTypesByPlace(r, db);
        r.mCityRegions = CityRegionPlaceConnection.getCityRegionsByPlace(r, db);
        r.mSituations = PlaceSituationsConnection.getSituations(r, db);
        r.mPhotoUrls = PlacePhotosConnection.getPhotoUrls(r, db);
        r.mMenuCategories = MenuCategoryData.getInstance(db).getMenuCategories(r, db);
        return r;
    }

    //basic info
    private String mId;
    private String mName;
    private String mDescription;
    private String mThumbnailUrl;

    //location
    private double mLatitude;
    private double mLongitude;
    private String mAddress;
    private String mWorkingHours;

    //rate and price
    private double mRate;
    private String mServiceFee;
    private PriceType mPriceClass;

    //service and specifications
    private boolean mHasWifiInternet;
    private boolean mIsParkingPlaceEasilyFound;
    private boolean mHasLiveMusic;
    private boolean mHasKidsPlayGround;
    private boolean mHasDelivery;
    private boolean mHasBreakfast;
    private boolean mHasPos;

    private String mPhone;
    private boolean mIsGarterioClubMember;
    private boolean mIsFeaturedOnMobileNearMe;
    private String mFeaturedText;

    /**
     * These start as empty lists, so a JSON object missing one of these keys still yields an empty
     * list rather than null.
     */
    private List<Place.PlaceType> mRestaurantTypes = new ArrayList<>(5);
    private List<FoodType> mFoodTypes = new ArrayList<>(5);
    private List<CityRegion> mCityRegions = new ArrayList<>(5);
    private List<String> mSituations = new ArrayList<>(3);
    private List<String> mPhotoUrls = new ArrayList<>(5);
    private List<MenuCategory> mMenuCategories = new ArrayList<>(5);

    /**
     * -1 marks a distance that has not been set yet; setDistance replaces it.
     */
    private float mDistance = -1;

    //used while parsing
    private Restaurant() {
    }

    /**
     * Always reports PLACE_RESTAURANT, so callers holding a Place can tell this kind apart.
     */
    @Override
    public int getPlaceType() {
        return PLACE_RESTAURANT;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public List<String> getSituations() {
        return mSituations;
    }

    @Override
    public List<CityRegion> getCityRegions() {
        return mCityRegions;
    }

    @Override
    public List<Place.PlaceType> getPlaceTypes() {
        return mRestaurantTypes;
    }

    @Override
    public List<String> getPhotoUrls() {
        return mPhotoUrls;
    }

    @Override
    public List<FoodType> getFoodTypes() {
        return mFoodTypes;
    }

    @Override
    public List<MenuCategory> getMenu() {
        return mMenuCategories;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The image arrives through the callback rather than as a return value; mThumbnailUrl is null
     * if the JSON left it out.
     */
    @Override
    public void getThumbnail(Context context, ImageLoader.BitmapCallback callback) {
        ImageLoader.loadImage(mThumbnailUrl, context, callback);
    }

    @Override
    public double getRate() {
        return mRate;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public PriceType getPriceType() {
        return mPriceClass;
    }

    /**
     * Joins each type title as "#title " by string concatenation, keeping the trailing space. For
     * example, types titled Cafe and Grill give "#Cafe #Grill ". With no types the result is "".
     */
    @Override
    public String getTags() {
        String tags = "";
        for (Place.PlaceType rt : mRestaurantTypes) {
            tags = tags + "#" + rt.getTitle() + " ";
        }
        return tags;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public boolean hasWifiInternet() {
        return mHasWifiInternet;
    }

    @Override
    public boolean isParkingPlaceEasilyFound() {
        return mIsParkingPlaceEasilyFound;
    }

    @Override
    public boolean hasLiveMusic() {
        return mHasLiveMusic;
    }

    @Override
    public boolean hasKidsPlayground() {
        return mHasKidsPlayGround;
    }

    @Override
    public boolean hasDelivery() {
        return mHasDelivery;
    }

    @Override
    public boolean hasBreakfast() {
        return mHasBreakfast;
    }

    @Override
    public boolean hasPos() {
        return mHasPos;
    }

    /**
     * No column or JSON field backs this flag, so it is false for every restaurant.
     */
    @Override
    public boolean isSmokingAllowed() {
        return false;
    }

    @Override
    public boolean isGarterioClubMember() {
        return mIsGarterioClubMember;
    }

    @Override
    public boolean isFeaturedOnMobileNearMe() {
        return mIsFeaturedOnMobileNearMe;
    }

    /**
     * Null unless the JSON supplied the featured text or the row held it.
     */
    public String getFeaturedText() {
        return mFeaturedText;
    }

    @Override
    public String getPhoneNumber() {
        return mPhone;
    }

    @Override
    public String getWorkingHours() {
        return mWorkingHours;
    }

    @Override
    public String getServiceFee() {
        return mServiceFee;
    }

    /**
     * Includes only the scalar columns; none of the list fields are written. Flags become 1 or 0
     * to match parseCursor's == 1 test, and a null price class is stored as 0.
     */
    protected ContentValues asContentValues() {
        ContentValues cv = new ContentValues(20);
        cv.put(ID, mId);
        cv.put(NAME, mName);
        cv.put(DESCRIPTION, mDescription);
        cv.put(RATE, mRate);
        cv.put(LATITUDE, mLatitude);
        cv.put(LONGITUDE, mLongitude);
        cv.put(ADDRESS, mAddress);
        cv.put(WORKING_HOURS, mWorkingHours);
        cv.put(HAS_WIFI_INTERNET, mHasWifiInternet ? 1 : 0);
        cv.put(PARKING_PLACE_EASILY_FOUND, mIsParkingPlaceEasilyFound ? 1 : 0);
        cv.put(HAS_LIVE_MUSIC, mHasLiveMusic ? 1 : 0);
        cv.put(HAS_KIDS_PLAYGROUND, mHasKidsPlayGround ? 1 : 0);
        cv.put(HAS_DELIVERY, mHasDelivery ? 1 : 0);
        cv.put(HAS_BREAKFAST, mHasBreakfast ? 1 : 0);
        cv.put(HAS_POS, mHasPos ? 1 : 0);
        cv.put(PRICE_CLASS, (mPriceClass != null ? mPriceClass.getId() : 0));
        cv.put(SERVICE_FEE, mServiceFee);
        cv.put(PHONE, mPhone);
        cv.put(IS_GARTERIO_CLUB_MEMBER, mIsGarterioClubMember ? 1 : 0);
        cv.put(IS_FEATURED_ON_MOBILE_NEAR_ME, mIsFeaturedOnMobileNearMe ? 1 : 0);
        cv.put(FEATURED_TEXT, mFeaturedText);
        cv.put(THUMBNAIL_URL, mThumbnailUrl);
        return cv;
    }

    /**
     * Set from outside after construction, since neither parse path computes a distance.
     */
    @Override
    public void setDistance(float distance) {
        mDistance = distance;
    }

    @Override
    public float getDistance() {
        return mDistance;
    }

    @Override
    public void getDiscoveryView(LayoutInflater inflater, ViewGroup parent, Context context,
                                 ViewCallback callback) {
        // Builds the item view and passes whatever loadAsync returns to the callback straight
        // away, before returning.
        PlaceItem placeItem = new PlaceItem(inflater, parent, context, true);
        callback.onViewReady(placeItem.loadAsync(this));
    }
}
