/*
 * Turns the outcome of a review post into a callback. Status 0 gives a result with isSuccessful
 * true, and a 403 StatusCodeException gives a result with isSuccessful false. Anything else goes
 * to onNetworkOperationFailure with the status and exception unchanged.
 */
package garterio.royagaran.com.network;

public class SendReviewResult extends NetworkResultObject {
    private boolean mIsSuccessful;

    protected static void handleResponse(int status, Exception exception, NetworkCallback callback) {
        if (status == 0) {
            SendReviewResult result = new SendReviewResult();
            result.mIsSuccessful = true;
            callback.onNetworkOperationSuccess(result);
        } else if (StatusCodeException.class.isInstance(exception) &&
                ((StatusCodeException) exception).getStatusCode() == 403) {
            SendReviewResult result = new SendReviewResult();
            result.mIsSuccessful = false;
            callback.onNetworkOperationSuccess(result);
        } else {
            callback.onNetworkOperationFailure(status, exception);
        }
    }

    private SendReviewResult() {
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }
}
