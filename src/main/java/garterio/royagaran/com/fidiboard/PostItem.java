/*
 * Builds and fills one post row. The constructor inflates the layout, looks up its views and
 * registers this object as their click listener; load then binds a Post to those views and returns
 * the root view. One PostItem can be loaded with different posts, so mPost records the post
 * currently shown, and late results from the place lookup, the like/dislike callback and the click
 * handlers read or check it. A click on like or dislike sends the request, flips the flag locally
 * at once and redraws the row; a failed request flips it back. The initials badge gets a colour
 * computed from the username.
 */
package garterio.royagaran.com.fidiboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.activity.PlaceDetailActivity;
import garterio.royagaran.com.activity.ShowPicturesActivity;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.util.ImageLoader;

import java.util.Locale;

public class PostItem implements View.OnClickListener {

  /**
   * Fixed total that red, green and blue add up to in colorFromString; blue takes whatever red and
   * green leave, capped at 255.
   */
  private static final int COLOR_SUM = 612;
  /**
   * Scale for the red and green sums, so neither channel goes above 203 (254 * 0.8).
   */
  private static final double MAX_PORTION = 0.8;
  private View mRoot, mHasImage, mImageHolder, mClubMember;
  private TextView mImage, mName, mDate, mContent, mLabels, mPlaceName, mCommentsCount, mDislikesCount, mLikesCount;
  private ImageView mCover, mDislikesImage, mLikesImage;
  /**
   * The post currently bound by load. onClick reads it, and the async callbacks compare against it
   * to tell whether the row has moved on to another post.
   */
  private Post mPost;
  private Context mContext;
  private AppStatus mAppStatus;
  /**
   * When false the row is a feed entry that shows only a has-image marker; when true the first
   * photo is shown as a cover.
   */
  private boolean mShowCover;

  public PostItem(LayoutInflater inflater, ViewGroup parent, Context context, boolean completeDivider, boolean showCover) {
    mContext = context;
    mAppStatus = AppStatus.getIntance(context);
    mShowCover = showCover;
    mRoot = inflater.inflate(R.layout.item_post, parent, false);

    mHasImage = mRoot.findViewById(R.id.image_has_image);
    mImage = (TextView) mRoot.findViewById(R.id.text_image);
    mImageHolder = mRoot.findViewById(R.id.holder_image);
    mClubMember = mRoot.findViewById(R.id.image_clubmember);
    mName = (TextView) mRoot.findViewById(R.id.text_name);
    mDate = (TextView) mRoot.findViewById(R.id.text_date);
    mCover = (ImageView) mRoot.findViewById(R.id.image_cover);
    mContent = (TextView) mRoot.findViewById(R.id.text_content);
    mLabels = (TextView) mRoot.findViewById(R.id.text_lables);
    mPlaceName = (TextView) mRoot.findViewById(R.id.text_place_name);
    mCommentsCount = (TextView) mRoot.findViewById(R.id.text_status_comments);
    mDislikesImage = (ImageView) mRoot.findViewById(R.id.image_status_dislikes);
    mDislikesCount = (TextView) mRoot.findViewById(R.id.text_status_dislikes);
    mLikesImage =(ImageView)  mRoot.findViewById(R.id.image_status_likes);
    mLikesCount = (TextView) mRoot.findViewById(R.id.text_status_likes);

    mCover.setOnClickListener(this);
    mPlaceName.setOnClickListener(this);
    mDislikesImage.setOnClickListener(this);
    mDislikesCount.setOnClickListener(this);
    mLikesImage.setOnClickListener(this);
    mLikesCount.setOnClickListener(this);

    // The full-width divider is shown only on request; otherwise the layout's default visibility
    // stands.
    if (completeDivider)
      mRoot.findViewById(R.id.divider_complete).setVisibility(View.VISIBLE);
  }

