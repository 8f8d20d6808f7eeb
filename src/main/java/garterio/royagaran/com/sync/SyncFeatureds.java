/*
 * Downloads the featured restaurants with one HTTP GET and streams the UTF-8 JSON body into
 * FeaturedData.parseFeaturedRestaurants along with the caller's database; network and parse errors
 * propagate to the caller.
 */
package garterio.royagaran.com.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import garterio.royagaran.com.data.FeaturedData;
import garterio.royagaran.com.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncFeatureds {

    private static final String FEATUREDS_URL = "https://api.dining-app.example/v1/featured-restaurants";

    /**
     * Syncs featured restaurants from the server
     *
     * @throws ClientProtocolException
     * @throws IOException
     */
    protected static void syncFeatureds(SQLiteDatabase db) throws ClientProtocolException, IOException {

        HttpGet httpGet = new HttpGet(FEATUREDS_URL);
        NetworkManager.addHeaders(httpGet);

        // A fresh client is built per call, so no connection is pooled between syncs; the finally
        // block shuts it down.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // Unlike the other sync helpers, nothing is returned or stored on a SyncData object
            // here; the parser is handed the database instead.
            FeaturedData.parseFeaturedRestaurants(reader, db);

            reader.close();
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }
    }

}
