package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.PlaceData;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.restaurant.RestaurantData;

/**
 * Shows one place, loaded from the local database by the id and type passed in the intent.
 */
public class PlaceDetailActivity extends BaseActivity {

	private static final String KEY_PLACE_ID = "place_id";
	private static final String KEY_PLACE_TYPE = "place_type";

	private PlaceData mPlaceData;
	private AsyncTask<Void, Void, Place> mLoadTask;

	/**
	 * The place must be non-null; both its id and its type are read.
	 */
	public static Intent getIntent(Context context, Place place) {
		Intent intent = new Intent(context, PlaceDetailActivity.class);
		intent.putExtra(KEY_PLACE_ID, place.getId());
		intent.putExtra(KEY_PLACE_TYPE, place.getPlaceType());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placedetail);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		Intent dataIntent = getIntent();
		final String placeId = dataIntent.getStringExtra(KEY_PLACE_ID);
		// A missing type extra is treated as a restaurant.
		final int placeType = dataIntent.getIntExtra(KEY_PLACE_TYPE, Place.PLACE_RESTAURANT);

		mPlaceData = null;
		// Any other type leaves mPlaceData null, so nothing is loaded and no fragment is added.
		switch (placeType) {
		case Place.PLACE_RESTAURANT:
			mPlaceData = new RestaurantData(this);
			break;
		case Place.PLACE_COFFEESHOP:
			mPlaceData = new CoffeeShopData(this);
			break;
		}

		if (mPlaceData != null) {
			mLoadTask = new AsyncTask<Void, Void, Place>() {
				@Override
				protected Place doInBackground(Void... params) {
					// The database query runs off the main thread.
					SQLiteDatabase database = DatabaseHelper.getInstance(PlaceDetailActivity.this).getReadableDatabase();
					return mPlaceData.getPlaceById(database, placeId);
				}

				@Override
				protected void onPostExecute(Place result) {
					// A place that is no longer in the database leaves the screen empty, as an
					// unknown type does.
					if (result == null) {
						return;
					}
					// The fragment is added and the title set only after the place has loaded. The
					// screen may have been left and its state saved by then.
					final PlaceDetailFragment fragment = new PlaceDetailFragment();
					fragment.setPlace(result);
					getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
					PlaceDetailActivity.this.setTitle(result.getName());
				}
			}.execute((Void[]) null);
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running has no screen left to fill; a recreated screen loads the place again.
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done;
		if (item.getItemId() == android.R.id.home) {
			finish();
			done = true;
		} else {
			done = super.onOptionsItemSelected(item);
		}
		return done;
	}
	
	@Override
	protected String getScreenName() {
		return null;
	}
}
