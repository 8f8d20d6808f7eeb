/*
 * Stores which situations apply to each place, as rows of a place id and a situation string in one
 * SQLite table, and reads situation lists from JSON. onCreate must have made the table before
 * update or getSituations run. update replaces every row for one place, and getSituations reads
 * that place's rows back into a list. parseSituations builds the same kind of list from a JSON
 * array, one Situation.parseJsonReader call per element.
 */
package garterio.royagaran.com.data.type.situation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import garterio.royagaran.com.data.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceSituationsConnection {

    /**
     * The table has no key or unique constraint, so a situation repeated in a place's list is
     * stored as two rows.
     */
    private static final String TABLE_NAME = "place_situations";
    private static final String PLACE = "ps_place";
    private static final String SITUATION = "ps_situation";


    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ( " +
                PLACE + " TEXT, " +
                SITUATION + " TEXT )"
        );
    }

    public static void update(SQLiteDatabase db, Place place) {
        String placeId = place.getId();
        List<String> situations = place.getSituations();

        // Deleting first makes update a full replacement: an empty situations list leaves the
        // place with no rows at all.
        db.delete(TABLE_NAME, PLACE + "=?",
                new String[]{placeId});

        // One ContentValues is reused for every insert and cleared at the top of each pass.
        ContentValues cv = new ContentValues(2);
        for (String situation : situations) {
            cv.clear();
            cv.put(PLACE, placeId);
            cv.put(SITUATION, situation);

            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * The reader must sit at the start of a JSON array; otherwise beginArray throws IOException.
     */
    public static List<String> parseSituations(JsonReader reader) throws IOException {
        ArrayList<String> situations = new ArrayList<>(3);

        reader.beginArray();
        while (reader.hasNext()) {
            situations.add(
                    Situation.parseJsonReader(reader)
            );
        }
        reader.endArray();

        return situations;
    }

    public static List<String> getSituations(Place place, SQLiteDatabase db) {

        // Only the situation column is selected, which is why the loop reads column 0.
        Cursor c = db.query(TABLE_NAME, new String[]{SITUATION}, PLACE + "=?", new String[]{
                        place.getId()},
                null, null, null);

        List<String> situations = new ArrayList<>(3);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String situation = c.getString(0);
            situations.add(situation);
        }
        c.close();

        return situations;
    }
}
