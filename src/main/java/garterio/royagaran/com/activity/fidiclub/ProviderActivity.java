/*
 * Shows one provider passed in through the launching intent: its name as the title, its discount
 * info, its address and, when a URL is given, an image loaded in the background. The open button
 * starts hidden. The provider is then asked for its place, with this activity as the callback.
 * onPlaceReady stores that place and shows a labelled button only for restaurant or coffee shop
 * places. Tapping the button opens the place detail screen for the stored place, and every menu
 * item just goes back.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.BaseActivity;
import garterio.royagaran.com.activity.PlaceDetailActivity;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.fidiclub.Provider;
import garterio.royagaran.com.util.ImageLoader;

/**
 * Provider activity
 */
public class ProviderActivity extends BaseActivity implements Provider.PlaceCallback, View.OnClickListener {
    /**
     * Keys
     */
    private static final String KEY_PROVIDER = "provider";
    /**
     * Views
     */
    private ImageView mImage;
    private TextView mTextInfo;
    private TextView mTextAddress;
    private TextView mButtonOpen;
    /**
     * Attr
     */
    private Provider mProvider;
    /**
     * Set only by onPlaceReady and null until the place arrives, which is why onClick checks it
     * before use.
     */
    private Place mProviderPlace;

    /*************************************************************************************************
     * Methods
     ************************************************************************************************/

    /**
     * Get new intent
     * @param context Context
     * @param provider Provider instance
     * @return Intent
     */
    public static Intent getIntent(Context context, Provider provider) {
        Intent intent = new Intent(context, ProviderActivity.class);
        // onCreate reads this back with the same key through getParcelableExtra, so both sides
        // must keep using KEY_PROVIDER.
        intent.putExtra(KEY_PROVIDER, provider);
        return intent;
    }

    /*************************************************************************************************
     * Overridden methods
     ************************************************************************************************/

    /**
     * On create
     * @param savedInstanceState Saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mImage = (ImageView) findViewById(R.id.image);
        mTextInfo = (TextView) findViewById(R.id.text_info);
        mTextAddress = (TextView) findViewById(R.id.text_address);
        mButtonOpen = (TextView) findViewById(R.id.button_open);
        // The activity must be started with an intent from getIntent(Context, Provider); without
        // the extra this is null and the next line throws.
        mProvider = getIntent().getParcelableExtra(KEY_PROVIDER);
        setTitle(mProvider.getName());
        mTextInfo.setText(mProvider.getDiscountInfo());
        mTextAddress.setText(mProvider.getAddress());
        String imageUrl = mProvider.getImageUrl();
        if (imageUrl != null) {
            // The bitmap arrives later through the callback, so mImage stays empty until then;
            // with a null URL it is never set.
            ImageLoader.loadImage(mProvider.getImageUrl(), this, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    mImage.setImageBitmap(bitmap);
                }
            });
        }
        // Kept hidden until onPlaceReady decides whether the place type has a matching label.
        mButtonOpen.setVisibility(View.GONE);
        mButtonOpen.setOnClickListener(this);
        // This activity serves as both the context and the PlaceCallback, so the result comes back
        // through onPlaceReady.
        mProvider.getPlace(this, this);
    }

    /**
     * On place available
     * @param place Place instance
     */
    @Override
    public void onPlaceReady(Place place) {
        mProviderPlace = place;
        mButtonOpen.setVisibility(View.VISIBLE);
        // A restaurant gets the restaurant label and a coffee shop the coffee shop label; any other
        // type hides the button.
        switch (place.getPlaceType()) {
            case Place.PLACE_RESTAURANT:
                mButtonOpen.setText(R.string.provider_open_restaurant);
                break;
            case Place.PLACE_COFFEESHOP:
                mButtonOpen.setText(R.string.provider_open_coffeeshop);
                break;
            default:
                mButtonOpen.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * On view clicked
     * @param v The view
     */
    @Override
    public void onClick(View v) {
        // A tap before onPlaceReady has run finds no place and does nothing.
        if (mProviderPlace != null) {
            Intent intent = PlaceDetailActivity.getIntent(this, mProviderPlace);
            startActivity(intent);
        }
    }

    /**
     * Get screen name
     * @return The screen name
     */
    @Override
    protected String getScreenName() {
        // The screen name comes from a fixed string resource, so it is the same for every
        // provider.
        return getString(R.string.provider_title);
    }

    /**
     * On option item selected
     * @param item MenuItem built-in present
     * @return Is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the home arrow, goes back, and true marks the event as
        // handled.
        onBackPressed();
        return true;
    }
}