  public View load(final Post post) {
    mPost = post;

    if (!mShowCover) { // Feed
      // INVISIBLE rather than GONE keeps the marker's space, so rows with and without photos line
      // up.
      mHasImage.setVisibility(post.hasPhotos() ? View.VISIBLE : View.INVISIBLE);
      mCover.setVisibility(View.GONE);
    } else if (post.hasPhotos()) { // Post and has image
      mHasImage.setVisibility(View.GONE);
      mCover.setVisibility(View.VISIBLE);
      // The placeholder is set first so a reused view does not keep the previous post's cover
      // while the new bitmap loads. A null bitmap leaves the placeholder in place.
      mCover.setImageResource(R.drawable.rescafe_placeholder);
      String coverUrl = post.getPhotoUrls().get(0);
      ImageLoader.loadImage(coverUrl, mContext, new ImageLoader.BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          if (bitmap != null)
            mCover.setImageBitmap(bitmap);
        }
      });
    } else { // Post and doesn't have image
      mHasImage.setVisibility(View.GONE);
      mCover.setVisibility(View.GONE);
    }

    String firstName = post.getFirstName();
    String lastName = post.getLastName();
    String name = null;
    String shortName = null;

    // Both names give their first letters, e.g. "Ann" "Lee" gives "A L". A single name or the
    // username gives its first two letters, e.g. "Sara" gives "S A" after upper-casing, or one
    // letter if it is one character long.
    if (isProper(firstName) && isProper(lastName)) {
      name = firstName + " " + lastName;
      shortName = firstName.charAt(0) + " " + lastName.charAt(0);
    } else {
      if (isProper(firstName)) {
        name = firstName;
        if (firstName.length() > 1)
          shortName = firstName.charAt(0) + " " + firstName.charAt(1);
        else
          shortName = firstName.substring(0, 1);
      }

      // This else branch runs only when at most one name is set, so at most one of these two
      // blocks assigns.
      if (isProper(lastName)) {
        name = lastName;
        if (lastName.length() > 1)
          shortName = lastName.charAt(0) + " " + lastName.charAt(1);
        else
          shortName = lastName.substring(0, 1);
      }

      // Falls back to the username only when neither name is set.
      if (name == null) {
        name = post.getUsername();
        if (name.length() > 1)
          shortName = name.charAt(0) + " " + name.charAt(1);
        else
          shortName = name.substring(0, 1);
      }
    }

    mImage.setText(shortName.toUpperCase(Locale.US));
    mClubMember.setVisibility(post.isClubMember() ? View.VISIBLE : View.INVISIBLE);
    // SRC mode replaces the holder background's colour with one derived from the username, so a
    // given username always gets the same colour.
    mImageHolder.getBackground().setColorFilter(colorFromString(post.getUsername()), PorterDuff.Mode.SRC);
    mName.setText(name);
    mDate.setText(post.getDate());
    mContent.setText(post.getMessage());
    mLabels.setText(post.getLabels());

    String placeName = post.getPlaceName();
    if (placeName != null) {
      mPlaceName.setVisibility(View.VISIBLE);
      mPlaceName.setText(placeName);
    } else {
      mPlaceName.setVisibility(View.INVISIBLE);
    }

    // The place name is fetched in the background only when the post carries a place reference but
    // no name. A reused view that shows another post by then drops the late name.
    if (post.hasPlace() && placeName == null) {
      new AsyncTask<Void, Void, Place>() {
        @Override
        protected Place doInBackground(Void... params) {
          return post.getPlace(mContext);
        }

        @Override
        protected void onPostExecute(Place place) {
          // Compared by reference, so the result is applied only while this exact Post object is
          // still bound.
          if (mPost != post) {
            return;
          }
          if (place != null) {
            mPlaceName.setVisibility(View.VISIBLE);
            mPlaceName.setText(place.getName());
          } else {
            mPlaceName.setVisibility(View.INVISIBLE);
          }
        }
      }.execute((Void) null);
    }

    mCommentsCount.setText("" + post.getCommentsCount());
    mDislikesImage.setImageResource(post.isDisliked() ? R.drawable.fidiboard_ic_thumbdowned : R.drawable.fidiboard_ic_thumbdown);
    mDislikesCount.setText("" + post.getDislikesCount());
    mLikesImage.setImageResource(post.isLiked() ? R.drawable.fidiboard_ic_thumbuped : R.drawable.fidiboard_ic_thumbup);
    mLikesCount.setText("" + post.getLikesCount());

    return mRoot;
  }

  private boolean isProper(String s) {
    return s != null && s.length() != 0;
  }

  @Override
  public void onClick(View v) {
    // Every case falls through to load(mPost) below. That call redraws the row from the post's
    // current state and also restarts the cover load and any place lookup.
    switch (v.getId()) {
      case R.id.image_cover:
        mContext.startActivity(ShowPicturesActivity.getIntent(mContext, mPost.getPhotoUrls()));
        break;
      case R.id.text_place_name:
        // The place is fetched off the main thread, and the detail screen opens with whatever the
        // lookup returns.
        if(mPost.hasPlace()) {
          new AsyncTask<Void, Void, Place>() {
            @Override
            protected Place doInBackground(Void... params) {
              return mPost.getPlace(mContext);
            }

            @Override
            protected void onPostExecute(Place place) {
              mContext.startActivity(PlaceDetailActivity.getIntent(mContext, place));
            }
          }.execute((Void) null);
        }
        break;
      case R.id.image_status_dislikes:
      case R.id.text_status_dislikes:
        // The request receives the state from before the toggle. The flag is then flipped locally
        // so the redraw below shows the new state without waiting for the server.
        NetworkManager.fidiboardDislike(mPost.getId(), mPost.isDisliked(), mAppStatus, new LikeDislikeNetworkCallback(this, mPost, false));
        mPost.toggleDisliked();
        break;
      case R.id.image_status_likes:
      case R.id.text_status_likes:
        NetworkManager.fidiboardLike(mPost.getId(), mPost.isLiked(), mAppStatus, new LikeDislikeNetworkCallback(this, mPost, true));
        mPost.toggleLiked();
        break;
    }
    load(mPost);
  }

  /**
   * Sums characters at even indexes into red and odd indexes into green; a trailing odd character
   * is ignored. Sums are chars, so they wrap at 65536. Each channel is reduced mod 255 and scaled
   * by 0.8, giving 0..203. Blue takes the rest of 612, at most 255, so the result is a
   * mid-brightness color. Example: "ab" gives r = 97*0.8 = 77, g = 98*0.8 = 78, b = 255.
   */
  protected static int colorFromString(String s) {
    char[] chars = s.toCharArray();
    char rSum = 0, gSum = 0;

    for (int i = 0; i + 1 < chars.length; i += 2) {
      rSum += chars[i];
      gSum += chars[i + 1];
    }

    int r = (int) (Math.abs(rSum) % 255 * MAX_PORTION);
    int g = (int) (Math.abs(gSum) % 255 * MAX_PORTION);
    int b = Math.min(COLOR_SUM - r - g, 255);
    return Color.rgb(r, g, b);
  }

  /**
   * Undoes an optimistic like or dislike when its request fails. It keeps its own reference to the
   * clicked post, which may no longer be the one the item shows.
   */
  private static class LikeDislikeNetworkCallback implements NetworkCallback {

    private PostItem mItem;
    private Post mPost;
    private boolean mIsLike;
    public LikeDislikeNetworkCallback(PostItem item, Post post, boolean isLike) {
      mItem = item;
      mPost = post;
      mIsLike = isLike;
    }

    @Override
    public void onNetworkOperationSuccess(NetworkResultObject networkResult) {}

    @Override
    public void onNetworkOperationFailure(int errorCode, Exception e) {
      if (mIsLike)
        mPost.toggleLiked();
      else
        mPost.toggleDisliked();
      // The row is redrawn only if the item still shows a post with the same id. Otherwise only
      // the post object itself is corrected.
      if (mItem.mPost.getId().equals(mPost.getId()))
        mItem.load(mItem.mPost);
    }
  }
}
