package garterio.royagaran.com.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.PlaceItem;
import garterio.royagaran.com.data.coffeeshop.CoffeeShop;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.restaurant.Restaurant;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists places, either the ones a PlaceData query returns for a filter (null for all) or the
 * user's favorites by id. A tap opens the place's detail in the container this fragment was set
 * up with, on the back stack. One of the setup methods must be called before the fragment is
 * added.
 */
public class PlaceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PlaceData mPlaceData;
    private PlaceData.Filter mFilter;

    private RestaurantData mRestaurantData;
    private CoffeeShopData mCoffeeShopData;
    private List<String> mFavoriteRestaurantIds;
    private List<String> mFavoriteCoffeeshopIds;

    private int mContainerId;

    /**
     * Null until the PlaceLoader is done; kept so a view rebuilt after a back stack pop shows the
     * same list without loading again.
     */
    private List<Place> mPlaces = null;

    private ListView mList;
    private View mProgress;
    private View mNoPlace;

    /**
     * Fragments need a public no-argument constructor. The data comes through setup instead.
     */
    public PlaceListFragment() {
    }

    /**
     * Shows the rows a PlaceData query returns for filter, or all rows when filter is null.
     * containerId is where the detail replaces this list.
     */
    public PlaceListFragment setup(PlaceData data, PlaceData.Filter filter, String title, int containerId) {
        mPlaceData = data;
        mFilter = filter;
        mContainerId = containerId;
        setTitle(title);
        return this;
    }

    /**
     * Shows favorites by id. mPlaceData stays null, which is how onCreate picks the favorites
     * path.
     */
    public PlaceListFragment setup(List<String> favoriteRestaurantIds, List<String> favoriteCoffeeshopIds,
                                   Context context, String title, int containerId) {
        mFavoriteRestaurantIds = favoriteRestaurantIds;
        mFavoriteCoffeeshopIds = favoriteCoffeeshopIds;
        mRestaurantData = new RestaurantData(context);
        mCoffeeShopData = new CoffeeShopData(context);
        mContainerId = containerId;
        setTitle(title);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The load starts in onCreate, not in onCreateView, so a view rebuilt after a back stack
        // pop doesn't query again.
        if (mPlaceData != null) {
            // The cursor arrives open on the UI thread; the PlaceLoader reads and closes it.
            mPlaceData.query(mFilter, new PlaceData.OnQueryCallback() {
                @Override
                public void onQueryResultReady(Cursor cursor) {
                    new PlaceLoader(cursor).execute();
                }
            });
        } else {
            // A null cursor tells PlaceLoader to read the favorite id lists.
            new PlaceLoader(null).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_placelist, container, false);
        mList = (ListView) root.findViewById(R.id.list_places);
        mProgress = root.findViewById(R.id.progress_places);
        mNoPlace = root.findViewById(R.id.text_no_places);
        mList.setOnItemClickListener(this);

        // If the load finished before the view existed, the list is shown here.
        if (mPlaces != null) {
            showPlaces();
        }

        return root;
    }

    private void showPlaces() {
        mProgress.setVisibility(View.GONE);
        mNoPlace.setVisibility(mPlaces.isEmpty() ? View.VISIBLE : View.GONE);
        mList.setAdapter(new PlaceAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PlaceDetailFragment fragment = new PlaceDetailFragment();
        // Rows only exist after mPlaces is set, so position is always a valid index into it.
        fragment.setPlace(mPlaces.get(position));
        // Replaces this fragment in mContainerId. Back brings the list back from mPlaces.
        getFragmentManager().beginTransaction().replace(mContainerId, fragment).addToBackStack(null).commit();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.placelistfragment_title);
    }

    /**
     * Reads the fragment's places off the UI thread: every row of a query cursor, which it closes,
     * or, when the cursor is null, the favorite restaurants and coffee shops by id (ids no longer
     * in the database are skipped).
     */
    public class PlaceLoader extends AsyncTask<Void, Void, List<Place>> {
        private Cursor mCursor;

        PlaceLoader(Cursor cursor) {
            mCursor = cursor;
        }

        @Override
        protected List<Place> doInBackground(Void... params) {
            final List<Place> places = new ArrayList<Place>();

            if (mCursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop never
                // runs.
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    places.add(mPlaceData.getPlace(mCursor));
                    mCursor.moveToNext();
                }
                mCursor.close();
            } else {
                // Restaurants come before coffee shops, each in the order of its id list.
                for (String id : mFavoriteRestaurantIds) {
                    final Restaurant restaurant = mRestaurantData.getRestaurantById(id);
                    if (restaurant != null)
                        places.add(restaurant);
                }
                for (String id : mFavoriteCoffeeshopIds) {
                    final CoffeeShop coffeeShop = mCoffeeShopData.getCoffeeShopById(id);
                    if (coffeeShop != null)
                        places.add(coffeeShop);
                }
            }

            return places;
        }

        @Override
        protected void onPostExecute(List<Place> places) {
            mPlaces = places;
            // Before onCreateView the list is shown there instead.
            if (mList != null) {
                showPlaces();
            }
        }
    }

    /**
     * Each recycled row keeps its PlaceItem in the view tag. PlaceItem needs the list as the
     * parent, since its rows take AbsListView layout params.
     */
    private class PlaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlaces.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since places have string ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PlaceItem placeItem;
            if (convertView == null) {
                // A new row is made only when there is nothing to recycle. A recycled view already
                // carries its PlaceItem in the tag.
                placeItem = new PlaceItem(getLayoutInflater(null), parent, getActivity(), false);
            } else {
                placeItem = (PlaceItem) convertView.getTag();
            }

            final View view = placeItem.load(mPlaces.get(position));
            view.setTag(placeItem);
            return view;
        }
    }
}
