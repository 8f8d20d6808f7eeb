/*
 * Keeps the photo URLs of each place in a two-column SQLite table with one row per place and URL
 * pair. onCreate builds the table, update replaces all rows for one place with its current URL
 * list, and getPhotoUrls reads them back for a place id.
 */
package garterio.royagaran.com.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlacePhotosConnection {

    public static final String TABLE_NAME = "place_photo";
    public static final String PLACE = "pp_place";
    public static final String PHOTO = "pp_photo";

    /**
     * Neither column has a key or constraint, so duplicate pairs are stored as given.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" ( ");

        sb.append(PLACE);
        sb.append(" TEXT, ");
        sb.append(PHOTO);
        sb.append(" TEXT");

        sb.append(" )");

        db.execSQL(sb.toString());
    }

    public static void update(SQLiteDatabase db, Place place) {
        String placeId = place.getId();
        List<String> photoUrls = place.getPhotoUrls();

        // Deleting first makes update a full replace, so running it twice for a place leaves one
        // set of rows; an empty URL list leaves the place with none.
        db.delete(TABLE_NAME, PLACE + "=?", new String[] {placeId});

        ContentValues cv = new ContentValues(2);
        for (String url : photoUrls) {
            // One ContentValues is reused for every row and cleared so each insert carries only
            // this URL.
            cv.clear();
            cv.put(PLACE, placeId);
            cv.put(PHOTO, url);

            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static List<String> getPhotoUrls(Place place, SQLiteDatabase db) {
        String[] columns = new String[] {PlacePhotosConnection.PHOTO};
        String where = PlacePhotosConnection.PLACE + "=?";
        Cursor c = db.query(PlacePhotosConnection.TABLE_NAME, columns, where, new String[] {place.getId()}, null, null, null);

        List<String> photoUrls = new ArrayList<String>(5);
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so an empty
        // list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String url = c.getString(0);
            photoUrls.add(url);

            c.moveToNext();
        }

        c.close();

        return photoUrls;
    }
}
