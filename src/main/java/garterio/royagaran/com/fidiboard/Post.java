/*
 * Holds one board post, built from server JSON by fromJson or rebuilt from a Parcel by CREATOR.
 * The place type is worked out from two JSON booleans, and getPlace turns it into a restaurant or
 * coffee shop record through the data classes. The like and dislike toggles change the counts only
 * locally. Labels, photos and comments are nested lists, parcelled as a count followed by the
 * items.
 */
package garterio.royagaran.com.fidiboard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.data.coffeeshop.CoffeeShopData;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Parcelable {

    public static final Parcelable.Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }

        // Must read fields in exactly the order writeToParcel writes them. Booleans travel as 1 or
        // 0 ints, and each list travels as a count followed by that many entries. Changing one
        // side means changing the other.
        @Override
        public Post createFromParcel(Parcel source) {
            Post p = new Post();
            p.mId = source.readString();
            p.mMessage = source.readString();
            p.mDate = source.readString();
            p.mLikes = source.readInt();
            p.mDislikes = source.readInt();
            p.mIsLiked = source.readInt() == 1;
            p.mIsDisliked = source.readInt() == 1;
            p.mFirstName = source.readString();
            p.mLastName = source.readString();
            p.mUsername = source.readString();
            p.mCommentsCount = source.readInt();
            p.mCommentsEnabled = source.readInt() == 1;
            p.mIsClubMember = source.readInt() == 1;
            p.mIsApproved = source.readInt() == 1;

            p.mPlaceType = source.readInt();
            p.mPlaceId = source.readString();
            p.mPlaceName = source.readString();

            // Capacity is count plus one, so a zero count still yields an empty, non-null list
            // that later size calls can use.
            int lablesCount = source.readInt();
            p.mLabels = new ArrayList<>(lablesCount + 1);
            for (int i = 0; i < lablesCount; i++) {
                // Label data is read straight from the stream, with no class name before it, to
                // match Label.writeToParcel being called directly.
                Label label = Label.CREATOR.createFromParcel(source);
                p.mLabels.add(label);
            }
            int photosCount = source.readInt();
            p.mPhotos = new ArrayList<>(photosCount + 1);
            for (int i = 0; i < photosCount; i++) {
                String photo = source.readString();
                p.mPhotos.add(photo);
            }
            int commentsCount = source.readInt();
            p.mComments = new ArrayList<>(commentsCount + 1);
            for (int i = 0; i < commentsCount; i++) {
                Comment comment = Comment.CREATOR.createFromParcel(source);
                p.mComments.add(comment);
            }
            return p;
        }
    };
    private static final String TAG = "Post";
    private static final String ID = "Id";
    private static final String MESSAGE = "Message";
    private static final String DATE = "Date";
    private static final String LIKES = "LikesCount";
    private static final String DISLIKES = "DislikesCount";
    private static final String IS_DISLIKED = "IsDisliked";
    private static final String IS_LIKED = "IsLiked";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String USERNAME = "Username";
    private static final String COMMENTS_COUNT = "CommentsCount";
    private static final String COMMENTS_ENABLED = "CommentsEnabled";
    private static final String IS_CLUB_MEMBER = "IsClubMember";
    private static final String IS_APPROVED = "IsApproved";
    /**
     * The place id arrives under the JSON key "ItemId", which is also what getItemId returns.
     */
    private static final String PLACE_ID = "ItemId";
    private static final String IS_RESTAURANT = "IsRestaurant";
    private static final String IS_COFFEESHOP = "IsCoffeeshop";
    private static final String LABELS = "Labels";
    private static final String PHOTOS = "Photos";
    private static final String IMAGE_URL = "ImageUrl";
    private static final String COMMENTS = "Comments";
    private static final String PLACE_NAME = "TaggedVenueName";
    private String mId;
    private String mMessage;
    private String mDate;
    private int mLikes;
    private int mDislikes;
    private boolean mIsDisliked;
    private boolean mIsLiked;
    private String mFirstName;
    private String mLastName;
    private String mUsername;
    private int mCommentsCount;
    private boolean mCommentsEnabled;
    private boolean mIsClubMember;
    private boolean mIsApproved;
    private String mPlaceId;
    private int mPlaceType;
    private String mPlaceName;
    private List<Label> mLabels;
    private List<String> mPhotos;
    private List<Comment> mComments;

    /**
     * Every key read with a plain getter is required, and a missing or mistyped one throws
     * JSONException. FirstName, LastName and TaggedVenueName may be JSON null: the isNull checks
     * store Java null instead of reading the null as text.
     */
    public static Post fromJson(JSONObject jPost) throws JSONException, ParseException {
        // Logs the whole post JSON at debug level.
        Log.d(TAG, jPost.toString());

        Post p = new Post();

        p.mId = jPost.getString(ID);
        p.mMessage = jPost.getString(MESSAGE);
        p.mDate = jPost.getString(DATE);
        p.mLikes = jPost.getInt(LIKES);
        p.mDislikes = jPost.getInt(DISLIKES);
        p.mIsLiked = jPost.getBoolean(IS_LIKED);
        p.mIsDisliked = jPost.getBoolean(IS_DISLIKED);
        if (jPost.isNull(FIRST_NAME)) p.mFirstName = null;
        else p.mFirstName = jPost.getString(FIRST_NAME);
        if (jPost.isNull(LAST_NAME)) p.mLastName = null;
        else p.mLastName = jPost.getString(LAST_NAME);
        p.mUsername = jPost.getString(USERNAME);
        p.mCommentsCount = jPost.getInt(COMMENTS_COUNT);
        p.mCommentsEnabled = jPost.getBoolean(COMMENTS_ENABLED);
        p.mIsClubMember = jPost.getBoolean(IS_CLUB_MEMBER);
        p.mIsApproved = jPost.getBoolean(IS_APPROVED);
        p.mPlaceId = jPost.getString(PLACE_ID);
        // IsRestaurant is checked first, so a post flagged as both a restaurant and a coffee shop
        // becomes a restaurant. With neither flag the type is -1, which hasPlace and getPlace
        // treat as no place.
        if (jPost.getBoolean(IS_RESTAURANT))
            p.mPlaceType = Place.PLACE_RESTAURANT;
        else if (jPost.getBoolean(IS_COFFEESHOP))
            p.mPlaceType = Place.PLACE_COFFEESHOP;
        else p.mPlaceType = -1;
        if (jPost.isNull(PLACE_NAME)) p.mPlaceName = null;
        else p.mPlaceName = jPost.getString(PLACE_NAME);
        JSONArray jLables = jPost.getJSONArray(LABELS);
        p.mLabels = new ArrayList<>(jLables.length() + 1);
        for (int i = 0; i < jLables.length(); i++) {
            Label l = Label.fromJson(jLables.getJSONObject(i));
            p.mLabels.add(l);
        }
        JSONArray jPhotos = jPost.getJSONArray(PHOTOS);
        p.mPhotos = new ArrayList<>(jPhotos.length() + 1);
        for (int i = 0; i < jPhotos.length(); i++) {
            // Each photo element is an object, and only its ImageUrl string is kept.
            p.mPhotos.add(jPhotos.getJSONObject(i).getString(IMAGE_URL));
        }
        JSONArray jComments = jPost.getJSONArray(COMMENTS);
        p.mComments = new ArrayList<>(jComments.length() + 1);
        for (int i = 0; i < jComments.length(); i++) {
            p.mComments.add(Comment.fromJson(jComments.getJSONObject(i)));
        }
        return p;
    }

    private Post() {

    }

    public String getId() {
        return mId;
    }

    public String getItemId() {
        return mPlaceId;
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

    public boolean isClubMember() {
        return mIsClubMember;
    }

    public String getDate() {
        return mDate;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Builds one hashtag string, e.g. labels "food" and "cafe" give "#food #cafe " with a trailing
     * space. No labels gives "".
     */
    public String getLabels() {
        String out = "";
        if (mLabels.size() == 0) return out;
        for (Label l : mLabels) {
            out += "#" + l.getName() + " ";
        }
        return out;
    }

    /**
     * The argument may be a mask. A label matches if any of its bits overlap, so mask 5 (1|4)
     * matches a label valued 4, and the LabelManager all-labels mask matches any post with a
     * managed label.
     */
    public boolean hasLabel(int label) {
        for (Label l : mLabels) {
            if ((l.getValue() & label) != 0) return true;
        }
        return false;
    }

    public boolean hasPhotos() {
        return mPhotos != null && !mPhotos.isEmpty();
    }

    public List<String> getPhotoUrls() {
        return mPhotos;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public boolean hasPlace() {
        // Needs both a known type and an id; a type of -1 or a null id means no place.
        return (mPlaceType >= 0) && (mPlaceId != null);
    }

    /**
     * Creates a new data object on every call and looks the place up by id. Returns null when the
     * type is -1.
     */
    public Place getPlace(Context context) {
        Place place;
        switch (mPlaceType) {
            case Place.PLACE_RESTAURANT:
                place = new RestaurantData(context).getRestaurantById(mPlaceId);
                break;
            case Place.PLACE_COFFEESHOP:
                place = new CoffeeShopData(context).getCoffeeShopById(mPlaceId);
                break;
            default: //No Place
                place = null;
                break;
        }
        return place;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public boolean isCommentsEnabled() {
        return mCommentsEnabled;
    }

    public boolean isDisliked() {
        return mIsDisliked;
    }

    /**
     * Flipping the flag and moving the count together keeps the count in step with the user's own
     * vote. The liked state is not touched here.
     */
    protected void toggleDisliked() {
        mIsDisliked = !mIsDisliked;
        if (mIsDisliked) mDislikes++;
        else mDislikes--;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    /**
     * Same as toggleDisliked, applied to likes. The disliked state is left as it is.
     */
    protected void toggleLiked() {
        mIsLiked = !mIsLiked;
        if (mIsLiked) mLikes++;
        else mLikes--;
    }

    public int getDislikesCount() {
        return mDislikes;
    }

    public int getLikesCount() {
        return mLikes;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mMessage);
        dest.writeString(mDate);
        dest.writeInt(mLikes);
        dest.writeInt(mDislikes);
        dest.writeInt(mIsLiked ? 1 : 0);
        dest.writeInt(mIsDisliked ? 1 : 0);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mUsername);
        dest.writeInt(mCommentsCount);
        dest.writeInt(mCommentsEnabled ? 1 : 0);
        dest.writeInt(mIsClubMember ? 1 : 0);
        dest.writeInt(mIsApproved ? 1 : 0);
        dest.writeInt(mPlaceType);
        dest.writeString(mPlaceId);
        dest.writeString(mPlaceName);
        dest.writeInt(mLabels.size());
        for (Label lable : mLabels) {
            // Writes the label's fields inline, with no class name, so CREATOR can read them back
            // with Label.CREATOR.
            lable.writeToParcel(dest, 0);
        }
        dest.writeInt(mPhotos.size());
        for (String photo : mPhotos) {
            dest.writeString(photo);
        }
        dest.writeInt(mComments.size());
        for (Comment comment : mComments) {
            comment.writeToParcel(dest, 0);
        }
    }
}
