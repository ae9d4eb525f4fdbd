/*
 * Shows the user's favourite brochures from a catalogue cached in shared preferences, with an
 * optional adaptive banner ad. On create and on pull-to-refresh, setCatalog reads the JSON list
 * "brochuresList" into brochureList and keeps in arrayList only the items whose getN() value is in
 * favoriteList. The inner adapter shares those lists and the outer fields. Toggling the heart icon
 * edits favoriteList and rebuilds the list through notifyChanged. onPause writes favoriteList back
 * to preferences.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brochures.AdInitListener;
import app.brochures.CityFavoriteClickListener;
import app.brochures.FavoriteClickListener;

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

/**
 * Inner classes read this activity's fields directly, so the preference values and favoriteList
 * must be loaded before the first setCatalog call in onCreate.
 */
@SuppressLint("SetTextI18n")
public class Favorite extends AppCompatActivity {

    /**
     * The activity itself, kept for calls that need a Context; the adapter casts it back to
     * Activity for transitions.
     */
    private final Context context = this;
    private String country, url;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Set by a pull-to-refresh so that setArrayList shows a completion toast; the first load in
     * onCreate leaves it false and shows none.
     */
    private boolean refresh = false;
    private RequestOptions imgOptions;
    private TextView textView;
    private SharedPreferences preferences;
    /**
     * Values matched against BrochureItem.getN(); kept as a list in memory and saved as a set, so
     * duplicates collapse on save.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    private SimpleDateFormat simpleDateFormat;
    /**
     * Every item decoded from preferences, before filtering; cleared on each reload.
     */
    private final ArrayList<BrochureItem> brochureList = new ArrayList<>();
    /**
     * Filtered favourites; the same list object is passed to each new adapter, so clearing it here
     * also empties what the adapter shows.
     */
    private final ArrayList<BrochureItem> arrayList = new ArrayList<>();

