/*
 * Defines the contract for a place-type data source. A source reports its Place.PLACE_* type and
 * builds a Place from the current cursor row or by id. It also runs a filtered query whose result
 * cursor goes to a callback. Filter holds that type plus an optional text query and four optional
 * criteria. Filter is Parcelable, writing a presence flag before each optional field, and when it
 * is read back the type decides which concrete PlaceType gets rebuilt.
 */
package garterio.royagaran.com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopType;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantType;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.pricetype.PriceType;

/**
 *
 * Interface to all Place implementations (RestaurantData, CoffeeShopData, etc.).
 */
public interface PlaceData {

    /**
     *
     * @return One of the Place.PLACE_X constants.
     */
    int getPlaceType();

    /**
     * Create a place object from the current cursor position.
     * @param cursor The cursor states at one record
     * @return The place that resides on the current cursor record.
     */
    Place getPlace(Cursor cursor);

    Place getPlaceById(SQLiteDatabase db, String id);

    /**
     * Query for all places matching the filter.
     *
     * @param filter A filter criteria. It should have valid content to search on.
     * @param onQueryCallback The callback once the database is done
     */
    void query(Filter filter, OnQueryCallback onQueryCallback);

    /**
     * The receiver owns the cursor it is given and has to close it.
     */
    public static interface OnQueryCallback {

        /**
         * The resulting cursor from the query. You are expected to close/deactivate the
         * cursor. You can use getPlace(cursor) to retrieve a place object.
         * @param cursor A cursor to database result records
         */
        void onQueryResultReady(Cursor cursor);
    }

    /**
     * mType holds a Place.PLACE_* value. It drives both the query's target and how mPlaceType is
     * rebuilt from a parcel.
     */
    public static class Filter implements Parcelable {
        private int mType;

        /**
         * Starts as "" rather than null, so a new Filter is empty.
         */
        private String mQuery = "";

        private CityRegion mCityRegion = null;
        private Place.PlaceType mPlaceType = null;
        private FoodType mFoodType = null;
        private PriceType mPriceType = null;

        public Filter(int type) {
            mType = type;
        }

        /**
         * True only when the query is null or "" and all four criteria are null. A query of " "
         * counts as non-empty.
         */
        public boolean isEmpty() {
            return (mQuery == null || mQuery.length() == 0) &&
                    mCityRegion == null &&
                    mPlaceType == null &&
                    mFoodType == null &&
                    mPriceType == null;
        }

        public void setQuery(String query) {
            mQuery = query;
        }

        public String getQuery() {
            return mQuery;
        }

        public void setCityRegion(CityRegion cityRegion) {
            mCityRegion = cityRegion;
        }

        public CityRegion getCityRegion() {
            return mCityRegion;
        }

        public void setPlaceType(Place.PlaceType placeType) {
            mPlaceType = placeType;
        }

        public Place.PlaceType getPlaceType() {
            return mPlaceType;
        }

        public void setFoodType(FoodType foodType) {
            mFoodType = foodType;
        }

        public FoodType getFoodType() {
            return mFoodType;
        }

        public void setPriceType(PriceType priceType) {
            mPriceType = priceType;
        }

        public PriceType getPriceType() {
            return mPriceType;
        }

        @Override
        public String toString() {
            return "Query: " + mQuery + " (CR=" + mCityRegion + ", PT=" + mPlaceType + ", FT=" + mFoodType + ", PT=" + mPriceType + ")";
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are set.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Layout: the type int comes first, then five fields in fixed order, each written as
            // flag 1 followed by its own data, or as flag 0 alone. createFromParcel must read them
            // in this same order.
            dest.writeInt(mType);
            if (mQuery != null) {
                dest.writeInt(1);
                dest.writeString(mQuery);
            } else {
                // A null query is written as flag 0. On reading, the field keeps its ""
                // initializer, so null comes back as "".
                dest.writeInt(0);
            }
            if (mCityRegion != null) {
                dest.writeInt(1);
                mCityRegion.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
            if (mPlaceType != null) {
                dest.writeInt(1);
                // PlaceType extends Parcelable, so the concrete type writes itself.
                mPlaceType.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
            if (mFoodType != null) {
                dest.writeInt(1);
                mFoodType.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
            if (mPriceType != null) {
                dest.writeInt(1);
                mPriceType.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }

            @Override
            public Filter createFromParcel(Parcel parcel) {
                // The type is read first because it is needed below to pick the PlaceType creator.
                int type = parcel.readInt();

                Filter filter = new Filter(type);
                if (parcel.readInt() == 1)
                    filter.mQuery = parcel.readString();
                if (parcel.readInt() == 1)
                    filter.mCityRegion = CityRegion.CREATOR.createFromParcel(parcel);
                if (parcel.readInt() == 1)
                    switch (type) {
                        case Place.PLACE_COFFEESHOP:
                            filter.mPlaceType = CoffeeshopType.CREATOR.createFromParcel(parcel);
                            break;
                        default:
                            filter.mPlaceType = RestaurantType.CREATOR.createFromParcel(parcel);
                            break;
                    }
                if (parcel.readInt() == 1)
                    filter.mFoodType = FoodType.CREATOR.createFromParcel(parcel);
                // The last read must match the last field written in writeToParcel, or later
                // parcel data would be misread.
                if (parcel.readInt() == 1)
                    filter.mPriceType = PriceType.CREATOR.createFromParcel(parcel);

                return filter;
            }
        };
    }
}
