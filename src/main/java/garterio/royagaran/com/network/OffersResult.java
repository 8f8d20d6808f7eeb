/*
 * Parses a JSON array of offers on an AsyncTask and reports either the list or a failure to a
 * NetworkCallback from onPostExecute.
 */
package garterio.royagaran.com.network;

import android.os.AsyncTask;

import garterio.royagaran.com.fidiclub.Offer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OffersResult extends NetworkResultObject {
    private List<Offer> mOffers;

    /**
     * Returns before parsing finishes, so callers get the result only through the callback.
     */
    protected static void handleResponse(final JSONArray jOffers, final NetworkCallback callback) {
        new AsyncTask<Void, Void, List<Offer>>() {
            // Set only when getOffers throws, then handed on with the failure.
            private Exception exception;

            @Override
            protected List<Offer> doInBackground(Void... arg0) {
                List<Offer> offers = null;

                try {
                    offers = Offer.getOffers(jOffers);
                } catch (JSONException e) {
                    exception = e;
                }

                return offers;
            }

            @Override
            protected void onPostExecute(List<Offer> offers) {
                // A null list is reported as failure code 2. That covers a JSONException, and also
                // a null returned by getOffers itself, in which case the exception passed on is
                // null.
                if (offers != null) {
                    OffersResult result = new OffersResult();
                    result.mOffers = offers;
                    callback.onNetworkOperationSuccess(result);
                } else {
                    callback.onNetworkOperationFailure(2,
                            exception);
                }
            }
        }.execute((Void) null);
    }

    private OffersResult() {
    }

    public List<Offer> getOffers() {
        return mOffers;
    }
}
