/*
 * Holds one post comment's author names, date and body as strings. Instances are built from JSON
 * by fromJson and passed between activities as a Parcelable. The date stays as the server's string
 * and is not parsed.
 */
package garterio.royagaran.com.fidiboard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {

    public static final Parcelable.Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }

        @Override
        public Comment createFromParcel(Parcel source) {
            // Must read the fields in the same order writeToParcel writes them, since comments
            // are written inline in the post's parcel.
            Comment c = new Comment();
            c.mFirstName = source.readString();
            c.mLastName = source.readString();
            c.mUsername = source.readString();
            c.mDate = source.readString();
            c.mBody = source.readString();
            return c;
        }
    };
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String USERNAME = "Username";
    private static final String DATE = "Date";
    private static final String BODY = "Body";
    /**
     * Author fields may be null; writeString and readString carry a null through a parcel as null.
     */
    private String mFirstName;
    private String mLastName;
    private String mUsername;
    private String mDate;
    private String mBody;

    /**
     * First name, last name and username may be JSON null and are then kept as null; "Date" and
     * "Body" are required and throw when missing.
     */
    protected static Comment fromJson(JSONObject jComment) throws JSONException {
        Comment c = new Comment();
        // isNull is true for a missing key as well as for JSON null, so an absent name gives null
        // instead of throwing.
        if (jComment.isNull(FIRST_NAME)) c.mFirstName = null;
        else c.mFirstName = jComment.getString(FIRST_NAME);
        if (jComment.isNull(LAST_NAME)) c.mLastName = null;
        else c.mLastName = jComment.getString(LAST_NAME);
        if (jComment.isNull(USERNAME)) c.mUsername = null;
        else c.mUsername = jComment.getString(USERNAME);
        // getString throws JSONException when the key is missing.
        c.mDate = jComment.getString(DATE);
        c.mBody = jComment.getString(BODY);
        return c;
    }

    /**
     * Private, so instances come only from fromJson or CREATOR.
     */
    private Comment() {

    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getDate() {
        return mDate;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mUsername);
        dest.writeString(mDate);
        dest.writeString(mBody);
    }
}
