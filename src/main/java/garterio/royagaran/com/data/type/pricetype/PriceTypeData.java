/*
 * Creates the pricetype table, fills it from a JSON array in the app's assets when the database is
 * created, and caches the rows in a single instance for lookup by integer id. Each JSON entry is
 * inserted or updated by id as it is parsed. There is no reload, so the cache shows the table as
 * it was at the first getInstance call.
 */
package garterio.royagaran.com.data.type.pricetype;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PriceTypeData {
	
	private static final String TAG = "PriceTypeData";

	private static PriceTypeData instance = null;

	public static void onCreate(Context context, SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + PriceType.TABLE_NAME + " ( " + 
				PriceType.ID + " INTEGER, " +
				PriceType.TITLE + " TEXT )"
		);

		try (InputStream input = context.getAssets().open("Garterio-Data/Price-Type.json")) {
			// The IOException from opening or parsing is logged, and the table stays empty or only
			// partly filled.
			parsePriceTypes(input, db);
		} catch (IOException e) {
			Log.e(TAG, "Could not load priceType data from assets.", e);
		}
	}

	private static void parsePriceTypes(InputStream input, SQLiteDatabase db) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(input));
		reader.beginArray();
		while (reader.hasNext()) {
			PriceType priceType = PriceType.parseJsonReader(reader);
			// The id is an int, so it goes straight into the where clause; for example, id 3 gives
			// "Id=3". With no match the entry is inserted, otherwise every row with that id is
			// updated.
			Cursor c = db.query(PriceType.TABLE_NAME, null, PriceType.ID + "=" + priceType.getId(), 
					null, null, null, null);
			if (c.getCount() == 0) {
				db.insert(PriceType.TABLE_NAME, null, priceType.asContentValues());
			} else {
				db.update(PriceType.TABLE_NAME, priceType.asContentValues(), 
						PriceType.ID + "=" + priceType.getId(), null);
			}
			c.close();
		}
		reader.endArray();
		// Closing the reader also closes the InputStreamReader and the asset stream beneath it.
		reader.close();
	}

	/**
	 * The instance is created lazily on the first call, and the db passed on any later call is
	 * ignored.
	 */
	public static PriceTypeData getInstance(SQLiteDatabase db) {
		if (instance == null) {
			instance = new PriceTypeData(db);
		}
		return instance;
	}


	private List<PriceType> mPriceTypes;

	private PriceTypeData(SQLiteDatabase db) {
		Cursor c = db.query(PriceType.TABLE_NAME, PriceType.COLUMNS, null, null, null, null, null);
		// On an empty table isAfterLast is already true, so the cache stays an empty list.
		c.moveToFirst();
		mPriceTypes = new ArrayList<PriceType>();
		while (!c.isAfterLast()) {
			mPriceTypes.add(PriceType.parseCursor(c));
			c.moveToNext();
		}
		c.close();
	}

	public List<PriceType> getPriceTypes() {
		return mPriceTypes;
	}

	/**
	 * A linear scan over the cache that returns null when no row has the given id.
	 */
	public PriceType getPriceTypeById(int priceTypeId) {
		for (PriceType priceType : mPriceTypes) {
			if (priceType.getId() == priceTypeId) {
				return priceType;
			}
		}
		return null;
	}

}
