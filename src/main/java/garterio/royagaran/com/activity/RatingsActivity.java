/*
 * Lists the written reviews for one place under its name and truncated average rating, and offers
 * a button that leads to RatePlaceActivity. The activity is its own ListAdapter. onResume hides
 * the list, shows the progress view and fetches ratings. The success callback stores the reviews
 * in mReviews and sets this activity as the list's adapter again, which is how fresh data reaches
 * the list. The launch intent built by getIntent also carries a ready-made RatePlaceActivity
 * intent, which onClick starts only when a user is signed in.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.RatingResult;
import garterio.royagaran.com.rating.Review;
import garterio.royagaran.com.rating.ReviewItem;
import garterio.royagaran.com.view.RatingBar;

import java.util.List;

public class RatingsActivity extends BaseActivity implements ListAdapter, View.OnClickListener {
    private static final String TAG = "RatingsActivity";

    private static final String KEY_PLACE_ID = "place_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_RATE = "rate";
    /**
     * Holds a nested intent for RatePlaceActivity, built once in getIntent so the post button
     * needs no Place object later.
     */
    private static final String KEY_POST_REVIEW_INTENT = "post_review_intent";

    private TextView mTextTitle;
    private RatingBar mRatingTotal;
    private TextView mTextDescription;
    private ListView mList;
    private View mProgressBar;

    private String mPlaceId;
    /**
     * Null until the first fetch succeeds; getCount and isEmpty treat null as no reviews.
     */
    private List<Review> mReviews = null;

    private NetworkCallback mRatingsCallback = new NetworkCallback() {
        @Override
        public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mList.setVisibility(View.VISIBLE);
            RatingResult result = (RatingResult) networkResult;
            mReviews = result.getRating().getReviews();
            // Setting the adapter again makes the list re-query getCount and getView; the observer
            // methods below keep no observers, so this call is what refreshes the rows.
            mList.setAdapter(RatingsActivity.this);
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            // On failure the list stays invisible from onResume, so the screen shows neither
            // reviews nor progress; only the log records it.
            mProgressBar.setVisibility(View.INVISIBLE);
            Log.e(TAG, "Failed to fetch ratings for place: " + mPlaceId, e);
        }
    };

    public static Intent getIntent(Context context, Place place){
        final Intent intent = new Intent(context, RatingsActivity.class);
        intent.putExtra(KEY_PLACE_ID, place.getId());
        intent.putExtra(KEY_NAME, place.getName());
        intent.putExtra(KEY_RATE, place.getRate());
        // Uses the application context for the nested intent, whose extras carry the same place
        // id, name and rate.
        intent.putExtra(KEY_POST_REVIEW_INTENT, RatePlaceActivity.getIntent(context.getApplicationContext(), place));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mRatingTotal = (RatingBar) findViewById(R.id.rate_total);
        mTextDescription = (TextView) findViewById(R.id.text_rate_desc);
        mList = (ListView) findViewById(R.id.list);
        mProgressBar = findViewById(R.id.progress);

        findViewById(R.id.button_post_review).setOnClickListener(this);

        final Intent intent = getIntent();

        mPlaceId = intent.getStringExtra(KEY_PLACE_ID);
        double rate = intent.getDoubleExtra(KEY_RATE, 0);
        // Truncates to one decimal, e.g. 4.25 gives floor(42.5) = 42, then 4.2.
        rate = Math.floor(rate * 10) / 10;

        mTextTitle.setText(intent.getStringExtra(KEY_NAME));
        mRatingTotal.setRate((float) rate);
        mRatingTotal.setEnabled(false);
        mTextDescription.setText(String.format(getString(R.string.rateplace_rate_desc), rate));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ratings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mList.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Runs on every resume, including after returning from RatePlaceActivity, so a review
        // posted there can appear.
        NetworkManager.getRatings(mPlaceId, mRatingsCallback);
    }

    @Override
    public void onClick(final View v) {
        final AppStatus appStatus = AppStatus.getIntance(this);

        // Without a signed-in user, the button is disabled after the toast and re-enabled by a
        // Runnable posted for 3000 ms later, so taps in that window do nothing.
        if(appStatus.hasUser()){
            final Intent intent = getIntent().getParcelableExtra(KEY_POST_REVIEW_INTENT);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.ratings_no_user, Toast.LENGTH_LONG).show();
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 3000);
        }
    }

    @Override
    public int getCount() {
        return mReviews == null ? 0 : mReviews.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the Review; code that needs the review must index
        // mReviews.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ReviewItem item;

        // View recycling: a new row inflates item_review and stores its ReviewItem holder in the
        // tag, and a recycled row reuses that holder.
        if(convertView == null){
            view = getLayoutInflater().inflate(R.layout.item_review, parent, false);
            item = new ReviewItem(view);
            view.setTag(item);
        } else {
            view = convertView;
            item = (ReviewItem) view.getTag();
        }

        // Reached only when getCount is above zero, which requires mReviews to be non-null.
        final Review review = mReviews.get(position);
        item.load(review);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return mReviews == null ? true : mReviews.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) { }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) { }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.ratings_title);
    }
}
