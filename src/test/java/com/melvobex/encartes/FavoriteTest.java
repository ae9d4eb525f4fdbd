/*
 * Tests for the Favorite activity. Each test stores a country, a url on the loopback at port 1, a
 * favourites set and a brochures list, then builds the activity. A row appears only for a starred
 * name that has a stored brochure. Tapping a star removes its row at once, pulling to refresh
 * shows the "Updated" toast, and the changed set is written back on pause. A card tap starts
 * Brochure with that brochure's key, name and total.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.brochure;
import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.pull;
import static com.melvobex.encartes.TestSupport.row;
import static com.melvobex.encartes.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Builds the screen with favourites Carrefour, Lidl and Auchan and with brochures for
     * Decathlon, Carrefour and Lidl. The fourth argument to brochure is the one that reaches the
     * "total" extra.
     */
    private static ActivityController<Favorite> open() {
        prefs().edit().putString("country", "fr").putString("url", "http://127.0.0.1:1")
                .putStringSet("favoriteList", Set.of("Carrefour", "Lidl", "Auchan"))
                .putString("brochuresList", "[" + brochure("101", "Decathlon", "5", "4") + "," + brochure("102", "Carrefour", "0", "3")
                        + "," + brochure("103", "Lidl", "0", "6") + "]").commit();
        return Robolectric.buildActivity(Favorite.class).setup();
    }

    @Test
    public void unstarringDropsTheRowAndIsStoredOnPause() throws Exception {
        ActivityController<Favorite> controller = open();
        Favorite favorite = controller.get();
        RecyclerView list = favorite.findViewById(R.id.recyclerView);
        View empty = favorite.findViewById(R.id.textView);
        // Decathlon has a brochure but is not starred, and Auchan is starred but has no brochure.
        // That leaves Carrefour and Lidl, in the stored list's order.
        assertEquals(List.of("Carrefour", "Lidl"), texts(list, R.id.nameTxt));
        assertEquals(View.INVISIBLE, empty.getVisibility());

        row(list, 0).findViewById(R.id.favoriteImageView).performClick();
        assertEquals(List.of("Lidl"), texts(list, R.id.nameTxt));
        // A pull rebuilds the rows, and Carrefour stays out, so an unstar counts before anything
        // is saved.
        pull(favorite.findViewById(R.id.refreshLayout));
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Lidl"), texts(list, R.id.nameTxt));
        row(list, 0).findViewById(R.id.favoriteImageView).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        controller.pause();

        // Auchan survives in the saved set even though it never had a row. Saving therefore
        // removes only the names that were tapped, rather than rewriting the set from the rows.
        assertEquals(Set.of("Auchan"), prefs().getStringSet("favoriteList", null));
    }

    @Test
    public void aRefreshThatFindsFavouritesHidesTheNotice() throws Exception {
        // No brochures list is stored, so the starred Lidl has no row and the empty notice shows.
        // Storing a Lidl brochure afterwards and pulling must hide the notice.
        prefs().edit().putStringSet("favoriteList", Set.of("Lidl")).commit();
        Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
        View empty = favorite.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        prefs().edit().putString("brochuresList", "[" + brochure("103", "Lidl", "0", "6") + "]").commit();
        pull(favorite.findViewById(R.id.refreshLayout));
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }

    @Test
    public void aCardOpensItsBrochure() {
        Favorite favorite = open().get();

        // Position 1 is Lidl, whose brochure has key 103 and total 6.
        row(favorite.findViewById(R.id.recyclerView), 1).findViewById(R.id.cardView).performClick();

        Intent intent = shadowOf(favorite).getNextStartedActivity();
        assertEquals(Brochure.class.getName(), intent.getComponent().getClassName());
        assertEquals("103", intent.getStringExtra("key"));
        assertEquals("Lidl", intent.getStringExtra("name"));
        assertEquals(6, intent.getIntExtra("total", 0));
    }
}
