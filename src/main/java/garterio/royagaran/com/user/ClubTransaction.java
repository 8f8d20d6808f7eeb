/*
 * Holds one club-membership transaction (date, provider name, amount, points) and converts it to
 * and from a JSONObject and an Android Parcel. The JSON form uses the same four keys in both
 * directions, and the Parcel form writes and reads the fields in one fixed order, so both forms
 * round-trip.
 */
package garterio.royagaran.com.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubTransaction implements Parcelable {

    private static final String DATE = "Date";
    private static final String PROVIDER_NAME = "ProviderName";
    private static final String AMOUNT = "Amount";
    private static final String POINTS = "Points";


    protected JSONObject toJson() throws JSONException {
        JSONObject jClubTransaction = new JSONObject();
        jClubTransaction.put(DATE, mDate);
        jClubTransaction.put(PROVIDER_NAME, mProviderName);
        jClubTransaction.put(AMOUNT, mAmount);
        jClubTransaction.put(POINTS, mPoints);

        return jClubTransaction;
    }

    /**
     * Throws JSONException when any of the four keys is missing or an int field cannot be read as
     * a number, so no partly filled object is returned.
     */
    protected static ClubTransaction fromJson(JSONObject jClubTransaction) throws JSONException {

        ClubTransaction ct = new ClubTransaction();
        ct.mDate = jClubTransaction.getString(DATE);
        ct.mProviderName = jClubTransaction.getString(PROVIDER_NAME);
        ct.mAmount = jClubTransaction.getInt(AMOUNT);
        ct.mPoints = jClubTransaction.getInt(POINTS);

        return ct;
    }

    /**
     * Private, so instances come only from fromJson or CREATOR.
     */
    private ClubTransaction() {
    }

    private String mProviderName;
    private String mDate;

    private int mAmount;
    private int mPoints;

    public String getProviderName() {
        return mProviderName;
    }

    public String getDate() {
        return mDate;
    }

    public int getAmount() {
        return mAmount;
    }

    public int getPoints() {
        return mPoints;
    }




    /*
            Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match createFromParcel exactly: date, provider name, amount,
        // points. User writes transactions inline, so a mismatch would corrupt every field read
        // after them.
        dest.writeString(mDate);

        dest.writeString(mProviderName);

        dest.writeInt(mAmount);
        dest.writeInt(mPoints);
    }

    public static final Creator<ClubTransaction> CREATOR = new Creator<ClubTransaction>() {
        @Override
        public ClubTransaction[] newArray(int size) {
            return new ClubTransaction[size];
        }

        @Override
        public ClubTransaction createFromParcel(Parcel source) {
            ClubTransaction ct = new ClubTransaction();
            ct.mDate = source.readString();

            ct.mProviderName = source.readString();

            ct.mAmount = source.readInt();
            ct.mPoints = source.readInt();
            return ct;
        }
    };
}
