/*
 * Fetches the food-type list with one HTTP GET and stores what FoodTypeData.parseFoodTypes reads
 * from the UTF-8 JSON body on the SyncData object the caller passes in; request and parse errors
 * reach the caller.
 */
package garterio.royagaran.com.sync;

import android.util.JsonReader;

import garterio.royagaran.com.data.type.foodtype.FoodTypeData;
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
 * Syncs food types from the server
 */
public class SyncFoodTypes {

    private static final String FOOD_TYPES_URL = "https://api.dining-app.example/v1/food-types";



    protected static void syncFoodTypes(SyncData syncData) throws ClientProtocolException, IOException {

        HttpGet httpGet = new HttpGet(FOOD_TYPES_URL);
        NetworkManager.addHeaders(httpGet);

        // Each call builds its own client, so connections are not reused across the sync steps.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // If parsing throws, this assignment never happens and syncData.foodTypes keeps its
            // earlier value.
            syncData.foodTypes = FoodTypeData.parseFoodTypes(reader);

            // Runs only after a successful parse and releases the response stream before the
            // client is shut down.
            reader.close();
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }
    }
}
