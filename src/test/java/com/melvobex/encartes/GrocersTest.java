/*
 * Checks that the Grocers activity, started with a grocer's name in the "name" extra, lists only
 * that grocer's stored brochures. It also checks that a card tap starts a brochure with the card's
 * key and total, and that starring the grocer ends up in the favourites set after pause.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GrocersTest {

    @Test
    public void listsOnlyThatGrocersBrochures() {
        // The brochures are stored as JSON with fields k, n, s, e, c and t. Two of the three
        // belong to Lidl.
        prefs().edit().putString("country", "fr").putString("url", "http://127.0.0.1:1").putString("brochuresList",
                "[{\"k\":\"1\",\"n\":\"Aldi\",\"s\":\"01 01 2024\",\"e\":\"31 12 2039\",\"c\":\"0\",\"t\":\"2\"},"
                        + "{\"k\":\"2\",\"n\":\"Lidl\",\"s\":\"01 01 2024\",\"e\":\"31 12 2039\",\"c\":\"0\",\"t\":\"3\"},"
                        + "{\"k\":\"3\",\"n\":\"Lidl\",\"s\":\"01 01 2024\",\"e\":\"31 12 2039\",\"c\":\"0\",\"t\":\"4\"}]").commit();
        ActivityController<Grocers> controller = Robolectric.buildActivity(Grocers.class, new Intent().putExtra("name", "Lidl")).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);

        // The Aldi brochure is dropped, which leaves one row for each Lidl brochure in stored
        // order. Row 1 is therefore key 3, with total 4.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Lidl", ((TextView) row(list, 1).findViewById(R.id.nameTxt)).getText().toString());
        row(list, 1).findViewById(R.id.cardView).performClick();
        Intent brochure = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("3", brochure.getStringExtra("key"));
        assertEquals(4, brochure.getIntExtra("total", 0));

        // Starring the first Lidl card adds "Lidl" to the favourites, and the test reads that set
        // after pause.
        row(list, 0).findViewById(R.id.favoriteImageView).performClick();
        controller.pause();
        assertTrue(prefs().getStringSet("favoriteList", null).contains("Lidl"));
    }
}
