/*
 * Holds everything one sync fetches before SyncAdapter writes it, one list per kind of data. Every
 * field starts null and is set by its fetch step, so a step that throws before assigning leaves
 * its field null. The four type lists are public; the rest are protected and set by the sync
 * classes in this package.
 */
package garterio.royagaran.com.sync;

import garterio.royagaran.com.data.coffeeshop.CoffeeShop;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopType;
import garterio.royagaran.com.data.restaurant.Restaurant;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantType;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.foodtype.FoodType;

import java.util.List;

public class SyncData {
    public List<CityRegion> cityRegions = null;
    public List<RestaurantType> restaurantTypes = null;
    public List<FoodType> foodTypes = null;
    public List<CoffeeshopType> coffeeshopTypes = null;
    protected List<Restaurant> restaurants = null;
    /**
     * Restaurant ids to delete, kept as strings, handled separately from the updated restaurant
     * list.
     */
    protected List<String> restaurantsDeleteList = null;
    protected List<String> popularRestaurants = null;
    protected List<CoffeeShop> coffeeShops = null;
    protected List<String> coffeeshopsDeleteList = null;
    /**
     * Restaurant ids for the recent list, which SyncAdapter writes and then reloads into the
     * RecentRestaurants cache.
     */
    protected List<String> recentRestaurants = null;
}
