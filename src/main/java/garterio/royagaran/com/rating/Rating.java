/*
 * Builds a Rating from a JSON object holding an AverageRating number and a Reviews array, parsing
 * each array entry in order with Review.fromJson. A missing key or any bad entry throws
 * JSONException, so no partial Rating is returned.
 */
package garterio.royagaran.com.rating;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rating {
    private static final String AVERAGE_RATING = "AverageRating";
    private static final String REVIEWS = "Reviews";
    private double mAverageRating;
    private List<Review> mReviews;

    public static Rating fromJson(JSONObject jRating) throws JSONException {
        Rating rating = new Rating();

        rating.mAverageRating = jRating.getDouble(Rating.AVERAGE_RATING);

        JSONArray jReviews = jRating.getJSONArray(REVIEWS);
        // Sized to the array length, since exactly one Review is added per entry.
        rating.mReviews = new ArrayList<>(jReviews.length());

        for (int i = 0; i < jReviews.length(); i++) {
            rating.mReviews.add(Review.fromJson(jReviews.getJSONObject(i)));
        }

        return rating;
    }

    private Rating() {
    }

    public List<Review> getReviews() {
        return mReviews;
    }
}
