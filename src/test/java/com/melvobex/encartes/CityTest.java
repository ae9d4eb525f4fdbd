/*
 * Robolectric tests for the City activity's country list. The first test checks that the SIM's
 * country is lifted to the top, and that tapping a row stores its code, removes the stored "url"
 * and starts Start. The second drives the search icon and text field to narrow the rows and then
 * bring them all back. Both tests read rows through name and read shared preferences through
 * prefs.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityTest {

    /**
     * Returns the country name shown in the countryName view of the row at that position.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.countryName)).getText().toString();
    }

    @Test
    public void simCountryComesFirstAndATapStoresItAndOpensStart() {
        // The SIM country is set before the activity is built, so France is expected at position 0
        // rather than in its usual place.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        // A stale url is stored first so that the tap can be shown to remove it.
        prefs().edit().putString("url", "http://old.example").commit();

        City city = Robolectric.buildActivity(City.class).setup().get();
        RecyclerView list = city.findViewById(R.id.recyclerView);

        // There are 56 rows in all. France sits on top and Argentina follows at position 1.
        assertEquals(56, list.getAdapter().getItemCount());
        assertEquals("France", name(list, 0));
        assertEquals("Argentina", name(list, 1));

        row(list, 0).performClick();

        assertEquals("fr", prefs().getString("country", null));
        assertFalse(prefs().contains("url"));
        assertEquals(Start.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchIconShowsTheFieldWhichNarrowsTheRowsAndHidesItRestoringThem() {
        City city = Robolectric.buildActivity(City.class).setup().get();
        RecyclerView list = city.findViewById(R.id.recyclerView);
        EditText field = city.findViewById(R.id.editText);
        View icon = city.findViewById(R.id.searchIcon);

        icon.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText("united");
        // Idling the main looper lets the filtering started by the text change finish before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only two countries match "united". Position 1 is United States, so tapping it must store
        // "us".
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("United States", name(list, 1));

        row(list, 1).performClick();
        assertEquals("us", prefs().getString("country", null));

        // A second tap on the icon hides the field. After idling, the full 56 rows return, so
        // hiding the field also drops the filter.
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(56, list.getAdapter().getItemCount());
    }
}
