/*
 * Turns an ad response into an AdResult holding the banner image URL and the target URL, and hands
 * it to the callback.
 */
package garterio.royagaran.com.network;

import android.util.Log;

import org.json.JSONObject;

public class AdResult extends NetworkResultObject {

    private static final String TAG = "AdResult";

    private static final String AD_IMAGE = "BannerImageUrl";

    private static final String AD_URL = "TargetUrl";

    /**
     * Any exception, including a missing key, is only logged; neither callback method is called,
     * so the caller hears nothing back.
     */
    protected static void handleResponse(JSONObject jResponse, NetworkCallback callback) {

        try {
            AdResult result = new AdResult();
            result.mAdImage = jResponse.getString(AD_IMAGE);
            result.mAdUrl = jResponse.getString(AD_URL);
            callback.onNetworkOperationSuccess(result);
        } catch (Exception e) {
            Log.w(TAG, "Could not get ad");
        }
    }

    private String mAdImage;
    private String mAdUrl;

    private AdResult() {

    }

    public String getAdImage() {

        return mAdImage;
    }

    public String getAdUrl() {

        return mAdUrl;
    }
}
