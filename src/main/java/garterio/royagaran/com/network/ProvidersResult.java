/*
 * Parses a JSON array of provider categories on a background AsyncTask and reports the outcome to
 * a NetworkCallback. A JSONException is kept in the task. onPostExecute then either wraps the list
 * in a new ProvidersResult for onNetworkOperationSuccess, or passes status 2 with the kept
 * exception to onNetworkOperationFailure.
 */
package garterio.royagaran.com.network;

import android.os.AsyncTask;

import garterio.royagaran.com.fidiclub.Provider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProvidersResult extends NetworkResultObject {
    private List<Provider.ProviderCategory> mProviderCategories;

    /**
     * Returns at once. The callback runs later in onPostExecute on the main thread, so the caller
     * has no result when this method returns.
     */
    protected static void handleResponse(final JSONArray jCategories, final NetworkCallback callback) {
        new AsyncTask<Void, Void, List<Provider.ProviderCategory>>() {
            private Exception exception;

            @Override
            protected List<Provider.ProviderCategory> doInBackground(Void... arg0) {
                List<Provider.ProviderCategory> providerCategories = null;

                try {
                    providerCategories = Provider.getProviderCategories(jCategories);
                } catch (JSONException e) {
                    exception = e;
                }

                return providerCategories;
            }

            @Override
            protected void onPostExecute(List<Provider.ProviderCategory> categories) {
                // A null list is the only failure signal checked, so a parse error reaches the
                // failure branch together with the exception saved in doInBackground.
                if (categories != null) {
                    ProvidersResult result = new ProvidersResult();
                    result.mProviderCategories = categories;
                    callback.onNetworkOperationSuccess(result);
                } else {
                    callback.onNetworkOperationFailure(2,
                            exception);
                }
            }
        }.execute((Void) null);
    }

    /**
     * Private, so instances come only from handleResponse, which sets the list before handing the
     * result out.
     */
    private ProvidersResult() {
    }

    public List<Provider.ProviderCategory> getProviderCategories() {
        return mProviderCategories;
    }
}
