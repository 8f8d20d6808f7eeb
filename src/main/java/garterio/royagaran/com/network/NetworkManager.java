/*
 * Builds one HTTP request per backend operation and passes it to the shared RequestExecutor, using
 * getJsonObject, getJsonArray or post by the reply shape. Most response callbacks either hand
 * status, body and exception to a matching Result class, or first check STATUS_OK and report any
 * other status through onNetworkOperationFailure. Calls made for the user read the user name and
 * password hash from AppStatus at call time through credentials. A login must therefore be stored
 * before those calls. No state is kept between calls besides the constant URLs and field names.
 */
package garterio.royagaran.com.network;

import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache43.http.Consts;
import org.apache43.http.NameValuePair;
import org.apache43.http.client.entity.UrlEncodedFormEntity;
import org.apache43.http.client.methods.HttpGet;
import org.apache43.http.client.methods.HttpPost;
import org.apache43.http.client.utils.URLEncodedUtils;
import org.apache43.http.entity.ContentType;
import org.apache43.http.entity.mime.MultipartEntityBuilder;
import org.apache43.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call of the app's backend API. Requests run through RequestExecutor; results reach the
 * callback on the main thread. Form fields carry the request data, and calls made for the signed-in
 * user carry its username and password hash.
 */
public class NetworkManager {

    /**
     * All endpoints below build on this base; the %s entries are filled by String.format.
     */
    private static final String API_URL = "https://api.dining-app.example/v1/";
    private static final String LOGIN_URL = API_URL + "login";
    private static final String SIGNUP_URL = API_URL + "signup";
    private static final String AD_URL = API_URL + "ad";
    private static final String FIDIBOARD_URL = API_URL + "fidiboard/posts";
    private static final String FIDIBOARD_LIKE_URL = API_URL + "fidiboard/posts/%s/like";
    private static final String FIDIBOARD_DISLIKE_URL = API_URL + "fidiboard/posts/%s/dislike";
    private static final String LEADERBOARD_URL = API_URL + "club/leaderboard";
    private static final String PROVIDERS_URL = API_URL + "club/providers";
    private static final String OFFERS_URL = API_URL + "club/offers";
    private static final String RANDOM_PROVIDER_PHOTOS_URL = API_URL + "club/providers/random-photos";
    private static final String RATINGS_URL = API_URL + "places/%s/ratings";
    private static final String FAVORITES_URL = API_URL + "users/favorites";

    /**
     * Form field names the server expects; requests that send the same field share one constant.
     */
    private static final String USERNAME = "Username";
    private static final String PASSWORD_HASH = "PasswordHash";
    private static final String PASSWORD = "Password";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String EMAIL = "Email";
    private static final String MESSAGE = "Message";
    private static final String ITEM_ID = "ItemId";
    private static final String LABELS = "Labels";
    private static final String PHOTO = "Photo";
    private static final String WAS_LIKED = "WasLiked";
    private static final String WAS_DISLIKED = "WasDisliked";
    private static final String COMMENT = "Comment";
    private static final String QUALITY = "Quality";
    private static final String SERVICE = "Service";
    private static final String ENVIRONMENT = "Environment";
    private static final String LOCATION = "Location";
    private static final String PLACE_ID = "PlaceId";
    private static final String PLACE_TYPE = "PlaceType";
    private static final String IS_FAVORITE = "IsFavorite";

    /**
     * passwordHash is sent as given; LoginActivity passes the MD5 of the typed password. Unlike
     * most calls here, status and exception go straight to LoginResult, which decides success or
     * failure itself.
     */
    public static void login(String username, String passwordHash, final NetworkCallback callback) {
        HttpPost request = new HttpPost(LOGIN_URL);
        request.setEntity(form(USERNAME, username, PASSWORD_HASH, passwordHash));

        RequestExecutor.getInstance().getJsonObject(request, new RequestExecutor.JsonObjectResponseCallback() {
            @Override
            public void onResponseReady(JSONObject jsonObject, int status, Exception exception) {
                LoginResult.handleResponse(jsonObject, status, exception, callback);
            }
        });
    }

