/*
 * Converts a board response into a FidiBoardResult carrying a list of Post objects. Status 0
 * parses the posts on a background AsyncTask and reports success, or a failure with status 2, from
 * the main thread; any other status is passed on as a failure, except a 403, which becomes an
 * unsuccessful result.
 */
package garterio.royagaran.com.network;

import android.os.AsyncTask;

import garterio.royagaran.com.fidiboard.Post;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FidiBoardResult extends NetworkResultObject {

    protected static void handleResponse(final JSONArray jPosts, int networkStatus,
                                         Exception e, final NetworkCallback callback) {

        final FidiBoardResult result = new FidiBoardResult();
        // Must run on the main thread when status is 0, as AsyncTask requires.
        if(networkStatus == 0) {

            // Set before parsing; if parsing fails the callback gets a failure instead, so a
            // result is never delivered as successful without its posts.
            result.mIsSuccessful = true;
            new AsyncTask<Void, Void, List<Post>>() {

                // Holds the parse error for onPostExecute, which reports it with status 2.
                private Exception exception;

                @Override
                protected List<Post> doInBackground(Void... params) {

                    try {
                        List<Post> posts = new ArrayList<>(jPosts.length() + 1);
                        for(int i = 0; i < jPosts.length(); i++) {
                            posts.add(Post.fromJson(jPosts.getJSONObject(i)));
                        }

                        return posts;
                    } catch (JSONException jException) {
                        exception = jException;
                    } catch (ParseException parseException) {
                        exception = parseException;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<Post> posts) {

                    if(posts != null) {
                        result.mPosts = posts;
                        callback.onNetworkOperationSuccess(result);
                    } else {
                        callback.onNetworkOperationFailure(2, exception);
                    }
                }
            }.execute((Void) null);
        } else {

            // A 403 status is reported as an unsuccessful result, not as a failure
            boolean infoError = StatusCodeException.class.isInstance(e)
                    && ((StatusCodeException) e).getStatusCode() == 403;

            if (infoError) {
                result.mIsSuccessful = false;
                // Here mPosts stays null, so callers must check isSuccessful before using
                // getPosts.
                callback.onNetworkOperationSuccess(result);
            } else {
                callback.onNetworkOperationFailure(networkStatus, e);
            }
        }
    }

    private List<Post> mPosts;

    private boolean mIsSuccessful;

    private FidiBoardResult() {

    }

    public boolean isSuccessful() {

        return mIsSuccessful;
    }

    public List<Post> getPosts() {

        return mPosts;
    }
}
