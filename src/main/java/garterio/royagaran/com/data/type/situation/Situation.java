package garterio.royagaran.com.data.type.situation;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * A place situation is kept only as its display title.
 */
public class Situation {

    private static final String TITLE = "Title";

    /**
     * Reads one {"Id", "Title"} object and returns its title; the id and any other key are
     * skipped, and a missing or null title gives null.
     */
    public static String parseJsonReader(JsonReader reader) throws IOException {
        // Stays null if no non-null Title is seen.
        String title = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Any null value is consumed first, so a null Title never reaches nextString.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (TITLE.equals(name)) {
                title = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return title;
    }

    /**
     * Only the static parser is used; there are no instances.
     */
    private Situation() {

    }
}
