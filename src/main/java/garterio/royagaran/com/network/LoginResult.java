/*
 * Turns a login response into a LoginResult: status 0 parses the user, a 403 StatusCodeException
 * gives an unsuccessful result, and anything else is passed on as a failure.
 */
package garterio.royagaran.com.network;

import garterio.royagaran.com.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends NetworkResultObject {

    protected static void handleResponse(JSONObject jUser, int networkStatus, Exception e,
                                         NetworkCallback callback) {

        if (networkStatus == 0) {

            LoginResult result = new LoginResult();
            try {
                result.mIsSuccessful = true;
                // Success is reported only after the user parses; a JSONException becomes a
                // failure with status 2 and the result is dropped.
                result.mUser = User.fromJson(jUser);

                callback.onNetworkOperationSuccess(result);
            } catch (JSONException jsonException) {
                callback.onNetworkOperationFailure(2, jsonException);
            }

        } else {

            // Stays 0 when e is null or of any other exception type, so only a StatusCodeException
            // can reach the 403 branch.
            int statusCode = 0;
            if (StatusCodeException.class.isInstance(e)) {
                statusCode = ((StatusCodeException) e).getStatusCode();
            }

            if (statusCode == 403) {

                // A rejected login arrives through the success callback, with mUser left null.
                LoginResult result = new LoginResult();
                result.mIsSuccessful = false;
                callback.onNetworkOperationSuccess(result);
            } else {
                callback.onNetworkOperationFailure(networkStatus, e);
            }
        }
    }

    private boolean mIsSuccessful;
    private User mUser;

    private LoginResult() {

    }

    public boolean isSuccessful() {

        return mIsSuccessful;
    }

    public User getUser() {

        return mUser;
    }


}
