/*
 * Holds one price type, made of an integer id and a title, and converts it between a cursor row, a
 * JSON object, ContentValues and a Parcel. The constructor is private, so instances come only from
 * the parsers and the parcel creator. Equality and hash use only the id, and hashCode is the id
 * itself; for example, id 2 hashes to 2.
 */
package garterio.royagaran.com.data.type.pricetype;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class PriceType  implements Parcelable{
	
	protected static final String TABLE_NAME = "pricetype";
	protected static final String ID = "Id";
	protected static final String TITLE = "Title";
	/**
	 * parseCursor expects the id at index 0 and the title at index 1, so queries must use this
	 * column order.
	 */
	protected static final String[] COLUMNS = { ID, TITLE };
	
	private int mId;
	private String mTitle;
	
	protected static PriceType parseCursor(Cursor c) {
		PriceType priceType = new PriceType();
		priceType.mId = c.getInt(0);
		priceType.mTitle = c.getString(1);
		return priceType;
	}
	
	/**
	 * A null or missing Id leaves mId at 0. The values of unknown keys are skipped.
	 */
	protected static PriceType parseJsonReader(JsonReader reader) throws IOException {
		PriceType priceType = new PriceType();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if( reader.peek() == JsonToken.NULL ) {
				reader.nextNull();
				continue;
			} else if ( ID.equals(name) ) {
				// JsonReader.nextInt also accepts a numeric string such as "2". A value that is
				// not an integer throws.
				priceType.mId = reader.nextInt();
				continue;
			}
			else if ( TITLE.equals(name) ) {
				priceType.mTitle = reader.nextString();
				continue;
			}
			// Unknown keys have their values skipped so the reader is positioned on the next name.
			reader.skipValue();
		}
		reader.endObject();
		return priceType;
	}
	
	private PriceType() {

	}
	
	public int getId() {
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
		if (!PriceType.class.isInstance(o)) {
			return false;
		}
		// Two price types with id 2 are equal even if their titles differ.
		return mId == ((PriceType)o).mId;
	}
	@Override
	public int hashCode() {
		return mId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, int then string, must match the read order in createFromParcel.
		dest.writeInt(mId);
		dest.writeString(mTitle);
	}
	public static final Parcelable.Creator<PriceType> CREATOR = new Parcelable.Creator<PriceType>() {
         public PriceType[] newArray(int size) {
                 return new PriceType[size];
         }
         
         public PriceType createFromParcel(Parcel source) {
        	 PriceType priceType = new PriceType();
        	 priceType.mId=source.readInt();
        	 priceType.mTitle=source.readString();
        	 
        	 return priceType;
         }
	};
}
