package garterio.royagaran.com.network;

/**
 * Results reach the caller through at most one of these two methods.
 */
public interface NetworkCallback extends NetworkRequestResult {


    void onNetworkOperationSuccess(NetworkResultObject result);

    void onNetworkOperationFailure(int operationStatus, Exception exception);
}
