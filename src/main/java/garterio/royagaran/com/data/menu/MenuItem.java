/*
 * Holds one menu item: Id, Title, Price, and the Ids of its category and place. Items read from
 * JSON carry only Id, Title and Price, because they arrive nested in a category. For that reason
 * asContentValues takes the category and the place as arguments, while parseCursor reads all five
 * values back from a row.
 */
package garterio.royagaran.com.data.menu;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.JsonToken;

import garterio.royagaran.com.data.Place;

import java.io.IOException;

public class MenuItem {
    protected static final String TABLE_NAME = "menu_item";
    protected static final String ID = "MenuItemId";
    protected static final String CATEGORY = "mi_category";
    protected static final String PLACE = "mi_place";
    protected static final String TITLE = "Title";
    protected static final String PRICE = "Price";

    /**
     * parseCursor reads by index, so this order, not the order the table was created in, decides
     * what each index holds: 0 Id, 1 Title, 2 Price, 3 category, 4 place.
     */
    protected static final String[] COLUMNS = {
            ID,
            TITLE,
            PRICE,
            CATEGORY,
            PLACE,
    };

    protected static MenuItem parseJsonReader(JsonReader reader) throws IOException {
        MenuItem menuItem = new MenuItem();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            // A JSON null is consumed and leaves the field null; for a null Price, MenuItemItem
            // shows a single space.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
                continue;
            }

            if (ID.equals(name)) {
                menuItem.mId = reader.nextString();
            } else if (TITLE.equals(name)) {
                menuItem.mTitle = reader.nextString();
            } else if (PRICE.equals(name)) {
                // Read as text: JsonReader.nextString also accepts a JSON number and returns its
                // string form, so 12.5 is kept as "12.5".
                menuItem.mPrice = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return menuItem;
    }

    protected static MenuItem parseCursor(Cursor c) {
        MenuItem menuItem = new MenuItem();

        menuItem.mId = c.getString(0);
        menuItem.mTitle = c.getString(1);
        menuItem.mPrice = c.getString(2);
        menuItem.mMenuCategoryId = c.getString(3);
        menuItem.mPlaceId = c.getString(4);

        return menuItem;
    }

    private String mId;
    private String mTitle;
    private String mPrice;
    private String mMenuCategoryId;
    private String mPlaceId;

    private MenuItem() {

    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    protected String getMenuCategoryId() {
        return mMenuCategoryId;
    }

    protected ContentValues asContentValues(MenuCategory menuCategory, Place place) {
        ContentValues cv = new ContentValues(5);

        cv.put(ID, mId);
        cv.put(CATEGORY, menuCategory.getId());
        cv.put(PLACE, place.getId());
        cv.put(TITLE, mTitle);
        cv.put(PRICE, mPrice);

        return cv;
    }
}
