/*
 * Builds each of the two about screens from its own static getIntent factory and checks what they
 * do. The app screen's two buttons each start an intent, which the shadow activity records for the
 * test to read back. The Garterio screen's text is found by walking the whole view tree from the
 * content root.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About the app (its makers' products and contact) and about Garterio (a plain text page). */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    @Before
    public void setUp() throws Exception {
        // Static singletons outlive the previous test's application, so clearing them first makes
        // each screen build against this test's application.
        TestSupport.resetSingletons();
    }

    @Test
    public void aboutAppOpensTheProductsPageAndAMailToTheMakers() {
        AboutAppActivity activity = Robolectric.buildActivity(AboutAppActivity.class,
                AboutAppActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        activity.findViewById(R.id.button_products).performClick();
        // getNextStartedActivity pops the oldest recorded intent, so each click's intent is read
        // straight after that click to pair it with its button.
        Intent products = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, products.getAction());
        assertEquals("http://studio.example/#products", products.getDataString());

        activity.findViewById(R.id.button_contact).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aboutGarterioShowsItsText() {
        Activity activity = Robolectric.buildActivity(AboutGarterioActivity.class,
                AboutGarterioActivity.getIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The text may sit in any nested TextView, so the check joins every text in the tree
        // rather than looking up one id.
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.aboutgarterio_text)));
    }

    /**
     * Depth-first walk: a TextView adds its text and a newline, and a ViewGroup adds its
     * children's texts in child order. Any other view adds nothing, so a tree without text yields
     * an empty string.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
