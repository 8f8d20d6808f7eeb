/*
 * CoffeeShop is a Place that holds one coffee shop's data. It is built in one of two ways:
 * parseJsonReader reads a sync JSON object, and parseCursor reads a database row. asContentValues
 * turns the scalar fields back into a row for storage. The same string constants serve as the JSON
 * keys and as the column names. The nested lists (regions, situations, types, menu categories,
 * photos) are not part of the row; parseCursor loads them through separate connection and data
 * classes. Place methods for features a coffee shop does not record return fixed values.
 */
package garterio.royagaran.com.data.coffeeshop;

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
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopType;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypePlaceConnection;
import garterio.royagaran.com.data.menu.MenuCategory;
import garterio.royagaran.com.data.menu.MenuCategoryData;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.data.type.cityregion.CityRegionPlaceConnection;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.data.type.pricetype.PriceTypeData;
import garterio.royagaran.com.data.type.situation.PlaceSituationsConnection;
import garterio.royagaran.com.sync.SyncData;
import garterio.royagaran.com.util.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoffeeShop implements Place {

    private static final String TAG = "CoffeeShop";

    /**
     * Each constant is used both as a key matched in parseJsonReader and as a column key in
     * asContentValues, so renaming one changes both the JSON contract and the stored column.
     */
    protected static final String ID = "CoffeeshopId";
    protected static final String NAME = "Name";
    protected static final String ADDRESS = "Address";
    protected static final String DESCRIPTION = "Description";
    protected static final String HAS_BREAKFAST = "HasBreakfast";
    protected static final String HAS_LIVE_MUSIC = "HasLiveMusic";
    protected static final String HAS_WIFI_INTERNET = "HasWiFiInternet";
    protected static final String HAS_POS = "HasPos";
    protected static final String IS_GARTERIO_CLUB_MEMBER = "IsGarterioClubMember";
    protected static final String PARKING_PLACE_EASILY_FOUND = "ParkingPlaceEasilyFound";
    protected static final String PHONE = "Phone";
    protected static final String PRICE_CLASS = "PriceClass";
    protected static final String RATE = "Rate";
    protected static final String LATITUDE = "Latitude";
    protected static final String LONGITUDE = "Longitude";
    protected static final String SERVICE_FEE = "ServiceFee";
    protected static final String SMOKING_ALLOWED = "SmokingAllowed";
    protected static final String THUMBNAIL_URL = "ThumbnailUrl";
    protected static final String WORKING_HOURS = "WorkingHours";

    /**
     * The order here matches the positions that parseCursor reads, from index 0 (ID) to index 18
     * (WORKING_HOURS). Inserting or reordering an entry shifts every later index that parseCursor
     * relies on.
     */
    protected static final String[] COLUMNS = new String[]{ID, NAME, ADDRESS, DESCRIPTION,
            HAS_BREAKFAST, HAS_LIVE_MUSIC, HAS_WIFI_INTERNET, HAS_POS, IS_GARTERIO_CLUB_MEMBER,
            PARKING_PLACE_EASILY_FOUND, PHONE, PRICE_CLASS, RATE, LATITUDE, LONGITUDE, SERVICE_FEE,
            SMOKING_ALLOWED, THUMBNAIL_URL, WORKING_HOURS };
    /**
     * A smaller projection that holds only the id and the two coordinates.
     */
    protected static final String[] COLUMNS_LOCATION = new String[]{ID, LATITUDE, LONGITUDE};

    /**
     * These keys name nested JSON arrays. They appear in neither COLUMNS nor asContentValues, so
     * they never become columns of TABLE_NAME.
     */
    protected static final String CITY_REGIONS = "CityRegions";
    protected static final String SITUATIONS = "CoffeeshopSituations";
    protected static final String COFFEESHOP_TYPES = "CoffeeshopTypes";
    protected static final String MENU_CATEGORIES = "MenuCategories";
    protected static final String PHOTO_URLS = "PhotoUrls";

    protected static final String TABLE_NAME = "coffeeshop";

    /**
     * The lists start empty, so a JSON object that lacks one of these keys still gives empty lists
     * rather than null. getTags iterates mCoffeeshopTypes directly.
     */
    private List<CityRegion> mCityRegions = new ArrayList<>(5);
    private List<String> mSituations = new ArrayList<>(3);
    private List<PlaceType> mCoffeeshopTypes = new ArrayList<>(5);
    private List<MenuCategory> mMenuCategories = new ArrayList<>(5);
    private List<String> mPhotoUrls = new ArrayList<>(5);

    private String mId;
    private String mName;
    private String mAddress;
    private String mDescription;
    private boolean mHasBreakfast;
    private boolean mHasLiveMusic;
    private boolean mHasWifiInternet;
    private boolean mHasPos;
    private boolean mIsGarterioClubMember;
    private boolean mIsParkingPlaceEasilyFound;
    private String mServiceFee;
    private double mLatitude;
    private double mLongitude;
    private String mPhone;
    private PriceType mPriceClass;
    private double mRate;
    private boolean mIsSmokingAllowed;
    private String mThumbnailUrl;
    private String mWorkingHours;


    /**
     * Consumes exactly one JSON object and returns a new CoffeeShop. A key that is missing or null
     * leaves its field at the default (null, false, 0 or the empty list). When database is null,
     * region and type lookups fall back to the lists in syncData. syncData is only read when the
     * object contains a CityRegions or CoffeeshopTypes key.
     */
    protected static CoffeeShop parseJsonReader(JsonReader reader, SQLiteDatabase database,
                                                SyncData syncData) throws IOException {
        CoffeeShop coffeeShop = new CoffeeShop();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Null values are consumed here, before any branch runs. nextString, nextBoolean or
            // beginArray would throw on a JSON null, and the reader must still move past the
            // value.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            if (ID.equals(name)) {
                coffeeShop.mId = reader.nextString();
            } else if (NAME.equals(name)) {
                coffeeShop.mName = reader.nextString();
            } else if (ADDRESS.equals(name)) {
                coffeeShop.mAddress = reader.nextString();
            } else if (DESCRIPTION.equals(name)) {
                coffeeShop.mDescription = reader.nextString();
            } else if (HAS_BREAKFAST.equals(name)) {
                coffeeShop.mHasBreakfast = reader.nextBoolean();
            } else if (HAS_LIVE_MUSIC.equals(name)) {
                coffeeShop.mHasLiveMusic = reader.nextBoolean();
            } else if (HAS_WIFI_INTERNET.equals(name)) {
                coffeeShop.mHasWifiInternet = reader.nextBoolean();
            } else if (HAS_POS.equals(name)) {
                coffeeShop.mHasPos = reader.nextBoolean();
            } else if (IS_GARTERIO_CLUB_MEMBER.equals(name)) {
                coffeeShop.mIsGarterioClubMember = reader.nextBoolean();
            } else if (PARKING_PLACE_EASILY_FOUND.equals(name)) {
                coffeeShop.mIsParkingPlaceEasilyFound = reader.nextBoolean();
            } else if (PHONE.equals(name)) {
                coffeeShop.mPhone = reader.nextString();
            } else if (PRICE_CLASS.equals(name)) {
                // The JSON carries the price class as an integer id, which PriceTypeData turns
                // into a PriceType object.
                coffeeShop.mPriceClass = PriceTypeData.getInstance(database)
                        .getPriceTypeById(reader.nextInt());
            } else if (RATE.equals(name)) {
                coffeeShop.mRate = reader.nextDouble();
            } else if (LATITUDE.equals(name)) {
                coffeeShop.mLatitude = reader.nextDouble();
            } else if (LONGITUDE.equals(name)) {
                coffeeShop.mLongitude = reader.nextDouble();
            } else if (SERVICE_FEE.equals(name)) {
                coffeeShop.mServiceFee = reader.nextString();
            } else if (SMOKING_ALLOWED.equals(name)) {
                coffeeShop.mIsSmokingAllowed = reader.nextBoolean();
            } else if (THUMBNAIL_URL.equals(name)) {
                coffeeShop.mThumbnailUrl = reader.nextString();
            } else if (WORKING_HOURS.equals(name)) {
                coffeeShop.mWorkingHours = reader.nextString();
            } else if (CITY_REGIONS.equals(name)) {
                // Region entries are resolved against the database when one is given, otherwise
                // against the region list delivered in the same sync.
                coffeeShop.mCityRegions = parseCityRegions(reader, database, syncData.cityRegions);
            } else if (SITUATIONS.equals(name)) {
                coffeeShop.mSituations = PlaceSituationsConnection.parseSituations(reader);
            } else if (COFFEESHOP_TYPES.equals(name)) {
                coffeeShop.mCoffeeshopTypes = parseCoffeeshopTypes(reader, database,
                        syncData.coffeeshopTypes);
            } else if (MENU_CATEGORIES.equals(name)) {
                coffeeShop.mMenuCategories = parseMenuCategories(reader);
            } else if (PHOTO_URLS.equals(name)) {
                coffeeShop.mPhotoUrls = parsePhotoUrls(reader);
            } else {
                // skipValue consumes the whole value, including any nested array or object, so the
                // next nextName call stays aligned with the stream.
                Log.v(TAG, "skipped name: " + name);
                reader.skipValue();
            }
        }
        reader.endObject();
        return coffeeShop;
    }

    /**
     * Returns null for a JSON null and a list otherwise. Null elements inside the array are
     * skipped, so [null, {...}] yields a list of one category, and each remaining element is
     * parsed by MenuCategory.parseJsonReader.
     */
    private static List<MenuCategory> parseMenuCategories(JsonReader reader)
            throws IOException {
        List<MenuCategory> menuCategories = new ArrayList<>(5);
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }
            menuCategories.add(MenuCategory.parseJsonReader(reader));
        }
        reader.endArray();
        return menuCategories;
    }

    /**
     * Each array element goes to the CityRegionData instance lookup when database is non-null, or
     * to the static lookup over cityRegionsSyncData otherwise. Unlike parseCoffeeshopTypes, the
     * result is added without a null check, so the list has one entry per array element.
     */
    private static List<CityRegion> parseCityRegions(JsonReader reader, SQLiteDatabase database,
                                                     List<CityRegion> cityRegionsSyncData)
            throws IOException {
        ArrayList<CityRegion> cityRegionList = new ArrayList<>(5);
        CityRegionData cityRegionData = null;
        if (database != null) {
            cityRegionData = CityRegionData.getInstance(database);
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (cityRegionData != null) {
                cityRegionList.add(cityRegionData.getCityRegionByJsonReader(reader));
            } else {
                cityRegionList.add(CityRegionData.getCityRegionByJsonReader(reader,
                        cityRegionsSyncData));
            }
        }
        reader.endArray();
        return cityRegionList;
    }

    /**
     * Mirrors parseCityRegions, but a lookup that returns null is dropped. A three-element array
     * with one unresolved type therefore yields a list of two. The list is typed as PlaceType so
     * it can be returned from getPlaceTypes unchanged.
     */
    private static List<PlaceType> parseCoffeeshopTypes(JsonReader reader,
                                                        SQLiteDatabase database,
                                                        List<CoffeeshopType> coffeeshopTypesSyncData)
            throws IOException {
        ArrayList<PlaceType> coffeeshopTypeList = new ArrayList<>(5);
        CoffeeshopTypeData coffeeshopTypeData = null;
        if (database != null) {
            coffeeshopTypeData = CoffeeshopTypeData.getInstance(database);
        }
        reader.beginArray();
        while (reader.hasNext()) {
            CoffeeshopType coffeeshopType;
            if (coffeeshopTypeData != null) {
                coffeeshopType = coffeeshopTypeData.getCoffeeshopTypeByJsonReader(reader);
            } else {
                coffeeshopType = CoffeeshopTypeData
                        .getCoffeeshopTypeByJsonReader(reader, coffeeshopTypesSyncData);
            }
            if (coffeeshopType != null) {
                coffeeshopTypeList.add(coffeeshopType);
            }
        }
        reader.endArray();
        return coffeeshopTypeList;
    }

    /**
     * Every element is read with nextString. A JSON null element makes JsonReader throw, because
     * nextString accepts only strings and numbers.
     */
    private static List<String> parsePhotoUrls(JsonReader reader) throws IOException {
        ArrayList<String> photoUrls = new ArrayList<>(5);
        reader.beginArray();
        while (reader.hasNext()) {
            photoUrls.add(reader.nextString());
        }
        reader.endArray();
        return photoUrls;
    }

    /**
     * Reads columns by position, so the cursor is expected to use the COLUMNS projection in that
     * order. The related lists are loaded after all scalar fields are set, so the object passed to
     * the connection lookups already carries its id.
     */
    protected static CoffeeShop parseCursor(Cursor cursor, SQLiteDatabase database) {
        CoffeeShop coffeeShop = new CoffeeShop();
        coffeeShop.mId = cursor.getString(0);
        coffeeShop.mName = cursor.getString(1);
        coffeeShop.mAddress = cursor.getString(2);
        coffeeShop.mDescription = cursor.getString(3);
        // Booleans are stored as integers, and only 1 counts as true: 1 gives true, while 0 or 2
        // give false.
        coffeeShop.mHasBreakfast = cursor.getInt(4) == 1;
        coffeeShop.mHasLiveMusic = cursor.getInt(5) == 1;
        coffeeShop.mHasWifiInternet = cursor.getInt(6) == 1;
        coffeeShop.mHasPos = cursor.getInt(7) == 1;
        coffeeShop.mIsGarterioClubMember = cursor.getInt(8) == 1;
        coffeeShop.mIsParkingPlaceEasilyFound = cursor.getInt(9) == 1;
        coffeeShop.mPhone = cursor.getString(10);
        // The stored integer is resolved through PriceTypeData. asContentValues writes 0 when
        // there is no price class, so a row saved without one comes back through
        // getPriceTypeById(0).
        coffeeShop.mPriceClass = PriceTypeData.getInstance(database).getPriceTypeById(
                cursor.getInt(11));
        coffeeShop.mRate = cursor.getDouble(12);
        coffeeShop.mLatitude = cursor.getDouble(13);
        coffeeShop.mLongitude = cursor.getDouble(14);
        coffeeShop.mServiceFee = cursor.getString(15);
        coffeeShop.mIsSmokingAllowed = cursor.getInt(16) == 1;
        coffeeShop.mThumbnailUrl = cursor.getString(17);
        coffeeShop.mWorkingHours = cursor.getString(18);

        coffeeShop.mCityRegions = CityRegionPlaceConnection.getCityRegionsByPlace(coffeeShop,
                database);
        coffeeShop.mSituations = PlaceSituationsConnection.getSituations(coffeeShop, database);
        coffeeShop.mCoffeeshopTypes = CoffeeshopTypePlaceConnection.getPlaceTypesByPlace(coffeeShop,
                database);
        coffeeShop.mPhotoUrls = PlacePhotosConnection.getPhotoUrls(coffeeShop, database);
        coffeeShop.mMenuCategories = MenuCategoryData.getInstance(database).getMenuCategories(coffeeShop,
                database);
        return coffeeShop;
    }

    /**
     * A private constructor, so instances come only from parseJsonReader and parseCursor.
     */
    private CoffeeShop() {

    }

    @Override
    public int getPlaceType() {
        return PLACE_COFFEESHOP;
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
    public List<PlaceType> getPlaceTypes() {
        return mCoffeeshopTypes;
    }

    @Override
    public List<String> getPhotoUrls() {
        return mPhotoUrls;
    }

    /**
     * Coffee shops carry no food types, and callers receive null here rather than an empty list.
     */
    @Override
    public List<FoodType> getFoodTypes() {
        return null;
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
     * Loads the image asynchronously through ImageLoader from the stored URL and delivers it via
     * bitmapCallback, not as a return value.
     */
    @Override
    public void getThumbnail(Context context, ImageLoader.BitmapCallback bitmapCallback) {
        ImageLoader.loadImage(mThumbnailUrl, context, bitmapCallback);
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
     * Builds one hashtag per type in list order. Types titled "Latte" and "Tea" give "#Latte #Tea
     * ", with a trailing space. An empty list gives "".
     */
    @Override
    public String getTags() {
        String tagString = "";
        for (PlaceType coffeeshopType : mCoffeeshopTypes) {
            tagString += "#" + coffeeshopType.getTitle() + " ";
        }
        return tagString;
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
    public boolean hasPos() {
        return mHasPos;
    }

    @Override
    public boolean isParkingPlaceEasilyFound() {
        return mIsParkingPlaceEasilyFound;
    }

    @Override
    public boolean hasLiveMusic() {
        return mHasLiveMusic;
    }

    /**
     * A fixed false, because this class stores no playground field. hasDelivery and
     * isFeaturedOnMobileNearMe below work the same way.
     */
    @Override
    public boolean hasKidsPlayground() {
        return false;
    }

    @Override
    public boolean hasDelivery() {
        return false;
    }

    @Override
    public boolean hasBreakfast() {
        return mHasBreakfast;
    }

    @Override
    public boolean isSmokingAllowed() {
        return mIsSmokingAllowed;
    }

    @Override
    public boolean isGarterioClubMember() {
        return mIsGarterioClubMember;
    }

    @Override
    public boolean isFeaturedOnMobileNearMe() {
        return false;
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
     * Creates a PlaceItem and hands the result of loadAsync(this) to viewCallback immediately,
     * inside this call.
     */
    @Override
    public void getDiscoveryView(LayoutInflater inflater, ViewGroup container, Context context,
                                 ViewCallback viewCallback) {
        PlaceItem coffeeShopItem = new PlaceItem(inflater, container, context, true);
        viewCallback.onViewReady(coffeeShopItem.loadAsync(this));
    }

    /**
     * The distance passed in is not stored, and getDistance returns -1 regardless of any earlier
     * call here.
     */
    @Override
    public void setDistance(float distance) {

    }

    @Override
    public float getDistance() {
        return -1;
    }


    /**
     * Produces the scalar columns only; the nested lists must be written separately. Booleans
     * become 1 or 0, for example mHasPos true gives HAS_POS = 1. A null price class is written as
     * 0.
     */
    protected ContentValues asContentValues() {
        ContentValues cv = new ContentValues(18);
        cv.put(ID, mId);
        cv.put(NAME, mName);
        cv.put(ADDRESS, mAddress);
        cv.put(DESCRIPTION, mDescription);
        cv.put(HAS_BREAKFAST, mHasBreakfast ? 1 : 0);
        cv.put(HAS_LIVE_MUSIC, mHasLiveMusic ? 1 : 0);
        cv.put(HAS_WIFI_INTERNET, mHasWifiInternet ? 1 : 0);
        cv.put(HAS_POS, mHasPos ? 1 : 0);
        cv.put(IS_GARTERIO_CLUB_MEMBER, mIsGarterioClubMember ? 1 : 0);
        cv.put(PARKING_PLACE_EASILY_FOUND, mIsParkingPlaceEasilyFound ? 1 : 0);
        cv.put(PHONE, mPhone);
        // Stores the price class id instead of the object, matching the integer that parseCursor
        // reads back at index 11.
        cv.put(PRICE_CLASS, mPriceClass != null ? mPriceClass.getId() : 0);
        cv.put(RATE, mRate);
        cv.put(LATITUDE, mLatitude);
        cv.put(LONGITUDE, mLongitude);
        cv.put(SERVICE_FEE, mServiceFee);
        cv.put(SMOKING_ALLOWED, mIsSmokingAllowed ? 1 : 0);
        cv.put(THUMBNAIL_URL, mThumbnailUrl);
        cv.put(WORKING_HOURS, mWorkingHours);
        return cv;
    }
}
