/*
 * Holds one menu category: an Id, a Title and a list of menu items. A category read from JSON also
 * takes its items from the nested Items array. One read from a database row, or made by copy,
 * starts with an empty item list, which MenuCategoryData fills by grouping stored items. Only Id
 * and Title reach the database through asContentValues.
 */
package garterio.royagaran.com.data.menu;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuCategory {
    protected static final String TABLE_NAME = "menu_category";
    protected static final String ID = "MenuCategoryId";
    protected static final String TITLE = "Title";

    protected static final String[] COLUMNS = {
            ID,
            TITLE,
    };

    protected static MenuCategory parseCursor(Cursor c) {
        MenuCategory menu = new MenuCategory();

        menu.mId = c.getString(0);
        menu.mTitle = c.getString(1);

        return menu;
    }

    public static MenuCategory parseJsonReader(JsonReader reader) throws IOException {
        MenuCategory menuCategory = new MenuCategory();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            // A JSON null is consumed and leaves the field as it was, so a null Items keeps the
            // empty list instead of setting it to null.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
                continue;
            }

            if (ID.equals(name)) {
                menuCategory.mId = reader.nextString();
            } else if (TITLE.equals(name)) {
                menuCategory.mTitle = reader.nextString();
            } else if (ITEMS.equals(name)) {
                menuCategory.mMenuItems = parseMenuItems(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return menuCategory;
    }

    private static List<MenuItem> parseMenuItems(JsonReader reader) throws IOException {
        List<MenuItem> menuItems = new ArrayList<MenuItem>(20);

        reader.beginArray();
        while (reader.hasNext()) {
            menuItems.add(MenuItem.parseJsonReader(reader));
        }
        reader.endArray();

        return  menuItems;
    }

    /**
     * Copies Id and Title only. The copy gets its own empty item list, so adding items to it
     * leaves the original's list untouched.
     */
    protected static MenuCategory copy(MenuCategory menuCategory) {
        MenuCategory mc = new MenuCategory();

        mc.mId = menuCategory.mId;
        mc.mTitle = menuCategory.mTitle;

        return mc;
    }

    private String mId;
    private String mTitle;

    private static final String ITEMS = "Items";

    /**
     * Starts non-null and empty, so callers can add to it without checking.
     */
    private List<MenuItem> mMenuItems = new ArrayList<MenuItem>(20);

    private MenuCategory() {

    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    protected ContentValues asContentValues() {
        ContentValues cv = new ContentValues(2);

        cv.put(ID, mId);
        cv.put(TITLE, mTitle);

        return cv;
    }
}