    /**
     * Stays null until ad initialisation calls back, and for good when "showAd" is false;
     * lifecycle methods check it for that reason.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);

        refreshLayout = findViewById(R.id.refreshLayout);
        ImageView backIcon = findViewById(R.id.backIcon);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // Parses item dates after a fixed time is appended to them, so the stored strings must
        // match the leading "dd MM yyyy" part.
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Initialisation is asynchronous; the listener later reaches onAdsInitialized, which
        // creates and loads the banner.
        if (preferences.getBoolean("showAd", true))
            MobileAds.initialize(context, new AdInitListener(this, 1));

        country = preferences.getString("country", null);
        url = preferences.getString("url", null);

        // The stored set is copied into the list, not kept, so later edits never touch the
        // instance returned by preferences.
        Set<String> set = preferences.getStringSet("favoriteList", null);
        if (set != null)
            favoriteList.addAll(set);

        recyclerView.setHasFixedSize(true);

        // Runs after country, url and favoriteList are read, because binding rows uses all three.
        setCatalog();

        refreshLayout.setOnRefreshListener(this::refreshCatalog);

        backIcon.setOnClickListener(new CityFavoriteClickListener(this, 2));
    }

    // Entry point for AdInitListener kind 1.
    public static void onAdsInitialized(Favorite favorite, InitializationStatus initializationStatus) {
        favorite.initBannerAd(initializationStatus);
    }

    /**
     * Builds the AdView in code and adds it to the container before loadBanner sets its size and
     * requests an ad.
     */
    private void initBannerAd(InitializationStatus initializationStatus) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    private void refreshCatalog() {
        progressBar.setVisibility(View.VISIBLE);
        // Hides the pull indicator at once and relies on the progress bar during the reload.
        refreshLayout.setRefreshing(false);
        refresh = true;
        setCatalog();
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width to density-independent units for the adaptive size, for
        // example 1080 px at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    // Entry point for CityFavoriteClickListener kind 2.
    public static void onBackClicked(Favorite favorite, View v) {
        favorite.goBack(v);
    }

    private void goBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Differs from setArrayList by clearing arrayList first and by leaving the progress bar and
     * the refresh toast alone; used after a heart-icon toggle.
     */
    private void notifyChanged() {
        arrayList.clear();
        for (int i = 0; i < brochureList.size(); i++) {
            if (favoriteList.contains(brochureList.get(i).getN())) {
                arrayList.add(brochureList.get(i));
            }
        }
        if (arrayList.size() == 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.INVISIBLE);

        // A new adapter is set instead of notifying the old one, so the whole list rebinds from
        // arrayList.
        BrochureAdapter brochureAdapter = new BrochureAdapter(context, arrayList);
        recyclerView.setAdapter(brochureAdapter);
    }

    /**
     * This only appends, so the caller must clear arrayList first, as setCatalog does. The
     * empty-state text shows only when no favourite is found.
     */
    private void setArrayList() {
        for (int i = 0; i < brochureList.size(); i++) {
            if (favoriteList.contains(brochureList.get(i).getN())) {
                arrayList.add(brochureList.get(i));
            }
        }
        if (arrayList.size() == 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.INVISIBLE);

        BrochureAdapter brochureAdapter = new BrochureAdapter(context, arrayList);
        recyclerView.setAdapter(brochureAdapter);

        // Loading is synchronous, so the progress bar shown by setCatalog or refreshCatalog is
        // hidden in the same pass.
        progressBar.setVisibility(View.GONE);
        if (refresh)
            Toast.makeText(context, getResources().getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null when the key is absent, because Gson maps a null JSON string to null; the
     * caller checks for that.
     */
    public ArrayList<BrochureItem> getArray(String key) {
        Gson gson = new Gson();
        // получаем значение по ключу
        String json = preferences.getString(key, null);
        // задаем тип объекта
        Type type = new TypeToken<ArrayList<BrochureItem>>(){}.getType();
        // преобразуем json в ArrayList объектов
        return gson.fromJson(json, type);
    }

    /**
     * Clears both lists before loading, which setArrayList needs because it only appends.
     */
    private void setCatalog() {
        progressBar.setVisibility(View.VISIBLE);
        brochureList.clear();
        arrayList.clear();
        // A missing catalogue leaves brochureList empty, so the empty-state text shows.
        if (getArray("brochuresList") != null)
            brochureList.addAll(getArray("brochuresList"));
        setArrayList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass call, as its lifecycle requires.
        if (adView != null)
            adView.pause();
        super.onPause();
        SharedPreferences.Editor editor = preferences.edit();
        // Saved here so favourites toggled on this screen persist when the activity leaves the
        // foreground; apply writes asynchronously.
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Reapplies the flags whenever focus returns, since the system can show the navigation bar
        // again after focus moves to another window.
        if (hasWindowFocus)
            hideSystemUI();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                /*@ Hide the navigation bar */
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Shows the time from currentTimeMillis to startDate in its largest whole unit. For example
     * 90,061,000 ms is 1 day, 1 hour, 1 minute, 1 second, so only "1", app_s12 and addTxt are
     * written. When the difference is under one second or negative, every unit is zero or below,
     * and dateTxt is left unchanged.
     */
    public void printDifference(Date startDate, long currentTimeMillis, TextView dateTxt, String addTxt) {
        long different = startDate.getTime() - currentTimeMillis;

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each division takes whole units and the remainder carries down to the next smaller unit.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays > 0)
            dateTxt.setText(elapsedDays + " " + getString(R.string.app_s12) + " " + addTxt);
        else if (elapsedHours > 0)
            dateTxt.setText(elapsedHours + " " + getString(R.string.app_s13) + " " + addTxt);
        else if (elapsedMinutes > 0)
            dateTxt.setText(elapsedMinutes + " " + getString(R.string.app_s14) + " " + addTxt);
        else if (elapsedSeconds > 0)
            dateTxt.setText(elapsedSeconds + " " + getString(R.string.app_s15) + " " + addTxt);
    }

    /**
     * Gson fills these public fields by matching JSON keys to the field names, so renaming a field
     * changes which JSON key it reads.
     */
    public static class BrochureItem {

        public String k, n, s, e, c, t;

        public BrochureItem(String k, String n, String s, String e, String c, String t) {
            this.k = k;
            this.n = n;
            this.s = s;
            this.e = e;
            this.c = c;
            this.t = t;
        }

        public String getE() {
            return e;
        }

        public String getK() {
            return k;
        }

        public String getN() {
            return n;
        }

        public String getS() {
            return s;
        }

        public String getT() {
            return t;
        }
    }

    /**
     * Inner, not static, so it can use the activity's url, country, image options, date format,
     * favoriteList and printDifference.
     */
    public class BrochureAdapter extends RecyclerView.Adapter<BrochureAdapter.BrochureViewHolder> {

        private final ArrayList<BrochureItem> arrayList;
        private final Context context;

        public BrochureAdapter(Context context, ArrayList<BrochureItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @NonNull
        @Override
        public BrochureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(this.context).inflate(R.layout.model_last_adds, parent, false);
            return new BrochureViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull BrochureViewHolder holder, int position) {
            // A new shimmer placeholder is built for each bind and shows until Glide delivers the
            // image.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropoff(50)
                    .build();
            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmer);

            // The image path joins the preference url and country with the item's getK() value.
            String image = url + "/countries/" + country + "/" + arrayList.get(position).getK() + "/a (1).jpg";
            Glide.with(context).load(image).transition(DrawableTransitionOptions.withCrossFade()).apply(imgOptions)
                    .placeholder(shimmerDrawable).into(holder.imageView);

            holder.nameTxt.setText(arrayList.get(position).getN());

            try {
                // The end bound gets " 24:00:00" and the start bound " 00:00:00", so the end falls
                // later than a start on the same date.
                Date endDate = simpleDateFormat.parse(arrayList.get(position).getE() + " 24:00:00");
                Date startDate = simpleDateFormat.parse(arrayList.get(position).getS() + " 00:00:00");

                // Checks in order: not yet started (counts down to start), running (counts down to
                // end), or finished (fixed text). Each case sets its own colour.
                if (startDate != null && endDate != null && startDate.getTime() > System.currentTimeMillis()) {
                    printDifference(startDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s11));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorSoon));
                } else if (endDate != null && endDate.getTime() > System.currentTimeMillis()) {
                    // Reached when the start has passed or failed to parse, provided the end is
                    // still ahead.
                    printDifference(endDate, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s10));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorActive));
                } else {
                    holder.dateTxt.setText(getResources().getString(R.string.app_s9));
                    holder.dateTxt.setTextColor(getResources().getColor(R.color.colorPassive));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse failure the date text is blanked, so a recycled row shows no leftover
                // value.
                holder.dateTxt.setText("");
            }

            holder.cardView.setOnClickListener(new FavoriteClickListener(this, position, 0));

            // Sets the icon on every bind because holders are recycled and may still show a
            // previous row's state.
            if (favoriteList.contains(arrayList.get(position).getN()))
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            else
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);

            // The listener keeps the position from bind time. A removal drops the value from
            // favoriteList, and notifyChanged then drops that row from the list.
            holder.favoriteImageView.setOnClickListener(v -> {
                if (favoriteList.contains(arrayList.get(position).getN())) {
                    favoriteList.remove(arrayList.get(position).getN());
                    Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();
                } else {
                    favoriteList.add(arrayList.get(position).getN());
                    Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
                }
                notifyChanged();
            });
        }

        // Entry point for FavoriteClickListener kind 0.
        public static void openBrochure(BrochureAdapter adapter, int position, View v) {
            adapter.openBrochure(position, v);
        }

        /**
         * getT() must hold a decimal integer, because Integer.parseInt throws otherwise.
         */
        private void openBrochure(int position, View v) {
            Intent intent = new Intent(context, Brochure.class);
            intent.putExtra("total", Integer.parseInt(arrayList.get(position).getT()));
            intent.putExtra("name", arrayList.get(position).getN());
            intent.putExtra("key", arrayList.get(position).getK());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list; the adapters built in this activity always receive
            // arrayList.
            return this.arrayList == null ? 0 : this.arrayList.size();
        }

        /**
         * Looks up the row views once per inflated layout so onBindViewHolder can reuse them.
         */
        public class BrochureViewHolder extends RecyclerView.ViewHolder {

            private final CardView cardView;
            private final TextView nameTxt, dateTxt;
            private final ImageView favoriteImageView, imageView;

            public BrochureViewHolder(View view) {
                super(view);
                favoriteImageView = view.findViewById(R.id.favoriteImageView);
                imageView = view.findViewById(R.id.imageView);
                cardView = view.findViewById(R.id.cardView);
                nameTxt = view.findViewById(R.id.nameTxt);

                dateTxt = view.findViewById(R.id.dateTxt);
            }
        }
    }
}
