/*
 * Downloads the city region list with NetworkManager's headers and parses the UTF-8 JSON body
 * straight from the response stream into syncData.cityRegions. Any exception propagates to
 * SyncAdapter, which ends the sync at that point.
 */
package garterio.royagaran.com.sync;

import android.util.JsonReader;

import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncCityRegions {
    private static final String CITYREGIONS_URL =
            "https://api.dining.example/v1/city-regions";

    protected static void syncCityRegions(SyncData syncData) throws ClientProtocolException, IOException {
        HttpGet request = new HttpGet(CITYREGIONS_URL);
        NetworkManager.addHeaders(request);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);

            InputStream is = response.getEntity().getContent();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // The field is assigned only after parsing completes, so a failure leaves it as it
            // was.
            syncData.cityRegions = CityRegionData.parseCityRegions(reader);

            reader.close();
            response.getEntity().consumeContent();
        } finally {
            // Closes the connection even when the body fails to parse.
            client.getConnectionManager().shutdown();
        }
    }
}
