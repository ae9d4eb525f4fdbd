/*
 * Helpers that open MainActivity with country "fr" and the given url, wait until the catalogue is
 * stored, and find one of the screen's page fragments by type.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.await;
import static com.melvobex.encartes.TestSupport.prefs;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as Start opens it once a country is stored, after its first page has loaded
 * the catalogue.
 */
final class MainScreen {

    private MainScreen() {
    }

    static MainActivity start(String url) throws InterruptedException {
        return open(url).get();
    }

    static ActivityController<MainActivity> open(String url) throws InterruptedException {
        prefs().edit().putString("country", "fr").putString("url", url).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The catalogue loads off the test thread, so callers receive the screen only once
        // brochuresList is stored.
        await(() -> prefs().contains("brochuresList"));
        return controller;
    }

    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when no attached fragment has that type.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
