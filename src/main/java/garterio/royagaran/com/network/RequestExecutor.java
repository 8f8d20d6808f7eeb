/*
 * Sends HTTP requests on background tasks and reports each reply as a status, an exception and an
 * optional body. Every request is queued on a SerialExecutor built over AsyncTask's thread pool.
 * post, getJsonObject and getJsonArray all go through execute, which reads the body as a UTF-8
 * string. Each of them wraps the string callback: post drops the body, and the other two parse it
 * as a JSON object or array, turning a parse failure into STATUS_CONTENT_ERROR. Callers reach the
 * one shared instance through getInstance.
 */
package garterio.royagaran.com.network;

import android.os.AsyncTask;

import garterio.royagaran.com.util.SerialExecutor;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache43.http.HttpResponse;
import org.apache43.http.client.ClientProtocolException;
import org.apache43.http.client.methods.HttpPost;
import org.apache43.http.client.methods.HttpUriRequest;
import org.apache43.http.impl.client.CloseableHttpClient;
import org.apache43.http.impl.client.HttpClientBuilder;
import org.apache43.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestExecutor {
    private static RequestExecutor instance = null;
    /**
     * One executor per instance, so every task started by execute goes through the same queue.
     */
    private Executor mExecutor = new SerialExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    protected static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    private RequestExecutor() {
    }

    /**
     * Only the status and exception reach the caller; execute still reads any 200/201 body, but it
     * is discarded here.
     */
    public void post(HttpPost request, final PostCallback callback) {
        execute(request, new StringResponseCallback() {
            @Override
            public void onResponseReady(String string, int status, Exception e) {
                callback.onResponseReady(status, e);
            }
        });
    }

    public void getJsonObject(HttpUriRequest request, final JsonObjectResponseCallback callback) {
        execute(request, new StringResponseCallback() {
            @Override
            public void onResponseReady(String string, int status, Exception e) {
                // Parses only when the request succeeded. Otherwise the caller gets null with the
                // original status and exception, e.g. a 404 arrives as STATUS_CONTENT_ERROR with a
                // StatusCodeException(404).
                if (status == ResponseCallback.STATUS_OK) {
                    try {
                        callback.onResponseReady(new JSONObject(string), status, e);
                    } catch (JSONException jsonException) {
                        // A successful reply whose body is not a JSON object is reported as
                        // STATUS_CONTENT_ERROR, with the JSONException taking the place of the
                        // null exception.
                        callback.onResponseReady(null, ResponseCallback.STATUS_CONTENT_ERROR, jsonException);
                    }
                } else {
                    callback.onResponseReady(null, status, e);
                }
            }
        });
    }

    public void getJsonArray(HttpUriRequest request, final JsonArrayResponseCallback callback) {
        execute(request, new StringResponseCallback() {

            @Override
            public void onResponseReady(String string, int status, Exception e) {
                // Same branching as getJsonObject, except the body must parse as a JSON array.
                if (status == ResponseCallback.STATUS_OK) {
                    try {
                        callback.onResponseReady(new JSONArray(string), status, e);
                    } catch (JSONException jsonException) {
                        callback.onResponseReady(null, ResponseCallback.STATUS_CONTENT_ERROR, jsonException);
                    }
                } else {
                    callback.onResponseReady(null, status, e);
                }
            }
        });
    }

    private void execute(final HttpUriRequest request, final StringResponseCallback callback) {
        new AsyncTask<Void, Void, String>() {
            // Starts as success and is changed only in doInBackground. onPostExecute reads it
            // afterwards, so each request needs its own task instance.
            private int status = ResponseCallback.STATUS_OK;
            private Exception exception = null;

            @Override
            protected String doInBackground(Void... args) {
                // A new client is built for every request and closed in the finally block.
                CloseableHttpClient client = HttpClientBuilder.create().build();
                HttpResponse response;
                String responseString = null;

                try {
                    response = client.execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();

                    // Only 200 and 201 have their body read. For example, a 204 or 500 leaves
                    // responseString null and is reported as STATUS_CONTENT_ERROR with a
                    // StatusCodeException carrying that code.
                    if (statusCode == 200 || statusCode == 201) {
                        responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    } else {
                        status = ResponseCallback.STATUS_CONTENT_ERROR;
                        exception = new StatusCodeException(statusCode);
                    }
                } catch (ClientProtocolException e) {
                    // Protocol and I/O failures both map to STATUS_NETWORK_ERROR, and the
                    // exception is kept for the caller.
                    status = ResponseCallback.STATUS_NETWORK_ERROR;
                    exception = e;
                } catch (IOException e) {
                    status = ResponseCallback.STATUS_NETWORK_ERROR;
                    exception = e;
                } finally {
                    // Closing the client also releases the response and its connection.
                    try {
                        // A failure while closing is ignored, so it cannot overwrite the status
                        // already chosen.
                        client.close();
                    } catch (IOException e) {
                    }
                }

                return responseString;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground, so every wrapper callback above,
                // and the caller's callback, fires there.
                callback.onResponseReady(result, status, exception);
            }
        }.executeOnExecutor(mExecutor, (Void) null);
    }

    /**
     * Statuses shared by every callback type: 0 success, 1 network failure, 2 bad status code or
     * unparsable body. The result classes pass these same values as literals, such as 2 on a parse
     * failure.
     */
    private interface ResponseCallback extends NetworkRequestResult {
        int STATUS_OK = 0;
        int STATUS_NETWORK_ERROR = 1;
        int STATUS_CONTENT_ERROR = 2;
    }

    private interface StringResponseCallback extends ResponseCallback {
        void onResponseReady(String string, int status, Exception exception);
    }

    protected interface JsonObjectResponseCallback extends ResponseCallback {
        void onResponseReady(JSONObject jsonObject, int status, Exception exception);
    }

    protected interface JsonArrayResponseCallback extends ResponseCallback {
        void onResponseReady(JSONArray jsonArray, int status, Exception e);
    }

    protected interface PostCallback extends ResponseCallback {
        void onResponseReady(int status, Exception exception);
    }
}
