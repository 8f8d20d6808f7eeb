/*
 * Fills a review row view with one Review's username, star value and comment, rendering the
 * comment's HTML markup. The constructor looks up the child views once, so load can be called
 * again to reuse the same row for another review.
 */
package garterio.royagaran.com.rating;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.view.RatingBar;

public class ReviewItem {
    private TextView mName;
    private RatingBar mRate;
    private TextView mComment;
    private View mRoot;

    public ReviewItem(View view) {
        mRoot = view;
        mName = (TextView) view.findViewById(R.id.text_name);
        mRate = (RatingBar) view.findViewById(R.id.rate);
        mComment = (TextView) view.findViewById(R.id.text_comment);

        // Disabled so the bar only shows the value and the user cannot change it.
        mRate.setEnabled(false);
    }

    public View load(Review review) {
        mName.setText(review.getUsername());
        // The stored double is narrowed to the float that setRate takes.
        mRate.setRate((float) review.getAverateRating());
        mComment.setText(Html.fromHtml(review.getComment()));

        return mRoot;
    }
}
