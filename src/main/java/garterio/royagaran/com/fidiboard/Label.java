/*
 * A Label pairs a display name with an int value, and can be built from JSON, from a Parcel or by
 * LabelManager. LabelManager creates one label per entry of a string array resource and gives each
 * a distinct power of two. Values can therefore be OR-ed into a bit mask, and getAllLabels is the
 * mask with every bit set. Post.hasLabel tests such masks with a bitwise AND.
 */
package garterio.royagaran.com.fidiboard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import garterio.royagaran.com.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Label implements Parcelable {

    /**
     * Reads the name and then the int, the same order writeToParcel uses.
     */
    public static final Parcelable.Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }

        @Override
        public Label createFromParcel(Parcel source) {
            Label l = new Label();
            l.mName = source.readString();
            l.mValue = source.readInt();
            return l;
        }
    };
    private static final String NAME = "Name";
    private static final String VALUE = "Value";
    private String mName;
    private int mValue;

    /**
     * Throws JSONException if Name or Value is missing or has the wrong type.
     */
    protected static Label fromJson(JSONObject jLabel) throws JSONException {
        Label l = new Label();
        l.mName = jLabel.getString(NAME);
        l.mValue = jLabel.getInt(VALUE);
        return l;
    }

    private Label() {

    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mValue);
    }

    public static class LabelManager {
        /**
         * Built on the first getInstance call and kept afterwards. Later calls ignore the context
         * they pass.
         */
        private static LabelManager instance = null;
        private Label[] mLabels;
        private int mAllLabels;

        public static LabelManager getInstance(Context context) {
            if (instance == null)
                instance = new LabelManager(context);
            return instance;
        }

        private LabelManager(Context context) {
            String[] labels = context.getResources().getStringArray(R.array.fidiboard_lables);
            mLabels = new Label[labels.length];
            mAllLabels = 0;
            // Entry j gets value 2^j. With three names the values are 1, 2 and 4, and mAllLabels
            // ends at 7.
            int i = 1;
            for (int j = 0; j < mLabels.length; j++) {
                Label l = new Label();
                l.mName = labels[j];
                l.mValue = i;
                mAllLabels += i;
                mLabels[j] = l;
                i *= 2;
            }
        }

        /**
         * Returns the singleton's own array, so a change made by a caller is seen everywhere.
         */
        public Label[] getLabels() {
            return mLabels;
        }

        public int getAllLabels() {
            return mAllLabels;
        }
    }

}
