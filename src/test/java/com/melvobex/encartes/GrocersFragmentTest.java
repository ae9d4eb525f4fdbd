/*
 * Tests for the grocers page of the main screen. Its data comes from a local HttpServer whose
 * reply holds an empty brochures table followed by a table of grocer rows in the form
 * "key|name|flag". Each test builds its own server through grid, and @After stops it. Position 0
 * of the grid is not a grocer, so names reads from position 1. Sorting is driven by the azTxt and
 * topTxt views, and filtering by the page's editText.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.MainScreen.page;
import static com.melvobex.encartes.TestSupport.row;
import static com.melvobex.encartes.TestSupport.serve;
import static com.melvobex.encartes.TestSupport.table;
import static com.melvobex.encartes.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.brochures.GrocersFragment;

@RunWith(RobolectricTestRunner.class)
public class GrocersFragmentTest {

    private HttpServer server;
    private MainActivity activity;
    private GrocersFragment page;

    @After
    public void stop() {
        // Every test calls grid, so server is set by the time this runs.
        server.stop(0);
    }

    private RecyclerView grid(String... grocers) throws Exception {
        // The first, empty table means no brochures, and the second table supplies the grocers.
        server = serve(table() + table(grocers));
        activity = MainScreen.start(url(server));
        page = page(activity, GrocersFragment.class);
        return page.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // The loop starts at 1 because position 0 is not a grocer row, although getItemCount
        // includes it.
        for (int position = 1; position < grid.getAdapter().getItemCount(); position++) {
            names.add(((TextView) row(grid, position).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheStoredGrocersAndOpensTheTappedOne() throws Exception {
        RecyclerView grid = grid("1|Aldi|t", "2|Lidl|f", "3|Spar|-");

        // The order follows the reply, and the flags t, f and - all produce a row.
        assertEquals(Arrays.asList("Aldi", "Lidl", "Spar"), names(grid));
        // Position 2 is Lidl, the second grocer.
        row(grid, 2).findViewById(R.id.constraintLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Grocers.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lidl", intent.getStringExtra("name"));
    }

    @Test
    public void aToZIgnoresCaseAndAccentsAndTopRestoresLoadOrderWithinASearch() throws Exception {
        RecyclerView grid = grid("1|Zeta|t", "2|éclair|t", "3|Alpha|t", "4|beta|t");

        page.getView().findViewById(R.id.azTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A to Z ignores case, so beta comes before éclair. It also sorts éclair with the plain e
        // words instead of after Zeta.
        assertEquals(Arrays.asList("Alpha", "beta", "éclair", "Zeta"), names((RecyclerView) page.getView().findViewById(R.id.recyclerView)));

        ((EditText) page.getView().findViewById(R.id.editText)).setText("ta");
        shadowOf(Looper.getMainLooper()).idle();
        // "ta" matches beta and Zeta regardless of case, and they stay in A to Z order.
        assertEquals(Arrays.asList("beta", "Zeta"), names(grid));
        page.getView().findViewById(R.id.topTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Top restores the reply order while keeping the filter, so Zeta (key 1) comes before beta
        // (key 4).
        assertEquals(Arrays.asList("Zeta", "beta"), names(grid));
    }
}
