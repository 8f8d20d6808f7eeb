/*
 * Fetches coffeeshop changes newer than a row-version token and fills syncData with the changed
 * shops and the ids to delete. It returns the token from the reply, to be stored for the next
 * sync. The reply is one JSON object read as a stream: RowVersion replaces the token, Deleted
 * gives CoffeeshopId values, Updated goes to CoffeeShopData.parseCoffeeShopsSync with the database
 * and syncData, and other keys are skipped.
 */
package garterio.royagaran.com.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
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

public class SyncCoffeeshops {
    private static final String UPDATE_URL =
            "https://api.dining.example/v1/coffeeshops/row-version/%s";
    /**
     * Sent in place of a token when none is stored yet, that is, on the first coffeeshop sync.
     */
    private static final String UPDATE_START_TOKEN = "0x0000000000461675";
    private static final String DELETE_KEY = "Deleted";
    private static final String UPDATE_KEY = "Updated";
    private static final String UPDATE_TOKEN = "RowVersion";
    private static final String COFFEESHOP_ID = "CoffeeshopId";

    protected static String syncCoffeeshops(SyncData syncData, SQLiteDatabase db, String updateToken)
            throws ClientProtocolException, IOException {
        // The token is put into the request path, so a null token from AppStatus falls back to
        // UPDATE_START_TOKEN.
        HttpGet request = new HttpGet(
                String.format(
                        UPDATE_URL,
                        updateToken == null ? UPDATE_START_TOKEN : updateToken
                )
        );
        NetworkManager.addHeaders(request);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);

            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                if (UPDATE_TOKEN.equals(name)) {
                    // If the reply has no RowVersion key, the token passed in is returned
                    // unchanged.
                    updateToken = reader.nextString();
                } else if (DELETE_KEY.equals(name)) {
                    syncData.coffeeshopsDeleteList = getDeleteCoffeeshops(reader);
                } else if (UPDATE_KEY.equals(name)) {
                    syncData.coffeeShops = CoffeeShopData.parseCoffeeShopsSync(reader, db, syncData);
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

        // Returned only if the whole body was read; on any exception, the caller never gets a new
        // token to store.
        return updateToken;
    }

    private static List<String> getDeleteCoffeeshops(JsonReader reader)
            throws IOException {
        // The capacity of 10 is only a starting size; the list grows to fit every entry.
        List<String> deleteList = new ArrayList<>(10);

        reader.beginArray();
        while (reader.hasNext()) {
            // Only the first key of each entry is read: a CoffeeshopId string is kept, any other
            // value is skipped. endObject then requires the entry to have no further keys, so an
            // entry with a second key makes the reader throw and fails the coffeeshop step.
            reader.beginObject();
            String name = reader.nextName();
            if (COFFEESHOP_ID.equals(name)) {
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
