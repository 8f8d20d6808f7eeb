/*
 * Binds an Offer to one offer row: it shortens the title, fills the date range from a string
 * resource and loads the image asynchronously. mOffer remembers the offer last bound, so a late
 * bitmap for an earlier offer is dropped.
 */
package garterio.royagaran.com.fidiclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.util.ImageLoader;

public class OfferItem {

  private static final int OFFER_TITLE_LENGTH = 25;
  private View mRoot;
  private ImageView mImage;
  private TextView mTitle, mTime;
  private Offer mOffer = null;
  private Context mContext;

  public OfferItem(View view, Context context) {
    mContext = context;
    mRoot = view;
    mImage = (ImageView) view.findViewById(R.id.image);
    mTitle = (TextView) view.findViewById(R.id.text_title);
    mTime = (TextView) view.findViewById(R.id.text_time);
  }

  public View load(final Offer offer) {
    mOffer = offer;

    String title = offer.getTitle();
    if (title != null) {
      int length = title.length();
      // Titles over 25 characters are cut to 25 and end with an ellipsis. For example, a
      // 30-character title shows its first 25 characters plus "…", while a title of 25 or fewer
      // stays whole.
      int end = Math.min(length, OFFER_TITLE_LENGTH);
      title = title.substring(0, end);
      if (end < length)
        title += "…";
    }
    mTitle.setText(title);
    mTime.setText(String.format(mContext.getResources().getString(R.string.item_offer_time), offer.getStartDate(), offer.getEndDate()));

    String imageUrl = offer.getImageUrl();
    // The placeholder is set first so a reused row does not keep the previous offer's image while
    // the new one loads or when there is no URL.
    mImage.setImageResource(R.drawable.rescafe_placeholder);
    if (imageUrl != null) {
      ImageLoader.loadImage(offer.getImageUrl(), mContext, new ImageLoader.BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          // Compared by title through Offer.equals, so a bitmap that arrives after the row was
          // rebound to an offer with a different title is ignored.
          if (offer.equals(mOffer ))
            mImage.setImageBitmap(bitmap);
        }
      });
    }

    return mRoot;
  }
}
