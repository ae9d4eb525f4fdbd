/*
 * One test over the main screen's three pages, fed by a local HttpServer with two brochures and
 * two grocers. Starring Lidl on the cards page shows on the grocers page, and unstarring it there
 * shows back on the cards page. The search icon shows and hides the field on every page, and a
 * filter typed on one page narrows the cards until the field is hidden again. The favourite,
 * shopping and city icons start Favorite, Shopping_List and City.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.MainScreen.page;
import static com.melvobex.encartes.TestSupport.row;
import static com.melvobex.encartes.TestSupport.serve;
import static com.melvobex.encartes.TestSupport.table;
import static com.melvobex.encartes.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.brochures.CategoryFragment;
import app.brochures.GrocersFragment;
import app.brochures.LastAddsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Returns the drawable resource the star image was created from, so it can be compared with
     * R.drawable ids.
     */
    private static int star(RecyclerView list, int position) {
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.favoriteImageView)).getDrawable()).getCreatedFromResId();
    }

    private static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    @Test
    public void pagesShareFavouritesAndSearchAndTheIconsOpenTheirScreens() throws Exception {
        server = serve(table("2|Lidl|01 01 2024|31 12 2039|0|3", "1|Aldi|01 01 2024|31 12 2039|1|2") + table("1|Aldi|t", "2|Lidl|f"));
        MainActivity activity = MainScreen.start(url(server));
        Fragment[] pages = {page(activity, LastAddsFragment.class), page(activity, GrocersFragment.class), page(activity, CategoryFragment.class)};
        RecyclerView cards = (RecyclerView) view(pages[0], R.id.recyclerView);
        RecyclerView grocers = (RecyclerView) view(pages[1], R.id.recyclerView);

        // Cards row 1 and grocers row 2 are both Lidl: cards keep the reply order, and the grocers
        // grid has a first row before Aldi.
        row(cards, 1).findViewById(R.id.favoriteImageView).performClick();
        assertEquals(R.drawable.grocers_favorites_focus, star(grocers, 2));
        row(grocers, 2).findViewById(R.id.favoriteImageView).performClick();
        assertEquals(R.drawable.ic_favorites, star(cards, 1));

        activity.findViewById(R.id.searchIcon).performClick();
        for (Fragment page : pages) {
            assertEquals(View.VISIBLE, view(page, R.id.editText).getVisibility());
        }
        ((EditText) view(pages[0], R.id.editText)).setText("ald");
        shadowOf(Looper.getMainLooper()).idle();
        // "ald" leaves Aldi plus row 0, and hiding the field restores all 3.
        assertEquals(2, cards.getAdapter().getItemCount());
        activity.findViewById(R.id.searchIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : pages) {
            assertEquals(View.GONE, view(page, R.id.editText).getVisibility());
        }
        assertEquals(3, cards.getAdapter().getItemCount());

        // icons and screens are matched by index.
        int[] icons = {R.id.favoriteIcon, R.id.shoppingIcon, R.id.cityIcon};
        Class<?>[] screens = {Favorite.class, Shopping_List.class, City.class};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
