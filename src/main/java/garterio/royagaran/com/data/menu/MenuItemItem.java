/*
 * Binds a menu item to a row view, showing its Title as HTML and its Price through a format string
 * taken from resources.
 */
package garterio.royagaran.com.data.menu;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import garterio.royagaran.com.R;

public class MenuItemItem {
    private View mRoot;

    private TextView mName;
    private TextView mPrice;

    private String mPriceFormat;

    public MenuItemItem(View view, Context context) {
        mRoot = view;

        mName = (TextView) view.findViewById(R.id.text_name);
        mPrice = (TextView) view.findViewById(R.id.text_price);

        // Read once per view holder; String.format substitutes the price text into it on each
        // load.
        mPriceFormat = context.getResources().getString(R.string.item_menu_item_price);
    }

    public View load(MenuItem menuItem) {
        mName.setText(Html.fromHtml(menuItem.getTitle()));

        String price = menuItem.getPrice();
        if (price != null) {
            mPrice.setText(String.format(mPriceFormat, price));
        } else {
            // A null price sets a single space, so loading another item into this same view does
            // not keep an earlier price.
            mPrice.setText(" ");
        }

        return mRoot;
    }
}
