/*
 * Checks where the launch activity Start sends the user, by building it with Robolectric and
 * reading the next activity it started, alongside the default preferences. With nothing stored it
 * opens City and stores a server url; with a country stored it opens MainActivity and keeps the
 * stored url.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallStoresTheServerAndOpensCity() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();

        assertEquals(City.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://brochures.example", prefs().getString("url", null));
    }

    @Test
    public void storedCountryOpensTheMainScreenAndKeepsTheServer() {
        // commit() writes synchronously, so both values are stored before Start is created and
        // reads them.
        prefs().edit().putString("country", "fr").putString("url", "http://127.0.0.1:8000").commit();

        Start start = Robolectric.buildActivity(Start.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://127.0.0.1:8000", prefs().getString("url", null));
    }
}
