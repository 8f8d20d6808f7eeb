/*
 * Wraps up to four photo URLs from a JSON array into a result and always reports it as a success.
 */
package garterio.royagaran.com.network;

import org.json.JSONArray;
import org.json.JSONException;

public class ClubRandomProviderPhotosResult extends NetworkResultObject {

    protected static void handleResponse(JSONArray jPhotoUrls, NetworkCallback callback) {

        ClubRandomProviderPhotosResult result = new ClubRandomProviderPhotosResult();
        // The array is always four long: with two URLs it holds the two URLs followed by two
        // nulls, and URLs past the fourth are ignored. A JSONException stops the filling but
        // success is still reported.
        result.mImages = new String[4];
        try {
            for (int i = 0; i < Math.min(result.mImages.length, jPhotoUrls.length()); i++) {
                result.mImages[i] = jPhotoUrls.getString(i);
            }
        } catch (JSONException e) {
        }

        callback.onNetworkOperationSuccess(result);
    }

    private String[] mImages = null;

    private ClubRandomProviderPhotosResult() {

    }

    public String[] getImages() {

        return mImages;
    }
}
