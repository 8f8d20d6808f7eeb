/*
 * Reads AverageRating, Username and Comment from one review JSON object, and the getters return
 * those values unchanged. A missing key or a wrong type throws JSONException, which
 * Rating.fromJson passes on to its caller.
 */
package garterio.royagaran.com.rating;

import org.json.JSONException;
import org.json.JSONObject;

public class Review {
    private static final String AVERAGE_RATING = "AverageRating";
    private static final String USERNAME = "Username";
    private static final String COMMENT = "Comment";
    private double mAverageRating;
    private String mUsername;
    private String mComment;

    /**
     * Protected, so within this package only Rating.fromJson builds reviews, one per entry of its
     * Reviews array.
     */
    protected static Review fromJson(JSONObject jReview) throws JSONException {
        Review review = new Review();

        review.mAverageRating = jReview.getDouble(Review.AVERAGE_RATING);
        review.mUsername = jReview.getString(USERNAME);
        review.mComment = jReview.getString(COMMENT);

        return review;
    }

    private Review() {
    }

    public double getAverateRating() {
        return mAverageRating;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getComment() {
        return mComment;
    }
}
