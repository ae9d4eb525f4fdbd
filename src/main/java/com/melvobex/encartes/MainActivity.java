/*
 * Hosts three pager pages, the latest brochures, the grocers and the categories, and passes
 * messages between them as their NavigationCallbacks. A page calls the activity, which casts the
 * target page out of the pages array and calls it. The pager adapter fills that array in
 * instantiateItem, and the offscreen limit keeps all three pages instantiated, so the search
 * toggle and the relays can reach pages that are not on screen. A banner ad is built only when the
 * "showAd" preference is true and MobileAds has reported back, and its pause, resume and destroy
 * follow the activity's own.
 */
package com.melvobex.encartes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.brochures.CategoryFragment;
import app.brochures.GrocersFragment;
import app.brochures.LastAddsFragment;
import app.brochures.MainAdInitListener;
import app.brochures.NavigationCallbacks;

/**
 * The main screen: the latest brochures, the grocers and the categories as three pages, and the
 * icons that open the search fields, Favorite, Shopping_List and City.
 */
public class MainActivity extends AppCompatActivity implements NavigationCallbacks {

    private final Context context = this;
    /**
     * The pages in pager order, as the pager adapter hands them out, also after a restore.
     */
    private final Fragment[] pages = new Fragment[3];
    /**
     * Kept as a field so getPosition can switch pages after onCreate.
     */
    private ViewPager viewPager;
    /**
     * True while the search fields are hidden, so the next tap on the search icon shows them.
     */
    private boolean search = true;
    /**
     * Stays null when ads are off or their initialization has not yet reported back, which is why
     * every lifecycle method checks it first.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ImageView searchIcon = findViewById(R.id.searchIcon);
        ImageView favoriteIcon = findViewById(R.id.favoriteIcon);
        ImageView shoppingIcon = findViewById(R.id.shoppingIcon);
        ImageView cityIcon = findViewById(R.id.cityIcon);

        // All three pages stay alive: the latest page's callbacks reach the grocers page before
        // it is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        searchIcon.setOnClickListener(this::toggleSearch);
        favoriteIcon.setOnClickListener(v -> open(Favorite.class));
        shoppingIcon.setOnClickListener(v -> open(Shopping_List.class));
        cityIcon.setOnClickListener(v -> open(City.class));

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showAd", true)) {
            // The listener hands the initialization result back through handleAdsInitialized.
            MobileAds.initialize(context, new MainAdInitListener(this, 1));
        }
    }

    /**
     * Static entry point for MainAdInitListener, which holds the activity as a plain Object target.
     */
    public static void handleAdsInitialized(MainActivity activity, InitializationStatus status) {
        activity.initBannerAd(status);
    }

    private void initBannerAd(InitializationStatus status) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // The view is added to its container before its size is set, and loadAd is called only
        // after the size is known.
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        // The adaptive banner takes the screen width in dp.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // For example, 1080 pixels at density 2.75 gives 392.7, which the int cast turns into 392
        // dp.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (outMetrics.widthPixels / outMetrics.density)));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Every icon screen opens through this helper, so each one gets the same fade.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(context, screen));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The casts rely on the pager order 0, 1, 2 in getItem. All three pages get the same flag, so
     * the first tap passes true to each and the next tap passes false.
     */
    private void toggleSearch(View view) {
        ((LastAddsFragment) pages[0]).setEditText(search);
        ((GrocersFragment) pages[1]).setEditText(search);
        ((CategoryFragment) pages[2]).setEditText(search);
        search = !search;
    }

    /**
     * Favorites changed on the latest page are pushed to the grocers page, which is alive because
     * of the offscreen limit.
     */
    @Override
    public void pageLastAdds_go_pageGrocers(ArrayList<String> favoriteList) {
        ((GrocersFragment) pages[1]).setRefreshFavorite(favoriteList);
    }

    @Override
    public void pageGrocers_go_pageLastAdds(ArrayList<String> favoriteList) {
        ((LastAddsFragment) pages[0]).setRefreshFavorite(favoriteList);
    }

    @Override
    public void getPosition(int positionLastAdds) {
        // Expects a pager index from 0 to 2.
        viewPager.setCurrentItem(positionLastAdds);
    }

    @Override
    public void setCloseKeyboard() {
        // The input method service is reached through the activity's context.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    @Override
    public void grocersList() {
        ((GrocersFragment) pages[1]).setGrocersList();
    }

    @Override
    public void onDestroy() {
        // The ad view is released before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad pauses before super and resumes after super, so it runs only while the activity
        // is resumed.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fragmentManager) {
            // Only the visible page reaches the resumed state; the other live pages stay started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager holds no fragment for the position. Any
            // position other than 0 or 1 gets the categories page.
            if (position == 0) {
                return new LastAddsFragment();
            } else if (position == 1) {
                return new GrocersFragment();
            }
            return new CategoryFragment();
        }

        /**
         * A restored activity gets its pages back from the fragment manager rather than from
         * getItem, so each page is kept here as it is handed out.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            pages[position] = (Fragment) super.instantiateItem(container, position);
            return pages[position];
        }

        @Override
        public int getCount() {
            // Tied to the array, so the page count and the slots in pages cannot differ.
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.tab_last_adds);
            } else if (position == 1) {
                return getString(R.string.tab_grocers);
            }
            return getString(R.string.tab_categories);
        }
    }
}
