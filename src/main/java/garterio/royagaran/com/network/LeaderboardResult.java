/*
 * Parses a leaderboard JSON object on a background AsyncTask and delivers a LeaderboardResult to
 * the callback from the main thread.
 */
package garterio.royagaran.com.network;

import android.os.AsyncTask;

import garterio.royagaran.com.fidiclub.Leaderboard;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardResult extends NetworkResultObject {

    /**
     * Must be called on the main thread, as AsyncTask requires. It takes no network status and
     * always parses response.
     */
    protected static void handleResponse(final JSONObject response, final NetworkCallback networkCallback) {

        new AsyncTask<Void, Void, Leaderboard>() {

            private Exception exception;

            @Override
            protected Leaderboard doInBackground(Void... params) {

                Leaderboard leaderboard = null;

                try {
                    leaderboard = Leaderboard.fromJson(response);
                } catch (JSONException e) {
                    exception = e;
                }

                return leaderboard;
            }

            @Override
            protected void onPostExecute(Leaderboard leaderboard) {

                // A null leaderboard means fromJson threw, so the stored JSONException goes out as
                // a failure with status 2.
                if(leaderboard != null) {
                    LeaderboardResult leaderboardResult = new LeaderboardResult();
                    leaderboardResult.mLeaderboard = leaderboard;
                    networkCallback.onNetworkOperationSuccess(leaderboardResult);
                } else {
                    networkCallback.onNetworkOperationFailure(2, exception);
                }
            }
        }.execute((Void) null);
    }

    private Leaderboard mLeaderboard;

    private LeaderboardResult() {

    }

    public Leaderboard getLeaderboard() {

        return mLeaderboard;
    }


}
