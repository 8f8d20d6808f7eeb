/*
 * Binds a menu category to a row view by showing its Title, read as HTML, in the text_title view;
 * load returns the same root view each time.
 */
package garterio.royagaran.com.data.menu;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import garterio.royagaran.com.R;

public class MenuCategoryItem {
    private View mRoot;

    private TextView mTitle;

    public MenuCategoryItem(View view) {
        mRoot = view;

        mTitle = (TextView) view.findViewById(R.id.text_title);
    }

    public View load(MenuCategory menuCategory) {
        mTitle.setText(Html.fromHtml(menuCategory.getTitle()));

        return mRoot;
    }
}
