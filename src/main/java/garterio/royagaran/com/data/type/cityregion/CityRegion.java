/*
 * Holds one city region, made of an id, a name and two integer fields, and converts it between a
 * JSON object, a database row, ContentValues and a Parcel. CityRegionData in the same package uses
 * TABLE_NAME, COLUMNS and the parse methods to build and read the table. The constructor is
 * private, so instances come only from these factories and the Parcel creator. Unlike
 * RestaurantType, this class defines no equals or hashCode, so two instances with the same id are
 * distinct in collections.
 */
package garterio.royagaran.com.data.type.cityregion;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class CityRegion implements Parcelable {
    protected static final String ID = "Id";
    protected static final String NAME = "Name";
    protected static final String URBAN_DISTRICT = "UrbanDistrict";
    protected static final String GEO_LOCATION = "GeoLocation";

    protected static final String TABLE_NAME = "city_region";
    /**
     * parseCursor reads by position, so queries must project the columns in this order: Id 0, Name
     * 1, UrbanDistrict 2, GeoLocation 3.
     */
    protected static final String[] COLUMNS = {ID, NAME, URBAN_DISTRICT, GEO_LOCATION};

    /**
     * Expects the cursor to be positioned on a row already. The two integer columns are read with
     * getInt, matching the INTEGER columns created by CityRegionData.
     */
    protected static CityRegion parseCursor(Cursor c) {
        CityRegion cityRegion = new CityRegion();

        cityRegion.mId = c.getString(0);
        cityRegion.mName = c.getString(1);
        cityRegion.mUrbanDistrict = c.getInt(2);
        cityRegion.mGeoLocation = c.getInt(3);

        return cityRegion;
    }

    protected static CityRegion parseJsonReader(JsonReader reader) throws IOException {
        CityRegion cityRegion = new CityRegion();

        reader.beginObject();
        while (reader.hasNext()) {
            String thisName = reader.nextName();

            // A null token is consumed and the field keeps its default: null for the strings and 0
            // for the integers. nextString or nextInt would throw on a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }

            if (ID.equals(thisName))
                cityRegion.mId = reader.nextString();
            else if (NAME.equals(thisName))
                cityRegion.mName = reader.nextString();
            else if (URBAN_DISTRICT.equals(thisName))
                cityRegion.mUrbanDistrict = reader.nextInt();
            else if (GEO_LOCATION.equals(thisName))
                cityRegion.mGeoLocation = reader.nextInt();
            else
                reader.skipValue();
        }
        reader.endObject();

        return cityRegion;
    }

    private String mId;
    private String mName;
    private int mUrbanDistrict;
    private int mGeoLocation;

    private CityRegion() {
    }

    public String getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    protected ContentValues asContentValues() {
        // Four entries, one per column. The keys equal the column names, so the result goes
        // straight into insert or update.
        ContentValues cv = new ContentValues(4);

        cv.put(ID, this.mId);
        cv.put(NAME, this.mName);
        cv.put(URBAN_DISTRICT, this.mUrbanDistrict);
        cv.put(GEO_LOCATION, this.mGeoLocation);

        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeInt(this.mUrbanDistrict);
        dest.writeInt(this.mGeoLocation);
    }

    /**
     * Reads id, name, UrbanDistrict and GeoLocation in exactly the order writeToParcel writes
     * them. The two ints are positional, so reordering either side silently swaps them.
     */
    public static final Creator<CityRegion> CREATOR = new Creator<CityRegion>() {
        @Override
        public CityRegion[] newArray(int size) {
            return new CityRegion[size];
        }

        @Override
        public CityRegion createFromParcel(Parcel source) {
            CityRegion cityRegion = new CityRegion();

            cityRegion.mId = source.readString();
            cityRegion.mName = source.readString();
            cityRegion.mUrbanDistrict = source.readInt();
            cityRegion.mGeoLocation = source.readInt();

            return cityRegion;
        }
    };
}
