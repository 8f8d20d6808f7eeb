/*
 * Binds one Provider to a row view: the constructor looks up the image, name and discount views
 * once, then each load call fills them and starts an asynchronous logo download.
 */
package garterio.royagaran.com.fidiclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.util.ImageLoader;

public class ProviderItem {

    private Context mContext;
    private View mRoot;
    private ImageView mImage;
    private TextView mName;
    private TextView mDiscount;
    /**
     * Provider currently shown by this row; the image callback compares against it to drop bitmaps
     * that arrive late.
     */
    private Provider mProvider = null;

    public ProviderItem(View root, Context context) {

        mContext = context;
        mRoot = root;
        mImage = (ImageView) root.findViewById(R.id.image);
        mName = (TextView) root.findViewById(R.id.text_name);
        mDiscount = (TextView) root.findViewById(R.id.text_discount);
    }

    /**
     * The discount text is the item_provider_discount format string filled with the percent as
     * text. The placeholder is set before loading so a reused view never keeps the previous
     * provider's logo; with a null URL the placeholder stays. Returns the same root view on every
     * call.
     */
    public View load(final Provider provider) {

        mProvider = provider;
        mName.setText(provider.getName());
        mDiscount.setText(
                String.format(mContext.getResources().getString(R.string.item_provider_discount),
                "" + provider.getDiscountPercent()));

        String imageUrl = provider.getImageUrl();
        mImage.setImageResource(R.drawable.rescafe_placeholder);
        if(imageUrl != null) {

            ImageLoader.loadImage(provider.getImageUrl(), mContext, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {

                    // The view may have been reused for another provider meanwhile
                    if(provider.equals(mProvider)) {

                        mImage.setImageBitmap(bitmap);
                    }
                }
            });
        }

        return mRoot;
    }
}
