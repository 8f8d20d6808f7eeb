/*
 * Fetches the restaurant-type list by HTTP GET and assigns the result of
 * RestaurantTypeData.parseRestaurantTypes, read from the UTF-8 JSON body, to
 * syncData.restaurantTypes.
 */
package garterio.royagaran.com.sync;

import android.util.JsonReader;

import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypeData;
import garterio.royagaran.com.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncRestaurantTypes {

    private static final String RESTAURANT_TYPES_URL = "https://api.dining-app.example/v1/restaurant-types";


    /**
     * The SyncData argument must be non-null, since the result is written straight onto it once
     * the request completes.
     */
    protected static void syncRestaurantTypes(SyncData syncData) throws ClientProtocolException, IOException {

        // The URL is constant, so each call fetches the same resource with whatever headers
        // NetworkManager.addHeaders supplies.
        HttpGet httpGet = new HttpGet(RESTAURANT_TYPES_URL);
        NetworkManager.addHeaders(httpGet);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // A parse failure skips this assignment and the cleanup below; only the finally block
            // runs.
            syncData.restaurantTypes = RestaurantTypeData.parseRestaurantTypes(reader);

            reader.close();
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }
    }
}
