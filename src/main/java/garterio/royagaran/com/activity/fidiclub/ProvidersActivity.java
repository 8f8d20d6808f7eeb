package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.BaseActivity;
import garterio.royagaran.com.fidiclub.Provider;
import garterio.royagaran.com.fidiclub.ProviderItem;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.ProvidersResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Providers activity
 */
public class ProvidersActivity extends BaseActivity implements View.OnClickListener, ListAdapter, AdapterView.OnItemClickListener {
    /**
     * Views
     */
    private ListView mList;
    private View mProgress;
    private View mButtonRetry;
    /**
     * Attr
     */
    private List<Provider> mProviders = null;

    /*************************************************************************************************
     * Methods
     ************************************************************************************************/

    /**
     * Get providers intet
     * @param context Context
     * @return Intent
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ProvidersActivity.class);
    }

    /**
     * On create
     * @param savedInstanceState Saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_providers);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mList = (ListView) findViewById(R.id.list);
        mProgress = findViewById(R.id.progress);
        mButtonRetry = findViewById(R.id.button_retry);
        mList.setOnItemClickListener(this);
        mButtonRetry.setOnClickListener(this);
        loadProviders();
    }

    /**
     * Call server to get providers list
     */
    private void loadProviders() {
        // The list and retry button are hidden while a request is in flight; the callback shows
        // one or the other when it returns.
        mList.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mButtonRetry.setVisibility(View.INVISIBLE);
        NetworkManager.getProviders(mProvidersListCallback);
    }

    /**
     * Providers list server callback
     */
    private NetworkCallback mProvidersListCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            mList.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            mButtonRetry.setVisibility(View.INVISIBLE);
            List<Provider.ProviderCategory> categories = ((ProvidersResult) networkResult).getProviderCategories();
            // 50 is only the starting capacity; the list grows to hold every provider.
            mProviders = new ArrayList<>(50);
            // Categories are flattened in order, so list positions index straight into mProviders
            // for getView and onItemClick.
            for (Provider.ProviderCategory category : categories) {
                mProviders.addAll(category.getProviders());
            }
            // The activity itself is the adapter; setting it again after a retry makes the list
            // query the new data.
            mList.setAdapter(ProvidersActivity.this);
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            // On failure only the retry button shows; its click calls loadProviders again.
            mList.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.INVISIBLE);
            mButtonRetry.setVisibility(View.VISIBLE);
        }
    };

    /*************************************************************************************************
     * Overridden methods
     ************************************************************************************************/

    /**
     * Get screen name
     * @return Screen name
     */
    @Override
    protected String getScreenName() {
        return getString(R.string.providers_title);
    }

    /**
     * On option item selected
     * @param item MenuItem built-in present
     * @return Is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, is treated as back navigation.
        onBackPressed();
        return true;
    }

    /**
     * On list item selected
     * @param parent AdapterView
     * @param view The view
     * @param position Position
     * @param id Id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match mProviders indexes because the adapter serves that same list.
        Provider provider = mProviders.get(position);
        Intent intent = ProviderActivity.getIntent(this, provider);
        startActivity(intent);
    }

    /**
     * On button clicked
     * @param v The view
     */
    @Override
    public void onClick(View v) {
        // The retry button is the only view given this listener.
        loadProviders();
    }

    /**
     * Get items count
     * @return Items count
     */
    @Override
    public int getCount() {
        // Null before the first successful load, which counts as zero rows.
        return mProviders == null ? 0 : mProviders.size();
    }

    /**
     * Get item
     * @param position Item's position
     * @return Item
     */
    @Override
    public Object getItem(int position) {
        // Returns the position, not the provider; callers look the provider up in mProviders.
        return position;
    }

    /**
     * Get item id
     * @param position Position
     * @return Id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which stays stable because the list is replaced only as
        // a whole.
        return position;
    }

    /**
     * Get item view type
     * @param position Item's position
     * @return Item view type
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Get item view
     * @param position Item's position
     * @param convertView Convertable view
     * @param parent Parent view
     * @return Item's row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ProviderItem item;
        // Rows are reused: a new view gets its ProviderItem holder in the tag, and a recycled view
        // takes it back from there.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_provider, parent, false);
            item = new ProviderItem(view, this);
            view.setTag(item);
        }
        else {
            view = convertView;
            item = (ProviderItem) view.getTag();
        }
        item.load(mProviders.get(position));
        return view;
    }

    /**
     * Get item's view type count
     * @return Item's view type count
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Has stable items ids
     * @return Has stable items ids
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Is adapter empty
     * @return Is adapter empty
     */
    @Override
    public boolean isEmpty() {
        // Matches getCount: null and an empty list both count as empty.
        return mProviders == null || mProviders.isEmpty();
    }

    /**
     * Register a data observer
     * @param observer DataSetObserver
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Do nothing at all
    }

    /**
     * Un register a data observer
     * @param observer DataSetObserver
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Do nothing at all
    }

    /**
     * Are all items enabled
     * @return Are all items enabled
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Is item enabled
     * @param position Item's position
     * @return Is item enabled
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
