/*
 * Represents one offer parsed from a JSON array and passed between components as a Parcelable.
 * getOffers builds the list in array order, and fromJson requires all six string fields. Offers
 * can be created only through these paths and CREATOR. Two offers count as equal when their titles
 * match.
 */
package garterio.royagaran.com.fidiclub;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Parcelable {

  private static final String TITLE = "Title";
  private static final String DESCRIPTION = "Description";
  private static final String START_DATE = "StartDate";
  private static final String END_DATE = "EndDate";
  private static final String IMAGE_URL = "ImageUrl";
  private static final String PROVIDER_ID = "ProviderId";
  private String mTitle, mDescription, mStartDate, mEndDate, mImageUrl, mProviderId;

  public static List<Offer> getOffers(JSONArray jOffers) throws JSONException {
    List<Offer> offers = new ArrayList<>(jOffers.length() + 1);
    for (int i = 0; i < jOffers.length(); i++)
      offers.add(fromJson(jOffers.getJSONObject(i)));
    return offers;
  }

  private static Offer fromJson(JSONObject jOffer) throws JSONException {
    Offer offer = new Offer();
    offer.mTitle = jOffer.getString(TITLE);
    offer.mDescription = jOffer.getString(DESCRIPTION);
    offer.mStartDate = jOffer.getString(START_DATE);
    offer.mEndDate = jOffer.getString(END_DATE);
    offer.mImageUrl = jOffer.getString(IMAGE_URL);
    offer.mProviderId = jOffer.getString(PROVIDER_ID);
    return offer;
  }

  private Offer() {
    // Prevent instantiation
  }

  public String getTitle() {
    return mTitle;
  }

  public String getStartDate() {
    return mStartDate;
  }

  public String getEndDate() {
    return mEndDate;
  }

  public String getImageUrl() {
    return mImageUrl;
  }

  @Override
  public boolean equals(Object o) {
    // Equality uses only the title, so offers with the same title but different dates or images
    // compare equal. OfferItem relies on this to match a loaded image to the bound offer.
    if (!Offer.class.isInstance(o) || o == null) {
      return false;
    }
    Offer offer = (Offer) o;
    return mTitle.equals(offer.mTitle);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written in a fixed order, and createFromParcel must read them back in that same
    // order. Adding a field means changing both methods.
    dest.writeString(mTitle);
    dest.writeString(mDescription);
    dest.writeString(mStartDate);
    dest.writeString(mEndDate);
    dest.writeString(mImageUrl);
    dest.writeString(mProviderId);
  }

  public static Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
    public Offer[] newArray(int size) {
      return new Offer[size];
    }

    // Reads the six strings in the order writeToParcel wrote them.
    public Offer createFromParcel(Parcel source) {
      Offer offer = new Offer();
      offer.mTitle = source.readString();
      offer.mDescription = source.readString();
      offer.mStartDate = source.readString();
      offer.mEndDate = source.readString();
      offer.mImageUrl = source.readString();
      offer.mProviderId = source.readString();
      return offer;
    }
  };
}
