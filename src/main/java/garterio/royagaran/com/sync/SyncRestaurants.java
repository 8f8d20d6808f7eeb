package garterio.royagaran.com.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import garterio.royagaran.com.data.restaurant.RestaurantData;
import garterio.royagaran.com.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncRestaurants {

    /**
     * The row version goes into the path, so a token of "X" requests .../row-version/X.
     */
    private static final String UPDATE_URL = "https://api.dining-app.example/v1/restaurants/row-version/%s";

    private static final String UPDATE_TOKEN = "RowVersion";
    private static final String RESTAURANT_ID = "RestaurantId";
    private static final String DELETE_KEY = "Deleted";
    private static final String UPDATE_KEY = "Updated";
    private static final String UPDATE_START_TOKEN = "0x000000000048EBFF";


    /**
     * Syncing restaurants
     *
     * @param syncData    empty or partially filled object
     * @param updateToken if null sync starts from the initial row version, otherwise from the given one
     * @return the row version returned by the server, or the one used for the request
     * @throws ClientProtocolException
     * @throws IOException
     */
    protected static String syncRestaurants(SyncData syncData, SQLiteDatabase db, String updateToken) throws ClientProtocolException, IOException {

        // A null token means no earlier sync has been recorded, so the fixed starting row version
        // is used.
        if (updateToken == null) updateToken = UPDATE_START_TOKEN;
        HttpGet httpGet = new HttpGet(String.format(UPDATE_URL, updateToken));
        NetworkManager.addHeaders(httpGet);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // The response must be one JSON object; any other top-level value makes beginObject throw.
            reader.beginObject();

            // Keys may come in any order and unknown keys are skipped, so new server fields do not
            // break parsing.
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (UPDATE_TOKEN.equals(name)) {
                    // If the response has no RowVersion key, the token used for the request is
                    // returned unchanged.
                    updateToken = reader.nextString();
                } else if (DELETE_KEY.equals(name)) {
                    syncData.restaurantsDeleteList = getDeleteRestaurants(reader);

                } else if (UPDATE_KEY.equals(name)) {
                    // The parser also receives the database and syncData, to look up the types that
                    // the restaurants name.
                    syncData.restaurants = RestaurantData.parseRestaurantsSync(reader, db, syncData);

                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            reader.close();
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }

        // The caller should store this value and pass it back next time so only later changes are
        // fetched.
        return updateToken;
    }

    /**
     * Reads the Deleted array; each element is an object whose RestaurantId string is collected.
     * An empty array gives an empty list, never null.
     */
    private static List<String> getDeleteRestaurants(JsonReader reader) throws IOException {

        List<String> deleteList = new ArrayList<String>(10);

        reader.beginArray();

        while (reader.hasNext()) {
            reader.beginObject();
            String name = reader.nextName();
            if (RESTAURANT_ID.equals(name)) {
                deleteList.add(reader.nextString());
            } else {
                reader.skipValue();
            }
            reader.endObject();
        }

        reader.endArray();
        return deleteList;
    }
}
