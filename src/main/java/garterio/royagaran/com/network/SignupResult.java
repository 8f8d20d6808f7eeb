/*
 * Reads the Success flag and Message string from a signup reply into a SignupResult and passes it
 * to the callback, without a background task. If either key is missing or has the wrong type, the
 * JSONException goes to the failure callback with status 2.
 */
package garterio.royagaran.com.network;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupResult extends NetworkResultObject {
    private static final String SUCCESS = "Success";
    private static final String MESSAGE = "Message";
    private String mMessage;
    private boolean mSuccess;

    protected static void handleResponse(JSONObject response, NetworkCallback callback) {
        SignupResult result = new SignupResult();

        try {
            result.mSuccess = response.getBoolean(SUCCESS);
            result.mMessage = response.getString(MESSAGE);
            // Reached only after both fields are read, so the callback never receives a partly
            // filled result.
            callback.onNetworkOperationSuccess(result);
        } catch (JSONException e) {
            callback.onNetworkOperationFailure(2, e);
        }
    }

    private SignupResult() {
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }
}
