/*
 * Fills the club screen for a signed-in user with points, member level, a leaderboard button and a
 * list. The list switches between providers and offers. ListManager serves as the button click
 * listener, the ListAdapter and the item click listener together, all driven by one mState. Each
 * state's data is fetched on first need and then cached. update() turns the current state into
 * button enablement, progress or list visibility and an observer refresh. Item clicks are passed
 * to a ProviderOfferCallback with the provider or offer at that position.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.fidiclub.Offer;
import garterio.royagaran.com.fidiclub.OfferItem;
import garterio.royagaran.com.fidiclub.Provider;
import garterio.royagaran.com.fidiclub.ProviderItem;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.OffersResult;
import garterio.royagaran.com.network.ProvidersResult;
import garterio.royagaran.com.user.User;

import java.util.ArrayList;
import java.util.List;

public class LoggedIn {

    /**
     * Number of list states, used both as the view type count and as the initial observer
     * capacity.
     */
    private static final int STATES_COUNT = 2;

    private static final String TAG = "LoggedIn";

    public interface ProviderOfferCallback {
        void onProviderClicked(Provider provider);
        void onOfferClicked(Offer offer);
    }

    /**
     * The ListManager made here is not returned; it stays reachable only through the listeners and
     * the adapter it sets on the views.
     */
    public static void load(View view, User user, Context context, View.OnClickListener leaderboardListener, ProviderOfferCallback callback) {
        TextView textPoints = (TextView) view.findViewById(R.id.text_points);
        TextView textPointsType = (TextView) view.findViewById(R.id.text_type);

        View leaderboardButton = view.findViewById(R.id.button_leaderboard);
        leaderboardButton.setOnClickListener(leaderboardListener);

        // Concatenating with an empty string turns the point count into text.
        textPoints.setText(user.getClubPoints() + "");
        // The level name is picked by enum ordinal, so the string array must list levels in the
        // same order as the enum declares them.
        textPointsType.setText(context.getResources().getStringArray(R.array.club_member_levels)[user.getClubLevel().ordinal()]);

        ListManager listManager = new ListManager(view.findViewById(R.id.button_providers), view.findViewById(R.id.button_offers),
                view.findViewById(R.id.progress), (ListView) view.findViewById(R.id.list), context);
        listManager.setCallback(callback);
    }

    public static void loadMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_fidiclub_loggedin, menu);
    }

    /**
     * The list starts in the providers state. The constructor's update() disables the providers
     * button and begins loading providers.
     */
    static class ListManager implements View.OnClickListener, ListAdapter, ListView.OnItemClickListener {

        private static final int STATE_PROVIDERS = 0;
        private static final int STATE_OFFERS = 1;

        /**
         * Observers registered by the ListView; refreshList notifies all of them.
         */
        private List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>(STATES_COUNT);
        /**
         * Null means not loaded yet (or the last request failed); a non-null list, even an empty
         * one, is cached and never fetched again.
         */
        List<Provider> mProviders = null;
        List<Offer> mOffers = null;

        private View mButtonProviders;
        private View mButtonOffers;
        View mProgress;
        ListView mList;

        private LayoutInflater mLayoutInflater;

        private Context mContext;

        private ProviderOfferCallback mCallback = null;

        /**
         * Only STATE_PROVIDERS or STATE_OFFERS; getItemViewType relies on the value being below
         * STATES_COUNT.
         */
        int mState = STATE_PROVIDERS;

        public ListManager(View buttonProviders, View buttonOffers, View progress, ListView list, Context context) {
            mButtonProviders = buttonProviders;
            mButtonOffers = buttonOffers;
            mProgress = progress;
            mList = list;
            mContext = context;

            // The inflater is taken from the given context and used for every row in getView.
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mButtonProviders.setOnClickListener(this);
            mButtonOffers.setOnClickListener(this);

            // Setting the adapter first makes the ListView register its observer before update()
            // calls refreshList.
            mList.setAdapter(this);
            mList.setOnItemClickListener(this);

            // The constructor ends by loading or showing the initial providers state.
            update();
        }

        public void setCallback(ProviderOfferCallback callback) {
            mCallback = callback;
        }

        /**
         * The button of the current state is disabled and the other enabled, so a click always
         * moves to the other state. A cached list is shown at once; otherwise the progress view is
         * shown and a request is made.
         */
        private void update() {
            Log.d(TAG, "update called");
            switch (mState) {
                case STATE_PROVIDERS:
                    mButtonProviders.setEnabled(false);
                    mButtonOffers.setEnabled(true);
                    if (mProviders != null) {
                        mProgress.setVisibility(View.INVISIBLE);
                        mList.setVisibility(View.VISIBLE);
                        refreshList();
                    } else {
                        mProgress.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.INVISIBLE);
                        // The list is told that the count has changed to none.
                        refreshList();
                        NetworkManager.getProviders(mProvidersCallback);
                    }
                    break;
                case STATE_OFFERS:
                    mButtonProviders.setEnabled(true);
                    mButtonOffers.setEnabled(false);
                    if (mOffers != null) {
                        mProgress.setVisibility(View.INVISIBLE);
                        mList.setVisibility(View.VISIBLE);
                        refreshList();
                    } else {
                        mProgress.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.INVISIBLE);
                        refreshList();
                        NetworkManager.getOffers(mOffersCallback);
                    }
                    break;
            }
        }

        /**
         * Notifies observers so the ListView re-reads getCount and getView for the current state.
         */
        final void refreshList() {
            for (DataSetObserver observer : mObservers) {
                observer.onChanged();
            }
        }

        private NetworkCallback mProvidersCallback = new NetworkCallback() {
            @Override
            public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
                List<Provider.ProviderCategory> categories = ((ProvidersResult) networkResult).getProviderCategories();

                // Providers of all categories are flattened into one list in category order; 30 is
                // only an initial capacity.
                mProviders = new ArrayList<Provider>(30);
                for (Provider.ProviderCategory category : categories) {
                    mProviders.addAll(category.getProviders());
                }

                // The data is cached whatever the state, but the view is touched only if providers
                // are still the state on screen. This way a late reply cannot replace the offers
                // list.
                if (mState == STATE_PROVIDERS) {
                    mProgress.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.VISIBLE);
                    refreshList();
                }
            }

            @Override
            public void onNetworkOperationFailure(int errorCode, Exception e) {
                // On failure the list stays null and is shown empty if providers are still
                // current; the next update() of this state requests again.
                if (mState == STATE_PROVIDERS) {
                    mProgress.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.VISIBLE);
                }
            }
        };

        private NetworkCallback mOffersCallback = new NetworkCallback() {
            @Override
            public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
                // Same pattern as the providers callback: always cache, and refresh only if offers
                // are on screen.
                mOffers = ((OffersResult) networkResult).getOffers();
                if (mState == STATE_OFFERS) {
                    mProgress.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.VISIBLE);
                    refreshList();
                }
            }

            @Override
            public void onNetworkOperationFailure(int errorCode, Exception e) {
                if (mState == STATE_OFFERS) {
                    mProgress.setVisibility(View.INVISIBLE);
                    mList.setVisibility(View.VISIBLE);
                }
            }
        };

        /**
         * Only the two state buttons use this listener; any other id leaves mState unchanged, and
         * update() still runs.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_providers:
                    mState = STATE_PROVIDERS;
                    break;
                case R.id.button_offers:
                    mState = STATE_OFFERS;
                    break;
            }
            Log.d(TAG, "state is: " + mState);
            update();
        }

        /**
         * The position indexes the list of the current state, the same list that getCount and
         * getView used.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mState) {
                case STATE_PROVIDERS:
                    Provider provider = mProviders.get(position);

                    if (mCallback != null) {
                        mCallback.onProviderClicked(provider);
                    }

                    break;
                case STATE_OFFERS:
                    Offer offer = mOffers.get(position);

                    if (mCallback != null) {
                        mCallback.onOfferClicked(offer);
                    }

                    break;
            }
        }

        //
        // ListAdapter methods:
        //

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Every ListView that takes this adapter adds its observer here; refreshList walks
            // them all.
            mObservers.add(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservers.remove(observer);
        }

        /**
         * Counts the list of the current state, with zero while it is null. For example, right
         * after switching to offers before they load, the count is 0.
         */
        @Override
        public int getCount() {
            int result = 0;
            switch (mState) {
                case STATE_PROVIDERS:
                    result = mProviders == null ? 0 : mProviders.size();
                    break;
                case STATE_OFFERS:
                    result = mOffers == null ? 0 : mOffers.size();
                    break;
            }

            return result;
        }

        /**
         * Returns the position, not the provider or offer.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ids are positions, and the same position means a different item after a state switch, so
         * ids are not stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Row views are reused only within the same view type (the state). The tag cast therefore
         * always finds the holder kind made for that state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            switch (mState) {
                case STATE_PROVIDERS:
                    ProviderItem providerItem;

                    if (convertView == null) {
                        view = mLayoutInflater.inflate(R.layout.item_provider, parent, false);
                        providerItem = new ProviderItem(view, mContext);
                        view.setTag(providerItem);
                    } else {
                        view = convertView;
                        providerItem = (ProviderItem) view.getTag();
                    }

                    Provider provider = mProviders.get(position);
                    providerItem.load(provider);

                    break;
                case STATE_OFFERS:
                    OfferItem offerItem;

                    if (convertView == null) {
                        view = mLayoutInflater.inflate(R.layout.item_offer, parent, false);
                        offerItem = new OfferItem(view, mContext);
                        view.setTag(offerItem);
                    } else {
                        view = convertView;
                        offerItem = (OfferItem) view.getTag();
                    }

                    Offer offer = mOffers.get(position);
                    offerItem.load(offer);

                    break;
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // The state doubles as the view type so recycled rows are only reused within the same
            // kind of list; this needs a view type count of STATES_COUNT and state values below it.
            return mState;
        }

        @Override
        public int getViewTypeCount() {
            return STATES_COUNT;
        }

        /**
         * Follows getCount, so a state whose list is null or empty reads as empty.
         */
        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }
}
