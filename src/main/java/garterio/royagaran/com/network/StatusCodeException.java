/*
 * Exception that carries an HTTP status code which RequestExecutor treats as a failure, so callers
 * such as SendReviewResult can branch on the code.
 */
package garterio.royagaran.com.network;

public class StatusCodeException extends Exception {
    private static final long serialVersionUID = 9021096454905691870L;
    private int mStatusCode;

    public StatusCodeException(int statusCode) {
        super("Bad response status: " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
