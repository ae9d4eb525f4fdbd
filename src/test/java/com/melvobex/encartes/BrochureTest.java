/*
 * Robolectric tests of the Brochure viewer, which is opened with "total", "key" and "name" extras
 * after a country and a server address are stored. The first test runs a local HTTP server that
 * records each requested path and answers 404. It checks which page images are asked for, then
 * goes through cropping and sharing the crop. The other tests use a fixed local address with no
 * server started and check the page count for a zero total, the cancel and back buttons, and the
 * stored crop ratio.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.await;
import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BrochureTest {

    /**
     * commit writes at once, so Brochure's onCreate sees the country and address. setup takes the
     * activity through create, start and resume.
     */
    private static ActivityController<Brochure> viewer(String url, int total) {
        prefs().edit().putString("country", "fr").putString("url", url).commit();
        Intent intent = new Intent().putExtra("total", total).putExtra("key", "102").putExtra("name", "Carrefour");
        return Robolectric.buildActivity(Brochure.class, intent).setup();
    }

    /**
     * Formats the crop view's ratio as "x:y" so the assertions compare plain strings.
     */
    private static String ratio(Brochure brochure) {
        Pair<Integer, Integer> ratio = ((CropImageView) brochure.findViewById(R.id.cropImageView)).getAspectRatio();
        return ratio.first + ":" + ratio.second;
    }

    @Test
    public void showsThePagesThenSharesTheCropAsAJpeg() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which TestSupport.url turns into the base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's thread while the test thread polls, so the list
            // must be safe for concurrent use.
            asked.add(exchange.getRequestURI().getPath());
            // A length of -1 sends no body. Only the request paths matter here, not the images.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Brochure brochure = viewer(TestSupport.url(server), 3).get();
            RecyclerView pages = brochure.findViewById(R.id.recyclerView);
            CropImageView cropView = brochure.findViewById(R.id.cropImageView);
            View share = brochure.findViewById(R.id.shareTxt);

            assertEquals(3, pages.getAdapter().getItemCount());
            // The wait below expects the third page's image, so the third row must be bound first.
            row(pages, 2);
            // Pages are numbered from 1, so a total of 3 yields "a (1)" to "a (3)".
            await(() -> asked.contains("/countries/fr/102/a (1).jpg") && asked.contains("/countries/fr/102/a (3).jpg"));

            brochure.findViewById(R.id.cropIcon).performClick();
            assertEquals(View.VISIBLE, share.getVisibility());
            // The crop view has no image rectangle until its image is set, so the test waits
            // before measuring.
            await(() -> cropView.getWholeImageRect() != null);
            assertEquals(brochure.findViewById(R.id.constraintLayout).getHeight(), cropView.getWholeImageRect().height());
            share.performClick();

            Intent sent = shadowOf(brochure).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/*", sent.getType());
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(uri.toString(), uri.toString().startsWith("content://com.melvobex.encartes.FileProvider/"));
            byte[] jpeg = Files.readAllBytes(new File(brochure.getFilesDir(), "images/" + uri.getLastPathSegment()).toPath());
            // A JPEG file begins with the bytes FF D8. The two bytes are joined into one int to
            // compare them.
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
            assertEquals(View.GONE, cropView.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noPageTotalStillShowsOnePage() {
        // A total of 0 still produces one page.
        RecyclerView pages = viewer("http://127.0.0.1:1", 0).get().findViewById(R.id.recyclerView);

        assertEquals(1, pages.getAdapter().getItemCount());
    }

    @Test
    public void cancelAndBackLeaveWithoutSharing() {
        Brochure brochure = viewer("http://127.0.0.1:1", 3).get();

        brochure.findViewById(R.id.cropIcon).performClick();
        brochure.findViewById(R.id.cancelTxt).performClick();
        assertEquals(View.GONE, brochure.findViewById(R.id.cropImageView).getVisibility());
        assertEquals(View.VISIBLE, brochure.findViewById(R.id.cropIcon).getVisibility());
        // Cancel hides the crop view and shows the crop icon again, without starting any share.
        assertNull(shadowOf(brochure).getNextStartedActivity());

        brochure.findViewById(R.id.backIcon).performClick();
        assertTrue(brochure.isFinishing());
    }

    @Test
    public void ratioButtonCyclesAndTheNextViewerKeepsTheRatio() {
        ActivityController<Brochure> controller = viewer("http://127.0.0.1:1", 3);
        Brochure brochure = controller.get();
        View rotate = brochure.findViewById(R.id.rotateImageView);
        brochure.findViewById(R.id.cropIcon).performClick();

        // Each tap steps 2:3, 3:2, 3:3 and back to 2:3, so the fourth tap leaves 3:2.
        assertEquals("2:3", ratio(brochure));
        rotate.performClick();
        assertEquals("3:2", ratio(brochure));
        rotate.performClick();
        assertEquals("3:3", ratio(brochure));
        rotate.performClick();
        assertEquals("2:3", ratio(brochure));
        rotate.performClick();
        // Pausing stores the ratio, which the next viewer then starts with.
        controller.pause();

        assertEquals(3, prefs().getInt("aspectRatioX", 0));
        assertEquals(2, prefs().getInt("aspectRatioY", 0));
        assertEquals("3:2", ratio(viewer("http://127.0.0.1:1", 3).get()));
    }
}
