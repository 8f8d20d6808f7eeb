package garterio.royagaran.com.data;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garterio.royagaran.com.data.menu.MenuCategory;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.foodtype.FoodType;
import garterio.royagaran.com.data.type.pricetype.PriceType;
import garterio.royagaran.com.util.ImageLoader;

import java.util.List;

/**
 * General place interface.
 * Use this for classes that work with both coffeeshops & restaurants.
 * For coffeeshop-only stuff, check to see the object is a coffeeshop, and then cast.
 */

public interface Place {
    int PLACE_RESTAURANT = 0;
    int PLACE_COFFEESHOP = 1;

    String getId();

    /**
     * Place name
     */
    String getName();

    int getPlaceType();

    PriceType getPriceType();

    /**
     * Full address of the place, ready to display.
     */
    String getAddress();

    /**
     * A description that should be shown to the user.
     */
    String getDescription();

    /**
     * Phone number of the place, if it's known.
     */
    String getPhoneNumber();

    /**
     * Working hours, or opening hours, ready to display.
     */
    String getWorkingHours();

    /**
     * Types of this place. These are specific to the place type.
     */
    public List<PlaceType> getPlaceTypes();

    List<CityRegion> getCityRegions();

    List<FoodType> getFoodTypes();

    /**
     * Tags attached to the place.
     */
    String getTags();

    /**
     * Latitude where the place is, as a double (decimal degrees).
     */
    double getLatitude();

    /**
     * Longitude where the place is, as a double (decimal degrees).
     */
    double getLongitude();

    /**
     * Average rating for the place.
     */
    double getRate();

    /**
     * Whether this place is featured in the mobile near-me suggestions.
     */
    boolean isFeaturedOnMobileNearMe();

    boolean isGarterioClubMember();

    boolean hasWifiInternet();

    boolean isSmokingAllowed();

    boolean hasKidsPlayground();

    boolean hasPos();

    boolean hasDelivery();

    boolean hasBreakfast();

    boolean hasLiveMusic();

    boolean isParkingPlaceEasilyFound();

    List<String> getPhotoUrls();

    String getServiceFee();

    /**
     * The value set by setDistance. Nothing here computes it.
     */
    float getDistance();

    void setDistance(float distance);

    /**
     * Gets the thumbnail for the place, and calls the callback method once the bitmap is ready.
     *
     * @param context  An activity/context
     * @param callback A callback to receive the bitmap
     */
    void getThumbnail(Context context, ImageLoader.BitmapCallback callback);

    List<String> getSituations();

    List<MenuCategory> getMenu();

    void getDiscoveryView(LayoutInflater inflater, ViewGroup parent, Context context, ViewCallback callback);

    /**
     * A place type must be Parcelable so it can travel inside PlaceData.Filter.
     */
    public static interface PlaceType extends Parcelable {
        String getId();

        String getTitle();
    }

    public static interface ViewCallback {
        void onViewReady(View view);
    }

}
