/*
 * Tests for the main screen's first page, fed by a local HttpServer. Its reply holds up to three
 * tables: brochures as "key|name|start|end|c|total", grocers as "key|name|flag", and slides as
 * "key|name|image|link". Row 0 of the cards list always holds the slide pager, and the brochure
 * cards follow it. The tests cover how the parsed lists are stored and shown, how dates set a
 * card's state, how the slides wrap and stop, reloading while scrolling, failed requests, and
 * showing the toast only for pulled reloads. Some tests never keep a server, so stop checks for
 * null.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.MainScreen.page;
import static com.melvobex.encartes.TestSupport.await;
import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.pull;
import static com.melvobex.encartes.TestSupport.row;
import static com.melvobex.encartes.TestSupport.serve;
import static com.melvobex.encartes.TestSupport.table;
import static com.melvobex.encartes.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import app.brochures.GrocersFragment;
import app.brochures.LastAddsFragment;

@RunWith(RobolectricTestRunner.class)
public class LastAddsFragmentTest {

    private HttpServer server;

    @After
    public void stop() {
        // aFailedRequestShowsTheEmptyListNotice clears server, and
        // aFailedReplyAfterTheMainScreenClosedIsStillStored never sets it.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Serves the page, opens the main screen (which waits until the catalogue is stored) and
     * returns the first page's list.
     */
    private RecyclerView cards(String page) throws Exception {
        server = serve(page);
        MainActivity activity = MainScreen.start(url(server));
        return page(activity, LastAddsFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Three slides whose images point at the loopback on port 1.
     */
    private static final String SLIDES = table("1|Lidl|http://127.0.0.1:1/a.jpg|https://brochures.example",
            "2|Aldi|http://127.0.0.1:1/b.jpg|https://brochures.example", "3|Spar|http://127.0.0.1:1/c.jpg|https://brochures.example");

    /**
     * The slide pager sits in row 0 of the cards list.
     */
    private static ViewPager slides(RecyclerView cards) {
        return row(cards, 0).findViewById(R.id.slideViewPager);
    }

    private static String name(RecyclerView cards, int position) {
        return ((TextView) row(cards, position).findViewById(R.id.nameTxt)).getText().toString();
    }

    @Test
    public void loadsTheCatalogueAndFillsBothPages() throws Exception {
        RecyclerView cards = cards(table("2|Lidl|01 01 2024|31 12 2039|0|3", "1|Aldi|01 01 2024|31 12 2039|1|2", "3|Ca fé|01 01 2024|31 12 2039|1|1")
                + table("1|Aldi|t", "2|Lidl|f") + table("1|Lidl|http://127.0.0.1:1/s.jpg|https://brochures.example"));

        // Three brochures plus the slide row make 4. The cards keep the reply order Lidl, Aldi, Ca
        // fé rather than sorting by key.
        assertEquals(4, cards.getAdapter().getItemCount());
        assertEquals("Lidl", name(cards, 1));
        assertEquals("Aldi", name(cards, 2));
        assertEquals("Ca fé", name(cards, 3));
        // The stored JSON keeps the name with its space and accent unchanged, and the grocers are
        // stored with their flag under "t".
        assertTrue(prefs().getString("brochuresList", "").contains("\"k\":\"3\",\"n\":\"Ca fé\""));
        assertTrue(prefs().getString("grocersList", "").contains("\"n\":\"Lidl\",\"t\":\"f\""));
        RecyclerView grocers = page((MainActivity) cards.getContext(), GrocersFragment.class).getView().findViewById(R.id.recyclerView);
        // Two grocers plus the grid's first row make 3.
        assertEquals(3, grocers.getAdapter().getItemCount());

        // Row 1 is Lidl, with key 2 and total 3.
        row(cards, 1).performClick();
        Intent brochure = shadowOf((MainActivity) cards.getContext()).getNextStartedActivity();
        assertEquals(Brochure.class.getName(), brochure.getComponent().getClassName());
        assertEquals("2", brochure.getStringExtra("key"));
        assertEquals(3, brochure.getIntExtra("total", 0));
    }

    @Test
    public void aShortRowKeepsTheRowsBeforeItAndDatesGiveTheirState() throws Exception {
        RecyclerView cards = cards(table("1|Soon|01 01 2090|31 12 2090|0|1", "2|Old|01 01 2001|31 12 2001|0|1", "3|Short|01 01 2024|31 12 2039|0",
                "4|After|01 01 2024|31 12 2039|0|1"));

        // The Short row lacks its last field, so parsing keeps Soon and Old and drops After. Two
        // cards plus row 0 make 3.
        assertEquals(3, cards.getAdapter().getItemCount());
        TextView soon = row(cards, 1).findViewById(R.id.dateTxt);
        // Soon starts in 2090 and gets colorSoon. Old ended in 2001 and shows the app_s9 text in
        // colorPassive.
        assertEquals(cards.getContext().getColor(R.color.colorSoon), soon.getCurrentTextColor());
        TextView old = row(cards, 2).findViewById(R.id.dateTxt);
        assertEquals(cards.getContext().getString(R.string.app_s9), old.getText().toString());
        assertEquals(cards.getContext().getColor(R.color.colorPassive), old.getCurrentTextColor());
    }

    @Test
    public void theSlidesWrapToTheMiddleAndStopWithTheMainScreen() throws Exception {
        server = serve(table("1|Lidl|01 01 2024|31 12 2039|0|1") + table() + SLIDES);
        ActivityController<MainActivity> controller = MainScreen.open(url(server));
        ViewPager slides = slides(page(controller.get(), LastAddsFragment.class).getView().findViewById(R.id.recyclerView));
        // The pager opens on page 51, in the middle of the 102 pages.
        assertEquals(51, slides.getCurrentItem());

        // 3 slides repeat into 102 pages: the 50th turn reaches the last, the 51st wraps to 51.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500 * 52));
        assertEquals(52, slides.getCurrentItem());
        // Leaving the main screen: a timer still turning the closed page would throw here.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500 * 2));
    }

    @Test
    public void theSlidesStayAfterAGrocerIsStarredTwice() throws Exception {
        // Lidl arrives already starred ("t") in the grocers table.
        server = serve(table("1|Lidl|01 01 2024|31 12 2039|0|1") + table("1|Lidl|t") + SLIDES);
        MainActivity activity = MainScreen.start(url(server));
        RecyclerView cards = page(activity, LastAddsFragment.class).getView().findViewById(R.id.recyclerView);
        RecyclerView grocers = page(activity, GrocersFragment.class).getView().findViewById(R.id.recyclerView);
        ViewPager pages = activity.findViewById(R.id.viewPager);

        // The star is tapped twice on the grocers page, which unstars and stars again. Back on
        // page 0, the slide pager must still hold all 102 pages.
        pages.setCurrentItem(1);
        row(grocers, 1).findViewById(R.id.favoriteImageView).performClick();
        row(grocers, 1).findViewById(R.id.favoriteImageView).performClick();
        pages.setCurrentItem(0);
        assertEquals(102, slides(cards).getAdapter().getCount());
    }

    @Test
    public void scrollingWhileAPullReloadsShowsTheFreshCards() throws Exception {
        // Twenty cards give the list room to scroll both ways.
        String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i + "|Shop " + i + "|01 01 2024|31 12 2039|0|1";
        }
        RecyclerView cards = cards(table(rows));
        row(cards, 12);

        pull(page((MainActivity) cards.getContext(), LastAddsFragment.class).getView().findViewById(R.id.refreshLayout));
        // The list scrolls up and then down while the pulled reload is still running. Once it is
        // done, all 20 fresh cards plus row 0 must be there, with Shop 19 last.
        cards.scrollBy(0, -600);
        cards.scrollBy(0, 1200);
        await(() -> cards.getAdapter().getItemCount() == 21);
        assertEquals("Shop 19", name(cards, 20));
    }

    @Test
    public void aFailedRequestShowsTheEmptyListNotice() throws Exception {
        // A server is started only to obtain a url and then stopped, so the request finds nothing
        // listening.
        server = serve("");
        String url = url(server);
        server.stop(0);
        server = null;
        MainActivity activity = MainScreen.start(url);

        TextView notice = page(activity, LastAddsFragment.class).getView().findViewById(R.id.textView);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Only the start of the notice is checked against app_s35.
        assertTrue(notice.getText().toString().startsWith(activity.getString(R.string.app_s35)));
    }

    @Test
    public void aFailedReplyAfterTheMainScreenClosedIsStillStored() throws Exception {
        // The server takes the connection but never answers, until it is closed.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            prefs().edit().putString("country", "fr").putString("url", "http://127.0.0.1:" + silent.getLocalPort()).commit();
            // The screen is closed while the silent socket holds the request. Leaving the try
            // closes the socket and fails the reply, yet brochuresList must still be stored.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        await(() -> prefs().contains("brochuresList"));
    }

    @Test
    @Config(instrumentedPackages = "app.brochures") // its clock then moves with the looper's
    public void onlyThePulledReloadSaysUpdated() throws Exception {
        server = serve(table("1|Lidl|01 01 2024|31 12 2039|0|1"));
        ActivityController<MainActivity> controller = MainScreen.open(url(server));
        // The pull is the one reload expected to show a toast.
        pull(page(controller.get(), LastAddsFragment.class).getView().findViewById(R.id.refreshLayout));
        await(() -> ShadowToast.shownToastCount() == 1);

        // Back on the main screen after more than 30 minutes, the catalogue loads again.
        prefs().edit().remove("brochuresList").commit();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        controller.restart().start().resume();
        await(() -> prefs().contains("brochuresList"));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
