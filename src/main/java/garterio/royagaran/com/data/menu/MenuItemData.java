/*
 * Stores menu items in a table tagged by place and category. update replaces all of a place's
 * items with those in its current menu, registering each category through MenuCategoryData before
 * that category's items are written. getMenuItems reads a place's items back for MenuCategoryData
 * to group.
 */
package garterio.royagaran.com.data.menu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garterio.royagaran.com.data.Place;

import java.util.ArrayList;
import java.util.List;

public class MenuItemData {
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MenuItem.TABLE_NAME + " ("
                + MenuItem.ID + " TEXT, "
                + MenuItem.CATEGORY + " TEXT, "
                + MenuItem.PLACE + " TEXT, "
                + MenuItem.TITLE + " TEXT, "
                + MenuItem.PRICE + " TEXT "
                + " )"
        );
    }

    public static void update(Place place, MenuCategoryData menuCategoryData, SQLiteDatabase db) {
        // Old rows are deleted first, so update is a full replace; a place whose menu is null ends
        // up with no stored items.
        db.delete(MenuItem.TABLE_NAME, MenuItem.PLACE + "=?", new String[]{place.getId()});

        List<MenuCategory> menuCategories = place.getMenu();
        if (menuCategories == null) {
            return;
        }

        List<MenuItem> menuItems;
        for (MenuCategory menuCategory : menuCategories) {
            // The category is registered even when it has no items, and each item row takes its
            // category Id from the category it sits under here.
            menuCategoryData.update(db, menuCategory);
            menuItems = menuCategory.getMenuItems();
            if (menuItems != null) {
                for (MenuItem menuItem : menuItems) {
                    if (menuItem != null) {
                        db.insert(MenuItem.TABLE_NAME, null, menuItem.asContentValues(menuCategory, place));
                    }
                }
            }
        }
    }

    protected static List<MenuItem> getMenuItems(Place place, SQLiteDatabase db) {
        List<MenuItem> menuItems = new ArrayList<MenuItem>(30);

        Cursor c = db.query(MenuItem.TABLE_NAME, MenuItem.COLUMNS, MenuItem.PLACE + "=?", new String[]{place.getId()}, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            menuItems.add(MenuItem.parseCursor(c));
            c.moveToNext();
        }
        c.close();

        return menuItems;
    }
}
