package com.melvobex.encartes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's preferences, the main looper run until a condition holds, a
 * catalogue server on this machine, and the rows a list shows.
 */
final class TestSupport {

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds: a network reply reaches it only after its thread posts it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Serves the page as every country's brochures.html (UTF-8, no charset in the header), on 127.0.0.1. */
    static HttpServer serve(String page) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(UTF_8);
            boolean found = exchange.getRequestURI().getPath().endsWith("/brochures.html");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** One tbody of the catalogue page; each row is its cells joined by '|'. */
    static String table(String... rows) {
        StringBuilder html = new StringBuilder("<table><tbody>");
        for (String row : rows) {
            html.append("<tr><td>").append(row.replace("|", "</td><td>")).append("</td></tr>");
        }
        return html.append("</tbody></table>").toString();
    }

    /** The row at an adapter position, laid out first. */
    static View row(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One entry of the stored brochuresList, valid from 2024 to 2039. */
    static String brochure(String key, String name, String category, String total) {
        return "{\"k\":\"" + key + "\",\"n\":\"" + name + "\",\"s\":\"01 01 2024\",\"e\":\"31 12 2039\",\"c\":\""
                + category + "\",\"t\":\"" + total + "\"}";
    }

    /** The text of the view with that id in each row of the list. */
    static List<String> texts(RecyclerView recyclerView, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(recyclerView, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Calls the layout's refresh listener, as a finished pull does. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
