package android.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON reader for the app's parsers. The framework JsonReader is final, so this hands
 * every call on to one it owns; peek() returns the framework's JsonToken.
 */
public class JsonReaderCompat {
    private final JsonReader mReader;

    public JsonReaderCompat(Reader in) {
        mReader = new JsonReader(in);
    }

    public void beginArray() throws IOException {
        mReader.beginArray();
    }

    public void endArray() throws IOException {
        mReader.endArray();
    }

    public void beginObject() throws IOException {
        mReader.beginObject();
    }

    public void endObject() throws IOException {
        mReader.endObject();
    }

    public boolean hasNext() throws IOException {
        return mReader.hasNext();
    }

    public JsonToken peek() throws IOException {
        return mReader.peek();
    }

    public String nextName() throws IOException {
        return mReader.nextName();
    }

    public String nextString() throws IOException {
        return mReader.nextString();
    }

    public boolean nextBoolean() throws IOException {
        return mReader.nextBoolean();
    }

    public void nextNull() throws IOException {
        mReader.nextNull();
    }

    public double nextDouble() throws IOException {
        return mReader.nextDouble();
    }

    public int nextInt() throws IOException {
        return mReader.nextInt();
    }

    /**
     * Skips the next value whole, nested arrays and objects included.
     */
    public void skipValue() throws IOException {
        mReader.skipValue();
    }

    /**
     * Also closes the underlying reader.
     */
    public void close() throws IOException {
        mReader.close();
    }
}
