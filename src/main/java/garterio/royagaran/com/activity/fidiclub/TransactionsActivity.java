package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.BaseActivity;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.user.ClubTransaction;
import garterio.royagaran.com.user.TransactionItem;
import garterio.royagaran.com.user.User;

import java.util.List;

/**
 * Club transactions activity
 */
public class TransactionsActivity extends BaseActivity implements ListAdapter {
    /**
     * Keys and tags
     */
    private static final String TAG = "TransactionsActivity";
    /**
     * Views
     */
    private ListView mList;
    private TextView mTextCardNumber;
    private TextView mTextRemainingDays;
    private View mViewNoTransactions;
    /**
     * Attr
     */
    private List<ClubTransaction> mTransactions;

    /*************************************************************************************************
     * Methods
     ************************************************************************************************/

    /**
     * Get new intent
     * @param context Context
     * @return Transactions intent
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, TransactionsActivity.class);
    }

    /**
     * On create
     * @param savedInstanceState Saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mTextCardNumber = (TextView) findViewById(R.id.text_card_number);
        mTextRemainingDays = (TextView) findViewById(R.id.text_remaining_days);
        mList = (ListView) findViewById(R.id.list);
        mViewNoTransactions = findViewById(R.id.text_no_transactions);
        // Without a stored user there is nothing to show, so the screen closes at once.
        User user = AppStatus.getIntance(this).getUser();
        if (user == null) {
            Log.e(TAG, "User not found.");
            finish();
            return;
        }
        String cardNumber = user.getCardNumber();
        // A missing card number is replaced by a placeholder string.
        mTextCardNumber.setText(cardNumber == null ? getString(R.string.transactions_no_card_number) : cardNumber);
        // The format string takes the remaining subscription days as its argument.
        mTextRemainingDays.setText(String.format(getString(R.string.transactions_remaining_days), user.getRemainingSubsriptionDays()));
        mTransactions = user.getTransactions();
        // Null transactions count as zero, so the list is not used.
        int transCount = mTransactions == null? 0 : mTransactions.size();
        // The adapter is set only when there are rows, so getCount and isEmpty never see a null
        // list.
        if (transCount > 0) {
            mList.setAdapter(this);
            mViewNoTransactions.setVisibility(View.GONE);
        }
        else {
            // With no transactions the list is hidden and the empty-state text shown.
            mList.setVisibility(View.GONE);
            mViewNoTransactions.setVisibility(View.VISIBLE);
        }
    }

    /*************************************************************************************************
     * Overridden methods
     ************************************************************************************************/

    /**
     * Get screen name
     * @return Screen name
     */
    @Override
    protected String getScreenName() {
        return getString(R.string.transactions_title);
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
     * Get items count
     * @return Items count
     */
    @Override
    public int getCount() {
        // No null check: this relies on onCreate attaching the adapter only when the list is
        // non-empty.
        return mTransactions.size();
    }

    /**
     * Get item
     * @param position Item's position
     * @return Item
     */
    @Override
    public Object getItem(int position) {
        // Returns the position, not the transaction; callers look the transaction up in
        // mTransactions.
        return position;
    }

    /**
     * Get item id
     * @param position Position
     * @return Id
     */
    @Override
    public long getItemId(int position) {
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
        TransactionItem item;
        // Rows are reused: a new view gets its TransactionItem holder in the tag, and a recycled
        // view takes it back from there.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_transaction, parent, false);
            item = new TransactionItem(view);
            view.setTag(item);
        }
        else {
            view = convertView;
            item = (TransactionItem) view.getTag();
        }
        ClubTransaction transaction = mTransactions.get(position);
        // The position is passed along with the transaction for the row to use.
        item.load(transaction, position);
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
        // Like getCount, this expects mTransactions to be non-null once the adapter is attached.
        return mTransactions.isEmpty();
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
