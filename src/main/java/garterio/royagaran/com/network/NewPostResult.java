/*
 * Maps the outcome of a new-post request onto a NetworkCallback, wrapping a single flag in a
 * NewPostResult that only handleResponse can build, since the constructor is private.
 */
package garterio.royagaran.com.network;

public class NewPostResult extends NetworkResultObject {
    private boolean mIsSuccessful;

    /**
     * Status 0 means success. A 403 StatusCodeException is still passed to
     * onNetworkOperationSuccess, with isSuccessful false. Every other case goes to the failure
     * callback.
     */
    protected static void handleResponse(int status, Exception exception, NetworkCallback callback) {
        if (status == 0) {
            NewPostResult result = new NewPostResult();
            result.mIsSuccessful = true;
            callback.onNetworkOperationSuccess(result);
        } else if (StatusCodeException.class.isInstance(exception) &&
                ((StatusCodeException) exception).getStatusCode() == 403) {
            NewPostResult result = new NewPostResult();
            result.mIsSuccessful = false;
            callback.onNetworkOperationSuccess(result);
        } else {
            callback.onNetworkOperationFailure(status, exception);
        }
    }

    private NewPostResult() {
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }
}
