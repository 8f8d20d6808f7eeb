/*
 * Holds one restaurant type, made of an id and a title, and converts it between a JSON object, a
 * database row, ContentValues and a Parcel. RestaurantTypeData in the same package uses
 * TABLE_NAME, COLUMNS and the static parse methods to create, fill and read the table. The
 * constructor is private, so instances come only from these factories and the Parcel creator.
 * Identity is the id alone: both equals and hashCode use it.
 */
package garterio.royagaran.com.data.restaurant.type.restauranttype;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import garterio.royagaran.com.data.Place;

import java.io.IOException;

public class RestaurantType implements Parcelable, Place.PlaceType {
    protected static final String ID = "Id";
    protected static final String TITLE = "Title";

    protected static final String TABLE_NAME = "restauranttype";
    /**
     * The order matters because parseCursor reads by position. Any query feeding it must project
     * Id at index 0 and Title at index 1.
     */
    protected static final String[] COLUMNS = {ID, TITLE};

    /**
     * Expects the cursor to be positioned on a row already. It reads by index rather than by name,
     * so it depends on the COLUMNS projection used in the query.
     */
    protected static RestaurantType parseCursor(Cursor c) {
        RestaurantType type = new RestaurantType();

        type.mId = c.getString(0);
        type.mTitle = c.getString(1);

        return type;
    }

    /**
     * Reads one JSON object; the values of fields other than Id and Title are skipped.
     */
    public static RestaurantType parseJsonReader(JsonReader reader) throws IOException {
        RestaurantType type = new RestaurantType();

        reader.beginObject();
        while (reader.hasNext()) {
            String thisName = reader.nextName();

            // A null value is consumed and the field keeps its default of null. Calling nextString
            // on a null token would throw instead.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                continue;
            }

            if (ID.equals(thisName))
                type.mId = reader.nextString();
            else if (TITLE.equals(thisName))
                type.mTitle = reader.nextString();
            else
                reader.skipValue();
        }
        reader.endObject();

        return type;
    }

    private String mId;
    private String mTitle;

    private RestaurantType() {
    }

    @Override
    public String getId() {
        return this.mId;
    }

    @Override
    public String getTitle() {
        return this.mTitle;
    }

    /**
     * The keys match the column names created by RestaurantTypeData, so the result can go straight
     * into insert or update. The capacity of 2 covers the two columns.
     */
    protected ContentValues asContentValues() {
        ContentValues cv = new ContentValues(2);

        cv.put(ID, this.mId);
        cv.put(TITLE, this.mTitle);

        return cv;
    }

    /**
     * Compares by id alone; a null mId throws here. hashCode hashes the id too, so hash-based
     * collections treat equal types as one.
     */
    @Override
    public boolean equals(Object o) {
        return RestaurantType.class.isInstance(o) &&
                this.mId.equals(RestaurantType.class.cast(o).mId);
    }

    @Override
    public int hashCode() {
        return this.mId.hashCode();
    }

    /**
     * Reads id, then title, in the same order writeToParcel writes them. Changing one order
     * without the other silently swaps the two strings.
     */
    public static final Creator<RestaurantType> CREATOR = new Creator<RestaurantType>() {
        @Override
        public RestaurantType[] newArray(int size) {
            return new RestaurantType[size];
        }

        @Override
        public RestaurantType createFromParcel(Parcel source) {
            RestaurantType restaurantType = new RestaurantType();

            restaurantType.mId = source.readString();
            restaurantType.mTitle = source.readString();

            return restaurantType;
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mTitle);
    }
}
