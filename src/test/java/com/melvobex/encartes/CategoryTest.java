/*
 * Robolectric tests for the Category screen and for the categories page of the main screen. open
 * stores a country, a local address and a JSON brochure list built from TestSupport.brochure, then
 * starts Category for "Sport" with category number 5. The tests check search filtering on the main
 * page and the intent a tapped category sends. They also check that only brochures of the chosen
 * category are listed and that a card opens Brochure with its key, name and total. Finally, they
 * check favorite toggling saved on pause, and pull-to-refresh re-reading the stored list.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.brochure;
import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.pull;
import static com.melvobex.encartes.TestSupport.row;
import static com.melvobex.encartes.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brochures.CategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * The brochure strings are joined into one JSON array, which is what Category reads from
     * "brochuresList".
     */
    private static ActivityController<Category> open(String... brochures) {
        prefs().edit().putString("country", "fr").putString("url", "http://127.0.0.1:1")
                .putString("brochuresList", "[" + String.join(",", brochures) + "]").commit();
        // The "name" extra only sets the title; the number 5 chooses which brochures are listed.
        Intent intent = new Intent().putExtra("name", "Sport").putExtra("categoryNumber", 5);
        return Robolectric.buildActivity(Category.class, intent).setup();
    }

    @Test
    public void searchNarrowsTheCategoriesAndATapOpensTheChosenOne() throws Exception {
        MainActivity main = MainScreen.start("http://127.0.0.1:1");
        View page = MainScreen.page(main, CategoryFragment.class).requireView();
        RecyclerView categories = page.findViewById(R.id.recyclerView);
        // All 14 categories are listed before any search.
        assertEquals(14, categories.getAdapter().getItemCount());

        // The first tap shows the search field. The lowercase "sport" still matches "Sport", so
        // the filter ignores case.
        main.findViewById(R.id.searchIcon).performClick();
        ((EditText) page.findViewById(R.id.editText)).setText("sport");
        assertEquals(List.of("Sport"), texts(categories, R.id.textView));
        row(categories, 0).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Category.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sport", intent.getStringExtra("name"));
        assertEquals(5, intent.getIntExtra("categoryNumber", -1));
        // Closing the search brings back all 14 categories.
        page.findViewById(R.id.backUpIcon).performClick();
        assertEquals(14, categories.getAdapter().getItemCount());
    }

    @Test
    public void listsOnlyItsCategoryAndACardOpensTheBrochure() {
        // Only Decathlon has category "5". Intersport's "15" is not listed, so the match is exact
        // rather than by substring, and Decathlon's last field becomes the total of 4.
        Category category = open(brochure("101", "Decathlon", "5", "4"), brochure("102", "Carrefour", "0", "3"),
                brochure("103", "Intersport", "15", "2")).get();
        RecyclerView list = category.findViewById(R.id.recyclerView);

        assertEquals("Sport", ((TextView) category.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(List.of("Decathlon"), texts(list, R.id.nameTxt));
        row(list, 0).findViewById(R.id.cardView).performClick();
        Intent intent = shadowOf(category).getNextStartedActivity();
        assertEquals(Brochure.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("key"));
        assertEquals("Decathlon", intent.getStringExtra("name"));
        assertEquals(4, intent.getIntExtra("total", 0));
    }

    @Test
    public void starTogglesTheFavouriteStoredOnPause() {
        prefs().edit().putStringSet("favoriteList", Set.of("Decathlon")).commit();
        // Decathlon starts as a favorite and Intersport does not, so the two taps below go in
        // opposite directions.
        ActivityController<Category> controller = open(brochure("101", "Decathlon", "5", "4"), brochure("103", "Intersport", "5", "2"));
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);

        row(list, 1).findViewById(R.id.favoriteImageView).performClick();
        // The toast text is padded with spaces, so trim is needed before comparing.
        assertEquals("Intersport added to favorites", ShadowToast.getTextOfLatestToast().trim());
        row(list, 0).findViewById(R.id.favoriteImageView).performClick();
        assertEquals("Decathlon removed from favorites", ShadowToast.getTextOfLatestToast().trim());
        // The favorites are written only on pause, which leaves just Intersport in the stored set.
        controller.pause();

        assertEquals(Set.of("Intersport"), prefs().getStringSet("favoriteList", null));
    }

    @Test
    public void refreshRereadsTheStoredBrochures() throws Exception {
        // With no stored list, the screen starts empty, shows the empty message and shows no
        // toast.
        prefs().edit().remove("brochuresList").commit();
        Category category = Robolectric.buildActivity(Category.class, new Intent().putExtra("categoryNumber", 5)).setup().get();
        RecyclerView list = category.findViewById(R.id.recyclerView);
        TextView empty = category.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(ShadowToast.getLatestToast());

        prefs().edit().putString("brochuresList", "[" + brochure("101", "Decathlon", "5", "4") + "]").commit();
        // The pull re-reads the list stored after the screen was created, then reports "Updated".
        pull(category.findViewById(R.id.refreshLayout));

        assertEquals(List.of("Decathlon"), texts(list, R.id.nameTxt));
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
    }
}
