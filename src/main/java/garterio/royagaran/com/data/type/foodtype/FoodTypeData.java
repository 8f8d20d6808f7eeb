/*
 * Creates and fills the foodtype table and keeps its rows in memory in a single process-wide
 * instance. When the database is created, onCreate creates the table, parses a JSON array from the
 * app's assets and inserts or updates each entry by id. getInstance loads the table into a list
 * once, and later table changes are seen only after reload. JSON objects that carry only an id are
 * resolved against either that cached list or a list the caller supplies.
 */
package garterio.royagaran.com.data.type.foodtype;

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

public class FoodTypeData {
	
	private static final String TAG = "FoodTypeData";
	
	private static FoodTypeData instance = null;

	public static void onCreate(Context context, SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + FoodType.TABLE_NAME + " ( " + 
				FoodType.ID + " TEXT, " +
				FoodType.TITLE + " TEXT )"
		);
        // try-with-resources closes the asset stream. An IOException is logged, leaving the table
        // created but empty or only partly filled.
        try (InputStream input =  context.getAssets().open("Garterio-Data/Food-Type.json")) {
    		JsonReader reader = new JsonReader(new InputStreamReader(input));
    	    List<FoodType> foodTypes = parseFoodTypes(reader);
    	    updateFoodTypes(foodTypes, db);
        } catch (IOException e) {
			Log.e(TAG, "Could not load foodType data from assets.", e);
		}
	}

	/**
	 * Each entry queries its id: with no match it is inserted, otherwise every row with that id is
	 * updated. If the list holds the same id twice, the later entry's title wins.
	 */
	public static void updateFoodTypes(List<FoodType> foodTypes, SQLiteDatabase db) {
		for (FoodType foodType : foodTypes) {
			Cursor c = db.query(FoodType.TABLE_NAME, null, FoodType.ID + "=?", 
					new String[]{ foodType.getId() }, null, null, null);
			if (c.getCount() == 0) {
				db.insert(FoodType.TABLE_NAME, null, foodType.asContentValues());
			} else {
				db.update(FoodType.TABLE_NAME, foodType.asContentValues(), FoodType.ID + "=?", 
						new String[]{ foodType.getId() });
			}
			c.close();
		}
	}
	
	public static List<FoodType> parseFoodTypes(JsonReader reader) throws IOException {
		// 20 is only the starting capacity; the list grows as needed.
		List<FoodType> foodTypes = new ArrayList<FoodType>(20);
	    reader.beginArray();
	    while (reader.hasNext()) {
	    	foodTypes.add(FoodType.parseJsonReader(reader));
	    }
	    reader.endArray();
		return foodTypes;
	}
	
	/**
	 * The instance is created lazily on the first call, and the db passed on any later call is
	 * ignored.
	 */
	public static FoodTypeData getInstance(SQLiteDatabase db) {
		if (instance == null) {
			instance = new FoodTypeData(db);
		}
		return instance;
	}
	
	private List<FoodType> mFoodTypes;
	
	private FoodTypeData(SQLiteDatabase db) {
		reload(db);
	}
	
	/**
	 * Replaces the cached list with a new one built from all rows; lists already returned by
	 * getFoodTypes still hold the old rows.
	 */
	public void reload(SQLiteDatabase db) {
		Cursor c = db.query(FoodType.TABLE_NAME, FoodType.COLUMNS, null, null, null, null, null);
		// On an empty table isAfterLast is already true, so the loop is skipped and the list stays
		// empty.
		c.moveToFirst();
		mFoodTypes = new ArrayList<FoodType>();
		while (!c.isAfterLast()) {
			mFoodTypes.add(FoodType.parseCursor(c));
			c.moveToNext();
		}
		c.close();
	}
	
	/**
	 * Uses only the id to find an already cached food type; the title and other keys are skipped.
	 */
	public FoodType getFoodTypeByJsonReader(JsonReader reader) throws IOException {
		String foodTypeId = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (FoodType.ID.equals(name)) {
				foodTypeId = reader.nextString();
				continue;
			} 
			// The title and any other value are skipped, null or not.
			reader.skipValue();
		}
		reader.endObject();
		
		// If no Id key appeared, foodTypeId is null and the lookup returns null.
		return getFoodTypeById(foodTypeId);
	}
	
	public List<FoodType> getFoodTypes() {
		return mFoodTypes;
	}
	
	protected FoodType getFoodTypeById(String foodTypeId) {
		for (FoodType foodType : mFoodTypes) {
			if (foodType.getId().equals(foodTypeId)) {
				return foodType;
			}
		}
		return null;
	}
	
	
	/**
	 * Parses the same way as the instance method, but resolves the id in syncData instead of the
	 * cache.
	 */
	public static FoodType getFoodTypeByJsonReader(JsonReader reader, List<FoodType> syncData) throws IOException {
		String foodTypeId = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (FoodType.ID.equals(name)) {
				foodTypeId = reader.nextString();
				continue;
			} 
			// The title and any other value are skipped, null or not.
			reader.skipValue();
		}
		reader.endObject();
		
		return getFoodTypeById(foodTypeId, syncData);
	}
	
	protected static FoodType getFoodTypeById(String foodTypeId, List<FoodType> syncData) {
		// A null syncData gives a null result instead of an exception.
		if (syncData != null) {
			for (FoodType foodType : syncData) {
				if (foodType.getId().equals(foodTypeId)) {
					return foodType;
				}
			}
		}
		return null;
	}
}