    /**
     * The password goes in the PASSWORD field as given, next to the profile fields.
     */
    public static void signup(String name, String familyName, String username, String email,
                              String password, final NetworkCallback callback) {
        HttpPost request = new HttpPost(SIGNUP_URL);
        request.setEntity(form(FIRST_NAME, name, LAST_NAME, familyName, USERNAME, username,
                EMAIL, email, PASSWORD, password));

        RequestExecutor.getInstance().getJsonObject(request, new RequestExecutor.JsonObjectResponseCallback() {
            @Override
            public void onResponseReady(JSONObject jsonObject, int status, Exception exception) {
                // Only a STATUS_OK reply is parsed; any other status is passed on, with the
                // exception, as the failure code.
                if (status == STATUS_OK) {
                    SignupResult.handleResponse(jsonObject, callback);
                } else {
                    callback.onNetworkOperationFailure(status, exception);
                }
            }
        });
    }

    /**
     * Sends no credentials; a plain GET.
     */
    public static void getAd(final NetworkCallback callback) {
        RequestExecutor.getInstance().getJsonObject(new HttpGet(AD_URL), new RequestExecutor.JsonObjectResponseCallback() {
            @Override
            public void onResponseReady(JSONObject jsonObject, int status, Exception exception) {
                if (status == STATUS_OK) {
                    AdResult.handleResponse(jsonObject, callback);
                } else {
                    callback.onNetworkOperationFailure(status, exception);
                }
            }
        });
    }

    public static void getFidiBoard(AppStatus appStatus, final NetworkCallback callback) {
        // A GET has no body, so the credentials go in the query string; for a user name "a b" the
        // query starts with "Username=a+b&PasswordHash=".
        HttpGet request = new HttpGet(FIDIBOARD_URL + "?"
                + URLEncodedUtils.format(credentials(appStatus), Consts.UTF_8));

        // Status and error reach FidiBoardResult unfiltered, as in login.
        RequestExecutor.getInstance().getJsonArray(request, new RequestExecutor.JsonArrayResponseCallback() {
            @Override
            public void onResponseReady(JSONArray jsonArray, int status, Exception e) {
                FidiBoardResult.handleResponse(jsonArray, status, e, callback);
            }
        });
    }

    /**
     * Leaderboard, providers, offers and random photos send no credentials, and all four share one
     * pattern: parse on STATUS_OK, otherwise fail with the status.
     */
    public static void getLeaderboard(final NetworkCallback callback) {
        RequestExecutor.getInstance().getJsonObject(new HttpGet(LEADERBOARD_URL), new RequestExecutor.JsonObjectResponseCallback() {
            @Override
            public void onResponseReady(JSONObject jsonObject, int status, Exception exception) {
                if (status == STATUS_OK) {
                    LeaderboardResult.handleResponse(jsonObject, callback);
                } else {
                    callback.onNetworkOperationFailure(status, exception);
                }
            }
        });
    }

    public static void getProviders(final NetworkCallback callback) {
        RequestExecutor.getInstance().getJsonArray(new HttpGet(PROVIDERS_URL), new RequestExecutor.JsonArrayResponseCallback() {
            @Override
            public void onResponseReady(JSONArray jsonArray, int status, Exception e) {
                if (status == STATUS_OK) {
                    ProvidersResult.handleResponse(jsonArray, callback);
                } else {
                    callback.onNetworkOperationFailure(status, e);
                }
            }
        });
    }

    public static void getOffers(final NetworkCallback callback) {
        RequestExecutor.getInstance().getJsonArray(new HttpGet(OFFERS_URL), new RequestExecutor.JsonArrayResponseCallback() {
            @Override
            public void onResponseReady(JSONArray jsonArray, int status, Exception e) {
                if (status == STATUS_OK) {
                    OffersResult.handleResponse(jsonArray, callback);
                } else {
                    callback.onNetworkOperationFailure(status, e);
                }
            }
        });
    }

