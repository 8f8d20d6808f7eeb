/*
 * Holds one coffeeshop type as an Id and a Title, and moves it between four forms: a database row,
 * a JSON object, ContentValues for an insert or update, and a Parcel. Rows are read by
 * parseCursor, which depends on the order of COLUMNS, and JSON is read by parseJsonReader.
 * asContentValues and writeToParcel write the same two fields back out. The constructor is
 * private, so instances come only from these factories and the Parcel creator, and two instances
 * are equal when their Ids are equal, whatever their titles.
 */
package garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import garterio.royagaran.com.data.Place;

import java.io.IOException;

public class CoffeeshopType implements Place.PlaceType, Parcelable {
    protected static final String TABLE_NAME = "coffeeshoptype";
    protected static final String ID = "Id";
    protected static final String TITLE = "Title";

    /**
     * Column order for queries: parseCursor reads index 0 as Id and index 1 as Title, so a cursor
     * built from this array must keep that order.
     */
    protected static final String[] COLUMNS = {
            ID,
            TITLE,
    };

    /**
     * Reads the current row only and does not move the cursor; the caller steps through the rows.
     */
    protected static CoffeeshopType parseCursor(Cursor c) {
        CoffeeshopType coffeeshopType = new CoffeeshopType();
        coffeeshopType.mId = c.getString(0);
        coffeeshopType.mTitle = c.getString(1);

        return coffeeshopType;
    }

    public static CoffeeshopType parseJsonReader(JsonReader reader)
            throws IOException {
        CoffeeshopType coffeeshopType = new CoffeeshopType();

        // Expects the reader to be at the start of one object and leaves it just past that
        // object's end. A JSON null is consumed and leaves the field null. Values of names other
        // than Id and Title are skipped.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
                continue;
            }

            if (ID.equals(name)) {
                coffeeshopType.mId = reader.nextString();
            } else if (TITLE.equals(name)) {
                coffeeshopType.mTitle = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return coffeeshopType;
    }

    private String mId;
    private String mTitle;

    private CoffeeshopType() {

    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Uses the same names as the table columns, so a parsed object can be inserted, or used to
     * update a row, directly.
     */
    protected ContentValues asContentValues() {
        ContentValues cv = new ContentValues(2);

        cv.put(ID, mId);
        cv.put(TITLE, mTitle);

        return cv;
    }

    @Override
    public boolean equals(Object o) {
        if (!CoffeeshopType.class.isInstance(o))
            return false;

        CoffeeshopType other = (CoffeeshopType) o;
        // Titles are not compared: two types with Id "3" and different Titles are equal.
        return mId.equals(other.mId);
    }

    @Override
    public int hashCode() {
        // By Id alone, as equals compares.
        return mId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes Id then Title; createFromParcel must read them back in this same order.
        dest.writeString(mId);
        dest.writeString(mTitle);
    }

    public static final Parcelable.Creator<CoffeeshopType> CREATOR = new Parcelable.Creator<CoffeeshopType>() {
        @Override
        public CoffeeshopType[] newArray(int size) {
            return new CoffeeshopType[size];
        }

        @Override
        public CoffeeshopType createFromParcel(Parcel source) {
            CoffeeshopType coffeeshopType = new CoffeeshopType();
            coffeeshopType.mId = source.readString();
            coffeeshopType.mTitle = source.readString();

            return coffeeshopType;
        }
    };
}
