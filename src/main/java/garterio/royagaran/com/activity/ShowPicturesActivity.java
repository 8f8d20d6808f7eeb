/*
 * Shows a full-screen picture viewer. getIntent copies the photo URL list into a String array
 * extra, and onCreate passes that array to ImageLoader with this activity as the callback. Each
 * bitmap that arrives is appended to the slide show.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import garterio.royagaran.com.R;
import garterio.royagaran.com.util.ImageLoader;
import garterio.royagaran.com.view.ImageSlideShow;

import java.util.List;

public class ShowPicturesActivity extends BaseActivity implements ImageLoader.BitmapCallback {
    private static final String KEY_PHOTO_URLS = "photo_urls";

    private ImageSlideShow mSlideShow;

    public static Intent getIntent(Context context, List<String> photoUrls){
        final Intent intent = new Intent(context, ShowPicturesActivity.class);
        final String[] urls = new String[photoUrls.size()];

        for(int i = 0; i < urls.length; ++i){
            urls[i] = photoUrls.get(i);
        }

        intent.putExtra(KEY_PHOTO_URLS, urls);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android accepts window features only before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_showpictures);

        mSlideShow = (ImageSlideShow) findViewById(R.id.slideshow);
        mSlideShow.setup(getSupportFragmentManager());
        mSlideShow.setShowIndicators(true);

        final String[] urls = getIntent().getStringArrayExtra(KEY_PHOTO_URLS);
        ImageLoader.loadImages(urls, this, this);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // A null bitmap is dropped, so the slide show can hold fewer pictures than there were
        // URLs.
        if(bitmap != null){
            mSlideShow.addBitmap(bitmap, null);
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
