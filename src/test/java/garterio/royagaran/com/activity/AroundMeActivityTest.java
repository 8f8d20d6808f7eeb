/*
 * Starts the around-me screen with a fixed location and checks that the nearby places reach both
 * the list adapter and the map. It then checks that clicking a marker's info window and clicking
 * the first row both start a place with the same place id. The map's markers, info window adapter
 * and click listener are private fields of the map object, so they are read by reflection and
 * invoked directly in place of a tap on the map.
 */
package garterio.royagaran.com.activity;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Around me: the nearby places on the map and in the list; a marker's info window or a row opens the place. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void nearbyPlacesShowOnTheMapAndInTheListAndOpenOnATap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location vanak = new Location(LocationManager.GPS_PROVIDER);
        vanak.setLatitude(35.7575);
        vanak.setLongitude(51.4100);
        AroundMeActivity activity = Robolectric.buildActivity(AroundMeActivity.class,
                AroundMeActivity.getIntent(app, vanak)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter is set only after the load's result is delivered on the main looper, which
        // waitFor keeps idling until then.
        TestSupport.waitFor(() -> list.getAdapter() != null);

        GoogleMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        List<Marker> markers = field(map, "mMarkers");
        // Five rows and five markers means each bundled restaurant gets exactly one of each.
        assertEquals(5, list.getAdapter().getCount()); // the bundled restaurants
        assertEquals(5, markers.size());

        // the map shows a marker's info window from the activity and hands its click back
        View info = ((GoogleMap.InfoWindowAdapter) field(map, "mInfoWindowAdapter")).getInfoContents(markers.get(0));
        ((GoogleMap.OnInfoWindowClickListener) field(map, "mOnInfoWindowClickListener")).onInfoWindowClick(markers.get(0));
        // The info window was built for marker 0 before its click. The id the click sends is
        // mapped back to a name, which proves that the window and the click concern the same
        // place.
        String placeId = shadowOf(activity).getNextStartedActivity().getStringExtra("place_id");
        assertEquals(new RestaurantData(app).getRestaurantById(placeId).getName(),
                ((TextView) info.findViewById(R.id.text_name)).getText().toString());

        // Row 0 must open the same place as marker 0, which ties the list order to the marker
        // order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        android.content.Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(placeId, row.getStringExtra("place_id"));
    }

    /** What the map stand-in was given (the real map shows it on screen). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the exact runtime class, so a field declared in a
        // superclass throws NoSuchFieldException. The cast to T is unchecked and only fails where
        // the caller uses the value.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
