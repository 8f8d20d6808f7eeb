/*
 * Shows a query box and one column of tappable fields for each of four groups: city region, food
 * type, price type and place type. The fields are loaded from the local database. The incoming
 * filter pre-selects fields by id. Each tap updates that group's entry in the choice array and
 * redraws the group's fields. The search button copies the choices into a new filter and finishes.
 * The parallel arrays mHolders, mItems and mChosen are indexed by the GROUP_ constants, and
 * addFields must fill them in onCreate before any tap arrives.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypeData;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.foodtype.FoodTypeData;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.data.type.pricetype.PriceTypeData;
import garterio.royagaran.com.view.FilterFieldItem;

import java.util.List;

/**
 * Builds a PlaceData.Filter from a text query and at most one chosen field per group, and returns
 * it as the Parcelable extra "filter" with RESULT_OK.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener, FilterFieldItem.OnFilterFieldSelectedListener {

    /**
     * Key for both the incoming filter extra and the result extra, so a caller reads the result
     * under the same key it passed in.
     */
    private static final String KEY_FILTER = "filter";
    private static final String KEY_PLACE_TYPE = "place_type";

    /**
     * Indices into mHolders, mItems and mChosen; the values must stay 0 to 3 to fit the arrays of
     * size 4.
     */
    private static final int GROUP_CITY_REGION = 0;
    private static final int GROUP_FOOD_TYPE = 1;
    private static final int GROUP_PRICE_TYPE = 2;
    private static final int GROUP_PLACE_TYPE = 3;

    private EditText mEditQuery;
    /**
     * Passed unchanged into the result filter's constructor.
     */
    private int mPlaceType;

    /**
     * Per group: the layout holding its fields, the items in the same order, and the chosen item
     * (null when none is chosen).
     */
    private ViewGroup[] mHolders = new ViewGroup[4];
    private List<?>[] mItems = new List<?>[4];
    private Object[] mChosen = new Object[4];

    /**
     * @param filter The filter to start from, or null for an empty one.
     * @param placeType Place.PLACE_RESTAURANT or Place.PLACE_COFFEESHOP; it decides which place
     *                  types are offered and the type of the returned filter.
     */
    public static Intent getIntent(Context context, PlaceData.Filter filter, int placeType){
        final Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra(KEY_FILTER, filter);
        intent.putExtra(KEY_PLACE_TYPE, placeType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setTitle(R.string.filter_title);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        mEditQuery = (EditText) findViewById(R.id.edit_query);
        findViewById(R.id.button_search).setOnClickListener(this);

        final Intent intent = getIntent();
        // A missing extra falls back to restaurants.
        mPlaceType = intent.getIntExtra(KEY_PLACE_TYPE, Place.PLACE_RESTAURANT);
        // Null when the caller passed no filter; every later use checks for that.
        final PlaceData.Filter filter = intent.getParcelableExtra(KEY_FILTER);

        final SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
        // Only the place type list depends on mPlaceType; the other three groups are the same for
        // both place types.
        final List<Place.PlaceType> placeTypes = mPlaceType == Place.PLACE_COFFEESHOP
                ? CoffeeshopTypeData.getInstance(db).getCoffeeshopTypes()
                : RestaurantTypeData.getInstance(db).getRestaurantTypes();

        addFields(GROUP_CITY_REGION, R.id.holder_cityregions, CityRegionData.getInstance(db).getCityRegions(),
                filter == null ? null : filter.getCityRegion());
        addFields(GROUP_FOOD_TYPE, R.id.holder_foodtypes, FoodTypeData.getInstance(db).getFoodTypes(),
                filter == null ? null : filter.getFoodType());
        addFields(GROUP_PRICE_TYPE, R.id.holder_pricetypes, PriceTypeData.getInstance(db).getPriceTypes(),
                filter == null ? null : filter.getPriceType());
        addFields(GROUP_PLACE_TYPE, R.id.holder_placetypes, placeTypes,
                filter == null ? null : filter.getPlaceType());

        if (filter != null) {
            mEditQuery.setText(filter.getQuery());
        }
    }

    /**
     * Adds one field per item to the group's holder. The item whose id matches chosen's starts
     * chosen, since a filter read from a parcel holds copies rather than the cached items.
     */
    private void addFields(int group, int holderId, List<?> items, Object chosen) {
        final ViewGroup holder = (ViewGroup) findViewById(holderId);
        mHolders[group] = holder;
        mItems[group] = items;

        for (Object item : items) {
            // Matching by id rather than by identity makes mChosen hold the entry from items, so
            // the later == checks against items work. For example, a parcelled price type with id
            // 3 matches the list entry whose getId gives "3".
            if (chosen != null && getId(item).equals(getId(chosen))) {
                mChosen[group] = item;
            }

            final FilterFieldItem field = new FilterFieldItem(this);
            field.setText(getText(item));
            field.setOnFilterFieldSelectedListener(this, group, item);
            // Only the item just matched, if any, starts chosen; items before it were drawn while
            // mChosen was still null.
            field.setChosen(item == mChosen[group]);
            holder.addView(field);
        }
    }

    /**
     * Returns each item's id as a String so addFields can compare ids with equals; PriceType's
     * numeric id becomes its decimal text. An item of none of the first three types is cast to
     * Place.PlaceType, and any other class throws ClassCastException.
     */
    private static String getId(Object item) {
        if (item instanceof CityRegion)
            return ((CityRegion) item).getId();
        if (item instanceof FoodType)
            return ((FoodType) item).getId();
        if (item instanceof PriceType)
            return String.valueOf(((PriceType) item).getId());
        return ((Place.PlaceType) item).getId();
    }

    /**
     * Display text per item type, with the same type order and fallback cast as getId.
     */
    private static String getText(Object item) {
        if (item instanceof CityRegion)
            return ((CityRegion) item).getName();
        if (item instanceof FoodType)
            return ((FoodType) item).getTitle();
        if (item instanceof PriceType)
            return ((PriceType) item).getTitle();
        return ((Place.PlaceType) item).getTitle();
    }

    /**
     * The tapped field has already marked itself chosen. Tapping the chosen field again clears the
     * group's choice; otherwise the tapped item replaces the previous one.
     */
    @Override
    public void onFilterFieldSelected(int group, Object item) {
        // Example: with A chosen, tapping A sets null and tapping B sets B.
        mChosen[group] = mChosen[group] == item ? null : item;

        final ViewGroup holder = mHolders[group];
        final List<?> items = mItems[group];
        // Child i is the field built for items.get(i), because addFields adds one field per item
        // in list order; any other child in the holder would shift this pairing.
        for (int i = 0; i < holder.getChildCount(); i++) {
            ((FilterFieldItem) holder.getChildAt(i)).setChosen(items.get(i) == mChosen[group]);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh filter, so the caller's filter object is left as it was; groups with no choice
        // are stored as null.
        final PlaceData.Filter filter = new PlaceData.Filter(mPlaceType);
        // An untouched box gives an empty query.
        filter.setQuery(mEditQuery.getText().toString().trim());
        filter.setCityRegion((CityRegion) mChosen[GROUP_CITY_REGION]);
        filter.setFoodType((FoodType) mChosen[GROUP_FOOD_TYPE]);
        filter.setPriceType((PriceType) mChosen[GROUP_PRICE_TYPE]);
        filter.setPlaceType((Place.PlaceType) mChosen[GROUP_PLACE_TYPE]);

        final Intent data = new Intent();
        data.putExtra(KEY_FILTER, filter);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, leaves without setting a result, so the caller
        // gets RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.filter_title);
    }
}
