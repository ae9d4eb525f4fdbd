/*
 * Shows the brochures of one category in a list, reading everything from the app's default shared
 * preferences. onCreate reads the country, base url, ad flag and favorite names, then calls
 * setCatalog with the category number from the intent. setCatalog parses the stored JSON brochure
 * list, keeps the items whose category matches, and setArrayList hands them to a new
 * BrochureAdapter. The adapter loads each cover image, shows a time label built by
 * printDifference, opens the brochure screen on a card tap and toggles names in the shared
 * favoriteList, which onPause writes back. When the showAd flag is set, a banner is built only
 * after the ads SDK reports that it has initialized.
 */
package com.melvobex.encartes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brochures.CategoryClickListener;
import app.brochures.CategoryShoppingClickListener;
import app.brochures.ListItemClickListener;
import app.brochures.MainAdInitListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvobex.encartes.refresh.PullRefreshLayout;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class Category extends AppCompatActivity {

    private String country;
    private RequestOptions imgOptions;
    private String url;
    private TextView textView;
    private RecyclerView recyclerView;
    private SharedPreferences preferences;
    /**
     * Set to true on the first pull-to-refresh and never reset, so the first load shows no toast
     * and every reload after a refresh does.
     */
    private boolean refresh = false;
    private PullRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private final Context context = this;
    /**
     * Holds brochure names, not keys, and is shared with the adapter. It is saved as a set, so
     * duplicates collapse and order is lost between sessions.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    private SimpleDateFormat simpleDateFormat;
    /**
     * brochureList holds the full parsed list; arrayList holds the filtered items, and the adapter
     * keeps a reference to that same list.
     */
    private final ArrayList<BrochureItem> brochureList = new ArrayList<>();
    private final ArrayList<BrochureItem> arrayList = new ArrayList<>();
    /**
     * Stays null until the ads SDK initializes, or for good when showAd is false, which is why
     * each lifecycle method checks it.
     */
    private AdView adView;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, truncating the result;
     * for example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Hides the navigation bar in sticky immersive mode. onWindowFocusChanged calls it again each
     * time the window regains focus, because the bars can reappear.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // Entry point for MainAdInitListener kind 0.
    public static void onAdsInitialized(Category category, InitializationStatus initializationStatus) {
        category.onAdsInitialized(initializationStatus);
    }

    /**
     * Runs only after MobileAds.initialize has completed. It creates the banner, attaches it to
     * the container and requests an ad, so adView becomes non-null from here on.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this.context);
        adView.setAdUnitId(this.getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * Requires adView to exist with its unit id set; the size is measured at load time, so it
     * follows the current orientation.
     */
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }

    /**
     * Shows the empty-state label when nothing matched and builds a new adapter on each call,
     * replacing the previous one. It then hides the progress bar shown by setCatalog.
     */
    private void setArrayList() {

        if (arrayList.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        BrochureAdapter adapter = new BrochureAdapter(context, arrayList);
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);

        if (refresh) {
            String message = getResources().getString(R.string.app_s22);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds the list from stored data only. Both lists are cleared first, so repeated calls do
     * not stack items. An item matches when its c string equals the decimal form of the number;
     * for example, 3 matches "3" but not "03".
     */
    private void setCatalog(int categoryNumber) {
        progressBar.setVisibility(View.VISIBLE);
        brochureList.clear();
        arrayList.clear();
        // When nothing is stored under the key, getArray returns null, because Gson's fromJson
        // returns null for a null string. The list then stays empty and the empty label appears.
        if (getArray("brochuresList") != null) {
            brochureList.addAll(getArray("brochuresList"));
        }
        for (int i = 0; i < brochureList.size(); i++) {
            if (brochureList.get(i).getC().equals(String.valueOf(categoryNumber))) {
                arrayList.add(brochureList.get(i));
            }
        }
        setArrayList();
    }

    /**
     * Deserializes the JSON stored under itemKey into a new list of BrochureItem. A TypeToken is
     * needed so that Gson knows the element type of the generic list.
     */
    public ArrayList<BrochureItem> getArray(String itemKey) {
        Gson gson = new Gson();
        String json = preferences.getString(itemKey, null);
        Type type = new TypeToken<ArrayList<BrochureItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);

        refreshLayout = findViewById(R.id.refreshLayout);
        ImageView backIcon = findViewById(R.id.backIcon);
        TextView titleTxt = findViewById(R.id.titleTxt);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
        // Stored dates are parsed with this pattern after a time is appended in the adapter. The
        // date part must therefore be day, month and year separated by spaces.
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);
        // Ads are on by default when the preference has never been written.
        boolean showAd = preferences.getBoolean("showAd", true);
        if (showAd) {
            MobileAds.initialize(context, new MainAdInitListener(this, 0));
        }
        Set<String> set = preferences.getStringSet("favoriteList", null);
        if (set != null) {
            favoriteList.addAll(set);
        }

        String name = getIntent().getStringExtra("name");
        titleTxt.setText(name);

        recyclerView.setHasFixedSize(true);

        // Defaults to 0 when the intent carries no category number. The value is captured by the
        // refresh lambda below.
        int categoryNumber = getIntent().getIntExtra("categoryNumber", 0);
        setCatalog(categoryNumber);

        // Stops the pull spinner at once, since the reload is synchronous. It marks refresh so the
        // toast shows, then re-filters the same stored list without fetching new data.
        refreshLayout.setOnRefreshListener(() -> {
            progressBar.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            refresh = true;
            setCatalog(categoryNumber);
        });

        // The back icon goes through the listener to onBackClick, which reuses onBackPressed so
        // that the fade transition also applies there.
        backIcon.setOnClickListener(new CategoryShoppingClickListener(this, 1));
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Writes the favorites back here, so toggles made in the adapter persist whenever the activity
     * leaves the foreground. apply writes asynchronously.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    // Entry point for CategoryShoppingClickListener kind 1.
    public static void onBackClick(Category category, View v) {
        category.onBackClick(v);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Shows only the largest nonzero unit of startDate minus milliseconds. For example, 90,061,000
     * ms gives 1 day, with 3,661,000 left. That remainder gives 1 hour, then 1 minute, then 1
     * second, and the label reads "1 <days word> text". A gap under one second matches no branch,
     * so the view keeps whatever text it had.
     */
    public void printDifference(Date startDate, long milliseconds, TextView textView, String text) {
        long different = startDate.getTime() - milliseconds;
        long elapsedDays = different / 86400000L;
        different %= 86400000L;
        long elapsedHours = different / 3600000L;
        different %= 3600000L;
        long elapsedMinutes = different / 60000L;
        different %= 60000L;
        long elapsedSeconds = different / 1000L;
        if (elapsedDays > 0L) {
            textView.setText(elapsedDays + " " + getString(R.string.app_s12) + " " + text);
        } else if (elapsedHours > 0L) {
            textView.setText(elapsedHours + " " + getString(R.string.app_s13) + " " + text);
        } else if (elapsedMinutes > 0L) {
            textView.setText(elapsedMinutes + " " + getString(R.string.app_s14) + " " + text);
        } else if (elapsedSeconds > 0L) {
            textView.setText(elapsedSeconds + " " + getString(R.string.app_s15) + " " + text);
        }
    }

    /**
     * One stored brochure entry. c is compared against the category number, k forms the image path
     * and is passed as "key", n is the display name and favorite identity, and t must parse as an
     * int when the card is opened.
     */
    public static class BrochureItem {

        public BrochureItem(String key, String name, String startDate, String endDate, String category, String total) {
            this.k = key;
            this.n = name;
            this.s = startDate;
            this.e = endDate;
            this.c = category;
            this.t = total;
        }

        // Field names are the keys of the stored JSON brochure list.
        public String k;
        public String n;
        public String s;
        public String e;
        public String c;
        public String t;

        public String getK() {
            return k;
        }

        public String getN() {
            return n;
        }

        public String getS() {
            return s;
        }

        public String getE() {
            return e;
        }

        public String getC() {
            return c;
        }

        public String getT() {
            return t;
        }
    }

    /**
     * Inner, non-static adapter: it reads the activity's url, country, date format, image options
     * and favoriteList, and starts activities through it.
     */
    public class BrochureAdapter extends RecyclerView.Adapter<BrochureAdapter.BrochureViewHolder> {

        private final Context context;
        private final ArrayList<BrochureItem> arrayList;

        public BrochureAdapter(Context context, ArrayList<BrochureItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @Override
        public BrochureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);
            return new BrochureViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BrochureViewHolder holder, int position) {

            // A new shimmer placeholder is built on every bind and shown until Glide finishes
            // loading or cross-fading the image.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropoff(50f)
                    .build();
            ShimmerDrawable shimmer_drawable = new ShimmerDrawable();
            shimmer_drawable.setShimmer(shimmer);
            // The image path is url + "/countries/" + country + "/" + key + "/a (1).jpg", and it
            // is disk-cached according to imgOptions.
            Glide.with(context)
                    .load(url + "/countries/" + country + "/" + arrayList.get(position).getK() + "/a (1).jpg")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(imgOptions)
                    .placeholder(shimmer_drawable).into(holder.imageView);

            holder.nameTxt.setText(arrayList.get(position).getN());
            try {
                // The appended times give the start and end instants used for comparison with the
                // current clock.
                Date endDate = simpleDateFormat.parse(arrayList.get(position).getE() + " 24:00:00");
                Date startDate = simpleDateFormat.parse(arrayList.get(position).getS() + " 00:00:00");
                // If the start is still in the future, the row counts down to the start in
                // colorSoon. Otherwise, if the end is still ahead, it shows the time until the end
                // in colorActive. Failing both, it shows the expired text in colorPassive.
                if (startDate != null && endDate != null && startDate.getTime() > System.currentTimeMillis()) {
                    printDifference(startDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s11));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorSoon));
                } else if (endDate != null && endDate.getTime() > System.currentTimeMillis()) {
                    printDifference(endDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s10));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorActive));
                } else {
                    holder.dateTxt.setText(getResources().getString(R.string.app_s9));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorPassive));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                holder.dateTxt.setText("");
            }

            // The listener captures the position at bind time. notifyDataSetChanged after a
            // favorite toggle rebinds every row, which keeps the captured positions current.
            holder.cardView.setOnClickListener(new ListItemClickListener(this, position, 0));

            // Favorites are matched by name, so two brochures with the same n share one favorite
            // state.
            if (favoriteList.contains(arrayList.get(position).getN())) {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            } else {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
            }

            holder.favoriteImageView.setOnClickListener(new CategoryClickListener(this, position, 0));

        }

        @Override
        public int getItemCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        // Entry point for ListItemClickListener kind 0.
        public static void onCardClick(BrochureAdapter adapter, int position, View v) {
            adapter.onCardClick(position, v);
        }

        /**
         * Opens the Brochure screen with the page total, name and key of the tapped item, then
         * applies the same fade transition that the activity uses on back.
         */
        private void onCardClick(int position, View v) {
            Intent intent = new Intent(context, Brochure.class);
            intent.putExtra("total", Integer.parseInt(arrayList.get(position).getT()));
            intent.putExtra("name", arrayList.get(position).getN());
            intent.putExtra("key", arrayList.get(position).getK());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // Entry point for CategoryClickListener kind 0.
        public static void onFavoriteClick(BrochureAdapter adapter, int position, View v) {
            adapter.onFavoriteClick(position, v);
        }

        /**
         * Toggles the name in the activity's favoriteList and shows a toast. It then rebinds all
         * rows so the heart icon updates. The change is persisted only when onPause runs.
         */
        private void onFavoriteClick(int position, View v) {
            if (favoriteList.contains(arrayList.get(position).getN())) {
                favoriteList.remove(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();
            } else {
                favoriteList.add(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
            }

            notifyDataSetChanged();

        }

        /**
         * Looks up the row's views once, so binding does not repeat findViewById for each item.
         */
        public class BrochureViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final ImageView favoriteImageView;
            private final CardView cardView;
            private final TextView nameTxt;
            private final TextView dateTxt;

            public BrochureViewHolder(View itemView) {
                super(itemView);

                favoriteImageView = itemView.findViewById(R.id.favoriteImageView);
                imageView = itemView.findViewById(R.id.imageView);
                cardView = itemView.findViewById(R.id.cardView);
                nameTxt = itemView.findViewById(R.id.nameTxt);
                dateTxt = itemView.findViewById(R.id.dateTxt);
            }
        }
    }
}