    public static void getClubRandomProviderPhotos(final NetworkCallback callback) {
        RequestExecutor.getInstance().getJsonArray(new HttpGet(RANDOM_PROVIDER_PHOTOS_URL), new RequestExecutor.JsonArrayResponseCallback() {
            @Override
            public void onResponseReady(JSONArray jsonArray, int status, Exception e) {
                if (status == STATUS_OK) {
                    ClubRandomProviderPhotosResult.handleResponse(jsonArray, callback);
                } else {
                    callback.onNetworkOperationFailure(status, e);
                }
            }
        });
    }

    public static void getRatings(String placeId, final NetworkCallback callback) {
        // placeId is put into the path as is, without URL encoding; "42" gives a path ending in
        // "places/42/ratings".
        HttpGet request = new HttpGet(String.format(RATINGS_URL, placeId));

        RequestExecutor.getInstance().getJsonObject(request, new RequestExecutor.JsonObjectResponseCallback() {
            @Override
            public void onResponseReady(JSONObject jsonObject, int status, Exception exception) {
                if (status == STATUS_OK) {
                    RatingResult.handleResponse(jsonObject, callback);
                } else {
                    callback.onNetworkOperationFailure(status, exception);
                }
            }
        });
    }

    public static void sendReview(String placeId, String note, float quality, float service,
                                  float environment, float location, AppStatus appStatus,
                                  final NetworkCallback callback) {
        // POSTs to the same path that getRatings reads with GET.
        HttpPost request = new HttpPost(String.format(RATINGS_URL, placeId));
        List<NameValuePair> params = credentials(appStatus);
        params.add(new BasicNameValuePair(COMMENT, note));
        // Scores become text through String.valueOf, so 4f is sent as "4.0" and 3.5f as "3.5".
        params.add(new BasicNameValuePair(QUALITY, String.valueOf(quality)));
        params.add(new BasicNameValuePair(SERVICE, String.valueOf(service)));
        params.add(new BasicNameValuePair(ENVIRONMENT, String.valueOf(environment)));
        params.add(new BasicNameValuePair(LOCATION, String.valueOf(location)));
        request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        RequestExecutor.getInstance().post(request, new RequestExecutor.PostCallback() {
            @Override
            public void onResponseReady(int status, Exception exception) {
                // SendReviewResult gets the raw status and decides success itself.
                SendReviewResult.handleResponse(status, exception, callback);
            }
        });
    }

    /**
     * The post goes as a multipart body; the photo, when there is one, is uploaded as a file part.
     */
    public static void sendNewPost(String content, String placeId, String imagePath, int labels,
                                   AppStatus appStatus, final NetworkCallback callback) {
        // Text parts are declared UTF-8, so non-ASCII text is encoded as UTF-8.
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Here the credentials travel as multipart text parts rather than in a form entity.
        for (NameValuePair pair : credentials(appStatus)) {
            builder.addTextBody(pair.getName(), pair.getValue(), text);
        }
        builder.addTextBody(MESSAGE, content, text);
        // labels is sent as its decimal text, for example 5 as "5".
        builder.addTextBody(LABELS, String.valueOf(labels), text);
        // With no place, the ItemId part is left out entirely rather than sent empty.
        if (placeId != null) {
            builder.addTextBody(ITEM_ID, placeId, text);
        }
        if (imagePath != null) {
            File image = new File(imagePath);
            // Declared image/jpeg whatever the file holds; the part's file name is the last path
            // segment, so "/sdcard/x/p.jpg" gives "p.jpg".
            builder.addBinaryBody(PHOTO, image, ContentType.create("image/jpeg"), image.getName());
        }

        HttpPost request = new HttpPost(FIDIBOARD_URL);
        request.setEntity(builder.build());

        RequestExecutor.getInstance().post(request, new RequestExecutor.PostCallback() {
            @Override
            public void onResponseReady(int status, Exception exception) {
                NewPostResult.handleResponse(status, exception, callback);
            }
        });
    }

