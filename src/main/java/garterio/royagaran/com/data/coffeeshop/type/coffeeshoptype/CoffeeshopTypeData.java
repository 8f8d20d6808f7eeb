/*
 * Keeps the coffeeshop type table and an in-memory list of its rows. onCreate makes the table and
 * fills it from a bundled JSON array, first through parseCoffeeshopTypes and then through
 * updateCoffeeshopTypes, which inserts or overwrites each type by Id. A single shared instance,
 * built on the first getInstance call, caches every row, and reload rebuilds that cache. Lookups
 * by Id scan either the cache or, in the static helpers, a list the caller supplies.
 */
package garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.Log;

import garterio.royagaran.com.data.Place;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CoffeeshopTypeData {
    private static final String TAG = "CoffeeshopTypeData";

    public static void onCreate(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CoffeeshopType.TABLE_NAME + " ( "
                + CoffeeshopType.ID + " TEXT, "
                + CoffeeshopType.TITLE + " TEXT "
                + " )");

        // The whole array is parsed before any row is written, so an IOException while reading the
        // asset leaves the new table empty. The error is logged and not rethrown.
        try (InputStream input = context.getAssets().open("Garterio-Data/Coffeeshop-Type.json")) {
            JsonReader reader = new JsonReader(new InputStreamReader(input));
            List<CoffeeshopType> coffeeshopTypes = parseCoffeeshopTypes(reader);
            updateCoffeeshopTypes(coffeeshopTypes, db);
        } catch (IOException e) {
            Log.e(TAG, "Could not load coffeeshopType data from assets.", e);
        }
    }

    public static void updateCoffeeshopTypes(List<CoffeeshopType> coffeeshopTypes, SQLiteDatabase db) {
        Cursor c;
        for (CoffeeshopType coffeeshopType : coffeeshopTypes) {
            // Only the count of matching rows is used, so the query asks for all columns (null)
            // and the cursor's values are never read.
            c = db.query(CoffeeshopType.TABLE_NAME, null, CoffeeshopType.ID + "=?", new String[]{coffeeshopType.getId()}, null, null, null);
            // A new Id gets a new row, and a stored Id has each row with that Id overwritten. If
            // the list holds the same Id twice, the second entry updates the row that the first
            // one inserted, so the last Title wins.
            if (c.getCount() == 0) {
                db.insert(CoffeeshopType.TABLE_NAME, null, coffeeshopType.asContentValues());
            } else {
                db.update(CoffeeshopType.TABLE_NAME, coffeeshopType.asContentValues(), CoffeeshopType.ID + "=?", new String[]{coffeeshopType.getId()});
            }
            c.close();
        }
    }

    public static List<CoffeeshopType> parseCoffeeshopTypes(JsonReader reader) throws IOException {
        List<CoffeeshopType> coffeeshopTypes = new ArrayList<CoffeeshopType>();

        reader.beginArray();
        while (reader.hasNext()) {
            coffeeshopTypes.add(CoffeeshopType.parseJsonReader(reader));
        }
        reader.endArray();

        return coffeeshopTypes;
    }

    private static CoffeeshopTypeData instance = null;

    /**
     * The db argument is used only when the instance is first built. Later calls return the cached
     * instance whatever database is passed, so reload is needed to see rows written since.
     */
    public static CoffeeshopTypeData getInstance(SQLiteDatabase db) {
        if (instance == null) {
            instance = new CoffeeshopTypeData(db);
        }

        return instance;
    }

    private List<Place.PlaceType> mCoffeeshopTypes;

    private CoffeeshopTypeData(SQLiteDatabase db) {
        reload(db);
    }

    public void reload(SQLiteDatabase db) {
        // The query has no selection, so the cache holds every row. On an empty table, moveToFirst
        // leaves the cursor after the last row and the loop adds nothing.
        Cursor c = db.query(CoffeeshopType.TABLE_NAME, CoffeeshopType.COLUMNS, null, null, null, null, null);
        c.moveToFirst();
        mCoffeeshopTypes = new ArrayList<Place.PlaceType>();
        while (!c.isAfterLast()) {
            mCoffeeshopTypes.add(CoffeeshopType.parseCursor(c));
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Only the Id is kept; Title and any other key are skipped. Returns null, after logging, when
     * the Id is missing or not cached.
     */
    public CoffeeshopType getCoffeeshopTypeByJsonReader(JsonReader reader) throws IOException {
        String coffeeshopTypeId = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (CoffeeshopType.ID.equals(name)) {
                coffeeshopTypeId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        CoffeeshopType coffeeshopType = getCoffeeshopTypeById(coffeeshopTypeId);
        if (coffeeshopType == null) {
            Log.w(TAG, "coffeeshop type not found: " + coffeeshopTypeId);
        }

        return coffeeshopType;
    }

    public List<Place.PlaceType> getCoffeeshopTypes() {
        return mCoffeeshopTypes;
    }

    /**
     * Linear scan of the cache. The cast holds because reload fills the list only with
     * CoffeeshopType objects.
     */
    protected CoffeeshopType getCoffeeshopTypeById(String coffeeshopTypeId) {
        for (Place.PlaceType coffeeshopType : mCoffeeshopTypes) {
            if (coffeeshopType.getId().equals(coffeeshopTypeId)) {
                return (CoffeeshopType) coffeeshopType;
            }
        }

        return null;
    }

    /**
     * Reads the JSON object like the instance method does, but looks the Id up in syncData instead
     * of the cache, so a type not yet stored can still be resolved. A null syncData gives null.
     */
    public static CoffeeshopType getCoffeeshopTypeByJsonReader(JsonReader reader, List<CoffeeshopType> syncData) throws IOException {
        String coffeeshopTypeId = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (CoffeeshopType.ID.equals(name)) {
                coffeeshopTypeId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        CoffeeshopType coffeeshopType = getCoffeeshopTypeById(coffeeshopTypeId, syncData);
        if (coffeeshopType == null) {
            Log.w(TAG, "coffeeshop type not found: " + coffeeshopTypeId);
        }

        return coffeeshopType;
    }

    protected static CoffeeshopType getCoffeeshopTypeById(String coffeeshopTypeId, List<CoffeeshopType> syncData) {
        if (syncData != null) {
            for (CoffeeshopType coffeeshopType : syncData) {
                if (coffeeshopType.getId().equals(coffeeshopTypeId)) {
                    return coffeeshopType;
                }
            }
        }

        return null;
    }
}
