/*
 * Opens the writable database through the helper and reads the city regions back through
 * CityRegionData. The bundled region names must come out in the expected order.
 */
package garterio.royagaran.com.data;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.type.cityregion.CityRegion;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void theDatabaseIsSeededFromTheBundledRegions() {
        // Asking the helper for a writable database is what makes it create and seed the tables
        // before they are read.
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        List<String> names = new ArrayList<>();
        for (CityRegion region : CityRegionData.getInstance(db).getCityRegions())
            names.add(region.getName());
        // The order of the list counts, so the regions must come back in this exact order.
        assertEquals(Arrays.asList("Tajrish", "Vanak", "Yousef Abad", "Narmak", "Saadat Abad"), names);
    }
}
