package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.await;
import static com.melvobex.encartes.TestSupport.prefs;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

/**
 * The main screen as Start opens it once a country is stored, after its first page has loaded
 * the catalogue.
 */
final class MainScreen {

    private MainScreen() {
    }

    static MainActivity start(String url) throws InterruptedException {
        prefs().edit().putString("country", "fr").putString("url", url).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> prefs().contains("brochuresList"));
        return activity;
    }

    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
