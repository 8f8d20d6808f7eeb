/*
 * Keeps a many-to-many link table of food type ids and place ids, both stored as text. update
 * replaces a place's links with the food types the place reports. The two getters read the table
 * and turn the ids back into objects: food types through the FoodTypeData cache and places through
 * PlaceData. Ids with no matching object are logged and left out.
 */
package garterio.royagaran.com.data.type.foodtype;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class FoodTypePlaceConnection {

	private static final String TAG = "FoodTypePlaceConnection";
	private static final String TABLE_NAME = "foodtype_place";
	private static final String FOOD_TYPE = "fp_foodtype";
	private static final String PLACE = "fp_place";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " + FOOD_TYPE + " TEXT, " +  PLACE + " TEXT )");
	}
	
	public static void update(SQLiteDatabase db, Place place) {
		String placeId = place.getId();
		List<FoodType> foodTypes = place.getFoodTypes();
		// Deleting first removes links the place no longer has; an empty food type list leaves the
		// place with no rows.
		db.delete(TABLE_NAME, PLACE + "=?", new String[]{ placeId });
		ContentValues cv = new ContentValues(2);
		for (FoodType foodType : foodTypes) {
			// A single ContentValues is reused for every row, so it is cleared before each row is
			// filled.
			cv.clear();
			cv.put(FOOD_TYPE, foodType.getId());
			cv.put(PLACE, placeId);
			db.insert(TABLE_NAME, null, cv);
		}
	}

	public static List<FoodType> getFoodTypesByPlace(Place place, SQLiteDatabase db) {
		Cursor c = db.query(TABLE_NAME, new String[]{FOOD_TYPE}, PLACE + "=?", 
				new String[]{place.getId()}, null, null, null);
		List<FoodType> foodTypes = new ArrayList<FoodType>(5);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// Lookups go through the singleton cache, so a food type added to the table after the
			// cache loaded is found only after reload.
			FoodType foodType = FoodTypeData.getInstance(db).getFoodTypeById(c.getString(0));
			if (foodType != null) {
				foodTypes.add(foodType);
			} else {
				Log.w(TAG, "Could not find food type: " + c.getString(0));
			}
			c.moveToNext();
		}
		c.close();
		return foodTypes;
	}

	public static List<Place> getplacesByFoodType(PlaceData placeData, FoodType foodType, SQLiteDatabase db) {
		Cursor c = db.query(TABLE_NAME, new String[]{PLACE}, FOOD_TYPE + "=?", 
				new String[]{foodType.getId()}, null, null, null);
		List<Place> places = new ArrayList<Place>(5);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// Rows for which PlaceData returns null are logged and skipped.
			Place place = placeData.getPlaceById(db, c.getString(0));
			if (place != null) {
				places.add(place);
			} else {
				Log.w(TAG, "Could not find food type: " + c.getString(0));
			}
			c.moveToNext();
		}
		c.close();
		return places;
	}

}
