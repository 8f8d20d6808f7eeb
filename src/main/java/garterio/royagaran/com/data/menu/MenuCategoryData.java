/*
 * Keeps the menu category table and a shared in-memory list of every category row, loaded once
 * when the single instance is first built. getMenuCategories rebuilds a place's menu by reading
 * its stored items and grouping them under copies of the cached categories. update adds a category
 * to both the table and the cache when its Id is new.
 */
package garterio.royagaran.com.data.menu;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garterio.royagaran.com.data.Place;

import java.util.ArrayList;
import java.util.List;

public class MenuCategoryData {
    private static final String TAG = "MenuCategoryData";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MenuCategory.TABLE_NAME + " ( "
                + MenuCategory.ID + " TEXT, "
                + MenuCategory.TITLE + " TEXT "
                + " )");
    }

    private static MenuCategoryData instance = null;

    /**
     * The db argument is used only on the first call; later calls return the same instance and its
     * already loaded list.
     */
    public static MenuCategoryData getInstance(SQLiteDatabase db) {
        if (instance == null) {
            instance = new MenuCategoryData(db);
        }

        return instance;
    }

    private List<MenuCategory> mMenuCategories;

    private MenuCategoryData(SQLiteDatabase db) {
        Cursor c = db.query(MenuCategory.TABLE_NAME, MenuCategory.COLUMNS, null, null, null, null, null);
        c.moveToFirst();
        mMenuCategories = new ArrayList<MenuCategory>();
        while (!c.isAfterLast()) {
            mMenuCategories.add(MenuCategory.parseCursor(c));
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Categories come out in the order in which their first item is read. For example, items with
     * categories A, B, A give [A with two items, B with one]. An item whose category is not in the
     * cache is logged and left out.
     */
    public List<MenuCategory> getMenuCategories(Place place, SQLiteDatabase db) {
        List<MenuCategory> menuCategories = new ArrayList<MenuCategory>(5);

        List<MenuItem> allMenuItems = MenuItemData.getMenuItems(place, db);
        for (MenuItem menuItem : allMenuItems) {
            MenuCategory menuCategory = getMenuCategoryById(menuItem.getMenuCategoryId());
            if (menuCategory == null) {
                Log.e(TAG, "Could not find menu category " + menuItem.getMenuCategoryId() + " for place " + place.getId());
                continue;
            }

            // Items are added to a copy, not to the cached category, so the cache's item lists
            // stay empty and the menus of different places never mix.
            MenuCategory mc = findOrAdd(menuCategories, menuCategory);

            mc.getMenuItems().add(menuItem);
        }

        return menuCategories;
    }

    private MenuCategory findOrAdd(List<MenuCategory> menuCategories, MenuCategory menuCategory) {
        for (MenuCategory mc : menuCategories) {
            if (mc.getId().equals(menuCategory.getId())) {
                return mc;
            }
        }

        MenuCategory mc = MenuCategory.copy(menuCategory);
        menuCategories.add(mc);

        return mc;
    }

    protected void update(SQLiteDatabase db, MenuCategory menuCategory) {
        if (menuCategory == null) {
            return;
        }

        // Only new Ids are written. A category whose Id is already cached leaves both the row and
        // the cache as they are, even if its Title differs.
        MenuCategory mc = getMenuCategoryById(menuCategory.getId());

        if (mc == null) {
            ContentValues cv = menuCategory.asContentValues();
            db.insert(MenuCategory.TABLE_NAME, null, cv);

            mMenuCategories.add(menuCategory);
        }
    }

    private MenuCategory getMenuCategoryById(String menuCategoryId) {
        for (MenuCategory menuCategory : mMenuCategories) {
            if (menuCategory.getId().equals(menuCategoryId)) {
                return menuCategory;
            }
        }

        return null;
    }
}