    /**
     * isLiked is the state before the toggle; the server sets the opposite.
     */
    public static void fidiboardLike(String itemId, boolean isLiked, AppStatus appStatus,
                                     NetworkCallback callback) {
        // itemId goes into the URL path; the body carries the credentials and WasLiked as "true"
        // or "false".
        postToggle(String.format(FIDIBOARD_LIKE_URL, itemId), WAS_LIKED, isLiked, appStatus, callback);
    }

    /**
     * isDisliked is the state before the toggle; the server sets the opposite.
     */
    public static void fidiboardDislike(String itemId, boolean isDisliked, AppStatus appStatus,
                                        NetworkCallback callback) {
        postToggle(String.format(FIDIBOARD_DISLIKE_URL, itemId), WAS_DISLIKED, isDisliked, appStatus, callback);
    }

    /**
     * Fire and forget: the caller has already changed and stored the user's favorites.
     */
    public static void changeFavoriteStatus(Place place, boolean isFavorite, AppStatus appStatus) {
        HttpPost request = new HttpPost(FAVORITES_URL);
        List<NameValuePair> params = credentials(appStatus);
        // PlaceType is sent as the String.valueOf text of getPlaceType.
        params.add(new BasicNameValuePair(PLACE_ID, place.getId()));
        params.add(new BasicNameValuePair(PLACE_TYPE, String.valueOf(place.getPlaceType())));
        params.add(new BasicNameValuePair(IS_FAVORITE, String.valueOf(isFavorite)));
        request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        RequestExecutor.getInstance().post(request, new RequestExecutor.PostCallback() {
            // The response is ignored, and nothing reports success or failure.
            @Override
            public void onResponseReady(int status, Exception exception) {
            }
        });
    }

    /**
     * App-level headers for the sync requests, which run their own client.
     */
    public static void addHeaders(org.apache.http.client.methods.HttpGet request) {
        // Takes the platform's org.apache.http request class, not the org.apache43 one the other
        // calls build; setHeader replaces any Accept header already set.
        request.setHeader("Accept", "application/json");
    }

    /**
     * Shared by like and dislike: POSTs the credentials plus one boolean field, under the name
     * given.
     */
    private static void postToggle(String url, String name, boolean wasSet, AppStatus appStatus,
                                   final NetworkCallback callback) {
        HttpPost request = new HttpPost(url);
        List<NameValuePair> params = credentials(appStatus);
        params.add(new BasicNameValuePair(name, String.valueOf(wasSet)));
        request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        RequestExecutor.getInstance().post(request, new RequestExecutor.PostCallback() {
            @Override
            public void onResponseReady(int status, Exception exception) {
                if (status == STATUS_OK) {
                    // Success carries a null result, so callers of fidiboardLike and
                    // fidiboardDislike must not read it.
                    callback.onNetworkOperationSuccess(null);
                } else {
                    callback.onNetworkOperationFailure(status, exception);
                }
            }
        });
    }

    /**
     * Returns a new mutable list on each call, so callers may append their own fields. getUser()
     * is dereferenced without a check, so this needs a signed-in user.
     */
    private static List<NameValuePair> credentials(AppStatus appStatus) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(USERNAME, appStatus.getUser().getUsername()));
        // The stored hash, which LoginActivity saves as the MD5 of the password after a successful
        // login.
        params.add(new BasicNameValuePair(PASSWORD_HASH, appStatus.getPasswordHash()));
        return params;
    }

    /**
     * Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException at the
     * last name. Example: form("A", "1", "B", "2") gives the body A=1&B=2.
     */
    private static UrlEncodedFormEntity form(String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // Encoded as UTF-8, so non-ASCII values are percent-encoded from their UTF-8 bytes.
        return new UrlEncodedFormEntity(params, Consts.UTF_8);
    }
}
