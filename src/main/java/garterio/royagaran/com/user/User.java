/*
 * Models a user account with profile fields, lists of favourite restaurant and coffee-shop ids,
 * and club data that is filled only when the member flag is true. It converts to and from a
 * JSONObject and an Android Parcel; all four conversions branch on that flag, so a non-member
 * built by fromJson has null level, transactions and card number and zero points and days. Each
 * writer has a matching reader that must handle fields in the same order.
 */
package garterio.royagaran.com.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

    /**
     * fromJson and toJson share these key names, so renaming one changes the JSON format in both
     * directions.
     */
    private static final String USER_ID = "UserId";
    private static final String USERNAME = "Username";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String EMAIL = "Email";
    private static final String IS_CLUB_MEMBER = "IsClubMember";
    private static final String FAVORITE_RESTAURANTS = "FavoriteRestaurantIds";
    private static final String FAVORITE_COFFEESHOPS = "FavoriteCoffeeshopsIds";

    private static final String CLUB_MEMBER_LEVEL = "ClubMemberLevel";
    private static final String CLUB_POINTS = "ClubPoints";
    private static final String CLUB_TRANSACTIONS = "ClubTransactions";
    private static final String CARD_NUMBER = "CardNumber";
    private static final String REMAINING_SUBSCRIPTION_DAYS = "RemainingSubscriptionDays";


    /**
     * Reads every profile key with getString, getBoolean or getJSONArray, which throw
     * JSONException when a key is missing, so a member payload lacking any club key fails as a
     * whole.
     */
    public static User fromJson(JSONObject jUser) throws JSONException {

        User user = new User();

        user.mId = jUser.getString(USER_ID);
        user.mUsername = jUser.getString(USERNAME);
        user.mFirstName = jUser.getString(FIRST_NAME);
        user.mLastName = jUser.getString(LAST_NAME);
        user.mEmail = jUser.getString(EMAIL);

        user.mIsClubMember = jUser.getBoolean(IS_CLUB_MEMBER);

        JSONArray jFavoriteRestaurants = jUser.getJSONArray(FAVORITE_RESTAURANTS);
        // Sized to the array length so the list need not grow; an empty JSON array gives an empty,
        // non-null list.
        user.mFavoriteRestaurants = new ArrayList<String>(jFavoriteRestaurants.length());
        for (int i = 0; i < jFavoriteRestaurants.length(); i++) {
            user.mFavoriteRestaurants.add(jFavoriteRestaurants.getString(i));
        }

        JSONArray jFavoriteCoffeeShops = jUser.getJSONArray(FAVORITE_COFFEESHOPS);
        user.mFavoriteCoffeshops = new ArrayList<String>(jFavoriteCoffeeShops.length());
        for (int i = 0; i < jFavoriteCoffeeShops.length(); i++) {
            user.mFavoriteCoffeshops.add(jFavoriteCoffeeShops.getString(i));
        }

        // Club keys are read only for members; for others they may be absent from the JSON without
        // error.
        if (user.mIsClubMember) {

            // valueOf needs an exact, case-sensitive constant name such as "Gold"; any other text
            // throws IllegalArgumentException, which is not a JSONException.
            user.mClubMemberLevel = ClubMemberLevel.valueOf(jUser.getString(CLUB_MEMBER_LEVEL));

            user.mClubPoints = jUser.getInt(CLUB_POINTS);

            JSONArray jClubTransactions = jUser.getJSONArray(CLUB_TRANSACTIONS);
            user.mClubTransactions = new ArrayList<ClubTransaction>(jClubTransactions.length() + 1);
            for (int i = 0; i < jClubTransactions.length(); i++) {
                user.mClubTransactions.add(ClubTransaction.fromJson(jClubTransactions.getJSONObject(i)));
            }

            user.mCardNumber = jUser.getString(CARD_NUMBER);
            user.mRemainingSubscriptionDays = jUser.getInt(REMAINING_SUBSCRIPTION_DAYS);
        }

        return user;
    }

    private User() {

    }


    private String mId;

    private String mUsername;
    private String mFirstName;
    private String mLastName;
    private String mEmail;

    private boolean mIsClubMember;

    private List<String> mFavoriteRestaurants;
    private List<String> mFavoriteCoffeshops;

    /**
     * Constant names are the stored values: toJson and writeToParcel write them with toString, and
     * fromJson and createFromParcel turn them back with valueOf, so renaming a constant breaks
     * stored data.
     */
    public enum ClubMemberLevel {
        Bronze,
        Silver,
        Gold
    }

    private ClubMemberLevel mClubMemberLevel;

    private int mClubPoints;
    private String mCardNumber;
    private int mRemainingSubscriptionDays;

    private List<ClubTransaction> mClubTransactions;


    public String getUsername() {
        return mUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins whichever names are non-null with one space: first "A" and last "B" give "A B", only
     * "A" gives "A", and both null returns null.
     */
    public String getName() {
        if (mFirstName != null && mLastName != null) {
            return mFirstName + " " + mLastName;
        } else if (mFirstName != null) {
            return mFirstName;
        } else {
            return mLastName;
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isClubMember() {
        return mIsClubMember;
    }

    public int getClubPoints() {
        return mClubPoints;
    }

    public ClubMemberLevel getClubLevel() {
        return mClubMemberLevel;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public List<ClubTransaction> getTransactions() {
        return mClubTransactions;
    }

    public int getRemainingSubsriptionDays() {
        return mRemainingSubscriptionDays;
    }

    public List<String> getFavoriteRestaurants() {
        return mFavoriteRestaurants;
    }

    public List<String> getFavoriteCoffeeshops() {
        return mFavoriteCoffeshops;
    }

    /**
     * Writes the same keys fromJson reads; the favourite lists are iterated directly, so they must
     * be non-null, which fromJson and createFromParcel ensure.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jUser = new JSONObject();
        jUser.put(USER_ID, mId);
        jUser.put(USERNAME, mUsername);
        jUser.put(FIRST_NAME, mFirstName);
        jUser.put(LAST_NAME, mLastName);
        jUser.put(EMAIL, mEmail);

        jUser.put(IS_CLUB_MEMBER, mIsClubMember);

        JSONArray jFavoriteRestaurants = new JSONArray();
        for (String favoriteRestaurant : mFavoriteRestaurants) {
            jFavoriteRestaurants.put(favoriteRestaurant);
        }
        jUser.put(FAVORITE_RESTAURANTS, jFavoriteRestaurants);

        JSONArray jFavoriteCoffeeshops = new JSONArray();
        for (String favoriteCoffeeshop : mFavoriteCoffeshops) {
            jFavoriteCoffeeshops.put(favoriteCoffeeshop);
        }
        jUser.put(FAVORITE_COFFEESHOPS, jFavoriteCoffeeshops);

        // Club keys are emitted only for members, matching the branch in fromJson.
        if (mIsClubMember) {
            jUser.put(CLUB_MEMBER_LEVEL, mClubMemberLevel.toString());
            jUser.put(CLUB_POINTS, mClubPoints);
            JSONArray jTransactions = new JSONArray();
            for (ClubTransaction transaction : mClubTransactions) {
                jTransactions.put(transaction.toJson());
            }
            jUser.put(CLUB_TRANSACTIONS, jTransactions);
            jUser.put(CARD_NUMBER, mCardNumber);
            jUser.put(REMAINING_SUBSCRIPTION_DAYS, mRemainingSubscriptionDays);
        }

        return jUser;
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
        // Write order must match createFromParcel field for field: six strings, restaurant count
        // and ids, coffee-shop count and ids, the member flag, then club data.
        dest.writeString(mId);
        dest.writeString(mUsername);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmail);
        // Unlike toJson, the card number is written for every user, ahead of the favourite lists;
        // for a non-member from fromJson it is null, which Parcel stores and reads back as null.
        dest.writeString(mCardNumber);
        // Each list is prefixed with its size so the reader knows how many strings follow; for
        // example, two ids write 2 and then both strings.
        dest.writeInt(mFavoriteRestaurants.size());
        for (String favoriteRestaurant : mFavoriteRestaurants) {
            dest.writeString(favoriteRestaurant);
        }
        dest.writeInt(mFavoriteCoffeshops.size());
        for (String favoriteCoffeeshop : mFavoriteCoffeshops) {
            dest.writeString(favoriteCoffeeshop);
        }

        // The flag is stored as an int, 1 for true and 0 for false; createFromParcel treats only 1
        // as true.
        dest.writeInt(mIsClubMember ? 1 : 0);
        if (mIsClubMember) {
            dest.writeString(mClubMemberLevel.toString());

            dest.writeInt(mClubPoints);

            dest.writeInt(mClubTransactions.size());
            for (ClubTransaction ct : mClubTransactions) {
                // Each transaction writes its four fields inline with no length marker, so
                // createFromParcel must read them with ClubTransaction.CREATOR at this same
                // position.
                ct.writeToParcel(dest, 0);
            }
            dest.writeInt(mRemainingSubscriptionDays);
        }
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            user.mId = source.readString();
            user.mUsername = source.readString();
            user.mFirstName = source.readString();
            user.mLastName = source.readString();
            user.mEmail = source.readString();
            user.mCardNumber = source.readString();
            int favoriteRestaurantsCount = source.readInt();
            user.mFavoriteRestaurants = new ArrayList<String>(favoriteRestaurantsCount);
            for (int i = 0; i < favoriteRestaurantsCount; i++) {
                user.mFavoriteRestaurants.add(source.readString());
            }
            int favoriteCofeeshopsCount = source.readInt();
            user.mFavoriteCoffeshops = new ArrayList<String>(favoriteCofeeshopsCount);
            for (int i = 0; i < favoriteCofeeshopsCount; i++) {
                user.mFavoriteCoffeshops.add(source.readString());
            }

            // Club fields are read only when the flag was 1, mirroring the write side; otherwise
            // they keep their defaults, null or zero.
            user.mIsClubMember = source.readInt() == 1;
            if (user.mIsClubMember) {
                user.mClubMemberLevel = ClubMemberLevel.valueOf(source.readString());
                user.mClubPoints = source.readInt();
                int transactions = source.readInt();
                user.mClubTransactions = new ArrayList<ClubTransaction>(transactions + 1);
                for (int i = 0; i < transactions; i++) {
                    user.mClubTransactions.add(ClubTransaction.CREATOR.createFromParcel(source));
                }
                user.mRemainingSubscriptionDays = source.readInt();
            }
            return user;
        }
    };
}
