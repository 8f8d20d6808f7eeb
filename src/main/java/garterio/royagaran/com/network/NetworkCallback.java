package garterio.royagaran.com.network;

/**
 * Results reach the caller through exactly one of these two methods.
 */
public interface NetworkCallback extends NetworkRequestResult {


    void onNetworkOperationSuccess(NetworkResultObject result);

    void onNetworkOperationFailure(int operationStatus, Exception exception);
}
