/*
 * Parses a rating JSON object with Rating.fromJson on a background AsyncTask and hands a
 * RatingResult to the NetworkCallback. If parsing throws, the failure callback gets status 2 and
 * the JSONException saved by the task.
 */
package garterio.royagaran.com.network;

import android.os.AsyncTask;

import garterio.royagaran.com.rating.Rating;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingResult extends NetworkResultObject {
    private Rating mRating;

    protected static void handleResponse(final JSONObject jRating, final NetworkCallback callback) {
        new AsyncTask<Void, Void, Rating>() {
            private Exception exception;

            @Override
            protected Rating doInBackground(Void... arg0) {
                Rating rating = null;

                try {
                    rating = Rating.fromJson(jRating);
                } catch (JSONException e) {
                    exception = e;
                }

                return rating;
            }

            @Override
            protected void onPostExecute(Rating rating) {
                // A null rating means fromJson threw, and the exception field then holds the
                // cause.
                if (rating != null) {
                    RatingResult result = new RatingResult();
                    result.mRating = rating;
                    callback.onNetworkOperationSuccess(result);
                } else {
                    callback.onNetworkOperationFailure(2,
                            exception);
                }
            }
        }.execute((Void) null);
    }

    /**
     * Private, so only handleResponse creates results, always with the rating already set.
     */
    private RatingResult() {
    }

    public Rating getRating() {
        return mRating;
    }
}
