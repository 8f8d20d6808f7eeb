/*
 * Pulls the most recent restaurants from the server in a single GET and saves what
 * RecentRestaurants.parseRecentRestaurants reads from the UTF-8 JSON stream into
 * syncData.recentRestaurants.
 */
package garterio.royagaran.com.sync;

import android.util.JsonReader;

import garterio.royagaran.com.data.restaurant.RecentRestaurants;
import garterio.royagaran.com.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Syncs recent restaurants
 */
public class SyncRecentRestaurants {
    private static final String RECENT_RESTAURANTS_URL = "https://api.dining-app.example/v1/latest-restaurants";


    /**
     * Reachable only from the sync package and subclasses.
     */
    protected static void syncRecentRestaurants(SyncData syncData) throws ClientProtocolException, IOException {

        HttpGet httpGet = new HttpGet(RECENT_RESTAURANTS_URL);
        NetworkManager.addHeaders(httpGet);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // The field is written only if the parser returns normally; on an exception the caller
            // receives it and the old value stays.
            syncData.recentRestaurants = RecentRestaurants.parseRecentRestaurants(reader);

            // Closing the JsonReader also closes the wrapped InputStreamReader and its stream
            // before the entity is consumed.
            reader.close();
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }
    }
}
