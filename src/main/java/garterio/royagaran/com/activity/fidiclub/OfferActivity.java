/*
 * Shows one offer passed in through the launching intent: its time range, its title and its image,
 * loaded asynchronously. getIntent is the way to build that intent, under the extra key KET_OFFER.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.BaseActivity;
import garterio.royagaran.com.fidiclub.Offer;
import garterio.royagaran.com.util.ImageLoader;

public class OfferActivity extends BaseActivity {

    private static final String KET_OFFER = "offer";

    private ImageView mImage;
    private TextView mTextTime;
    private TextView mTextDescription;

    private Offer mOffer;

    public static Intent getIntent(Context context, Offer offer) {
        Intent intent = new Intent(context, OfferActivity.class);
        intent.putExtra(KET_OFFER, offer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mImage = (ImageView) findViewById(R.id.image);
        mTextTime = (TextView) findViewById(R.id.text_time);
        mTextDescription = (TextView) findViewById(R.id.text_description);

        // The offer comes from the parcelable extra, so the activity must be started through
        // getIntent(context, offer).
        mOffer = getIntent().getParcelableExtra(KET_OFFER);

        // The offer_time format gets the start date first and the end date second.
        mTextTime.setText(String.format(getString(R.string.offer_time), mOffer.getStartDate(), mOffer.getEndDate()));
        mTextDescription.setText(mOffer.getTitle());

        // The image is set whenever the loader calls back, including with a null bitmap.
        ImageLoader.loadImage(mOffer.getImageUrl(), this, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                mImage.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.offer_title);
    }
}
