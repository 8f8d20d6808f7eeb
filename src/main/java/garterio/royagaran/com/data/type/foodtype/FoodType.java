/*
 * Holds one food type, made of a string id and a title, and converts it between a SQLite cursor
 * row, a JSON object, ContentValues and a Parcel. The constructor is private, so instances come
 * only from the static parsers and the parcel creator. Equality and hash use only the id, so two
 * objects with the same id but different titles count as equal.
 */
package garterio.royagaran.com.data.type.foodtype;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class FoodType implements Parcelable{
	
	protected static final String TABLE_NAME = "foodtype";
	protected static final String ID = "Id";
	protected static final String TITLE = "Title";
	/**
	 * parseCursor reads index 0 as the id and index 1 as the title, so cursors must be queried
	 * with these columns in this order.
	 */
	protected static final String[] COLUMNS = { ID, TITLE };
	
	private String mId;
	private String mTitle;
	
	/**
	 * Reads the cursor's current row without moving it; the caller positions and advances the
	 * cursor.
	 */
	protected static FoodType parseCursor(Cursor c) {
		FoodType foodType = new FoodType();
		foodType.mId = c.getString(0);
		foodType.mTitle = c.getString(1);
		return foodType;
	}
	
	public static FoodType parseJsonReader(JsonReader reader) throws IOException {
		FoodType foodType = new FoodType();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// A null value for any key is consumed and ignored, leaving that field null; for
			// example {"Id":"3","Title":null} gives a title of null.
			if( reader.peek() == JsonToken.NULL ) {
				reader.nextNull();
				continue;
			} else if ( ID.equals(name) ) {
				foodType.mId = reader.nextString();
				continue;
			}
			else if ( TITLE.equals(name) ) {
				foodType.mTitle = reader.nextString();
				continue;
			}
			// The values of unknown keys are skipped so the reader is positioned on the next name.
			reader.skipValue();
		}
		reader.endObject();
		return foodType;
	}
	
	private FoodType() {

	}
	
	public String getId() {
		return mId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	protected ContentValues asContentValues() {
		ContentValues cv = new ContentValues(2);
		cv.put(ID, mId);
		cv.put(TITLE, mTitle);
		return cv;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!FoodType.class.isInstance(o)) {
			return false;
		}
		// Only the ids are compared; the titles play no part.
		return mId.equals(((FoodType)o).mId);
	}
	@Override
	public int hashCode() {
		return mId.hashCode();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, id then title, must match the read order in createFromParcel.
		dest.writeString(mId);
		dest.writeString(mTitle);
	}
	public static final Parcelable.Creator<FoodType> CREATOR = new Parcelable.Creator<FoodType>() {
         public FoodType[] newArray(int size) {
                 return new FoodType[size];
         }
         
         public FoodType createFromParcel(Parcel source) {
        	 FoodType foodType = new FoodType();
        	 foodType.mId=source.readString();
        	 foodType.mTitle=source.readString();
        	 
        	 return foodType;
         }
	};

}
