/*
 * Requests the popular-restaurant list over HTTP GET, parses the UTF-8 JSON response with
 * PopularRestaurantData.parsePopularRestaurants and puts the result on the caller's SyncData;
 * exceptions from the request or the parser reach the caller.
 */
package garterio.royagaran.com.sync;

import android.util.JsonReader;

import garterio.royagaran.com.data.PopularRestaurantData;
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
 * Syncs popular restaurants
 */
public class SyncPopularRestaurants {

    private static final String POPULAR_RESTAURANTS_URL = "https://api.dining-app.example/v1/popular-restaurants";


    /**
     * Protected and static, so code in the sync package calls it without an instance.
     */
    protected static void syncPopularRestaurants(SyncData syncData) throws ClientProtocolException, IOException {

        HttpGet httpGet = new HttpGet(POPULAR_RESTAURANTS_URL);
        NetworkManager.addHeaders(httpGet);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // Assigned only after the parser returns, so a failed parse leaves
            // syncData.popularRestaurants as it was.
            syncData.popularRestaurants = PopularRestaurantData.parsePopularRestaurants(reader);

            reader.close();
            // Consuming the entity frees the rest of the body; this line is skipped when parsing
            // throws, and then only the finally block runs.
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }
    }
}
