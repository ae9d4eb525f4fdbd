/*
 * Shows the stored brochures of one grocer, chosen by the "name" extra, as cards with a cover
 * image, a countdown and a favorite star. onCreate reads the country, the server address, the
 * favorites and the JSON brochure list from the default shared preferences, keeps the brochures
 * whose name equals the grocer's name, and gives that list to BrochureAdapter. The adapter binds
 * each card from that list and from the activity's fields, and its static entry points lead to
 * opening Brochure or toggling a favorite. Favorites change only in memory while the screen is
 * open, and onPause writes them back.
 */
package com.melvobex.encartes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.brochures.BrochureGrocersClickListener;
import app.brochures.FavoriteClickListener;
import app.brochures.GrocersClickListener;

/**
 * One grocer's brochures: the stored brochures whose name is the grocer's name.
 */
@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class Grocers extends AppCompatActivity {

    private final Context context = this;
    /**
     * Read once in onCreate and used only to build each cover image address.
     */
    private String country, url;
    private RequestOptions imgOptions;
    private SharedPreferences preferences;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Grocer names. A name is added only when it is absent, so this screen never stores it twice;
     * onPause saves the list as a set.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * The matching brochures in stored order. The adapter is given this same instance, not a copy.
     */
    private final ArrayList<Category.BrochureItem> arrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grocers);

        ImageView backIcon = findViewById(R.id.backIcon);
        TextView titleTxt = findViewById(R.id.titleTxt);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView textView = findViewById(R.id.textView);

        // The date fields must be day, month and year separated by spaces, because a time is
        // appended before parsing.
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);
        // The set from getStringSet is copied into favoriteList rather than kept, because Android
        // forbids changing the instance that the preferences return.
        Set<String> set = preferences.getStringSet("favoriteList", null);
        if (set != null) {
            favoriteList.addAll(set);
        }

        // A missing extra gives null, which no brochure name equals, so the list stays empty and
        // the empty message shows.
        String name = getIntent().getStringExtra("name");
        titleTxt.setText(name);

        // A brochure's name is its grocer's name.
        ArrayList<Category.BrochureItem> brochures = new Gson().fromJson(preferences.getString("brochuresList", null),
                new TypeToken<ArrayList<Category.BrochureItem>>() {
                }.getType());
        // Gson returns null for a null string, so brochures is null when nothing has been stored
        // yet.
        if (brochures != null) {
            for (Category.BrochureItem item : brochures) {
                if (item.getN().equals(name)) {
                    arrayList.add(item);
                }
            }
        }
        // INVISIBLE hides the message but keeps its space in the layout.
        textView.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.INVISIBLE);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new BrochureAdapter(context, arrayList));
        // All data is local and already loaded here, so the progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);

        backIcon.setOnClickListener(new BrochureGrocersClickListener(this, 1));
    }

    /**
     * Static entry point for BrochureGrocersClickListener, which holds the activity as a plain
     * Object target.
     */
    public static void onBackClick(Grocers grocers, View view) {
        grocers.goBack(view);
    }

    private void goBack(View view) {
        // Calls the overridden onBackPressed so the fade transition runs as well.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super, so the fade applies to the closing of this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so stars toggled here are stored before any other screen reads
        // "favoriteList".
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
    }

    /**
     * Shows only the largest nonzero unit of (date - milliseconds), as Category does.
     */
    public void printDifference(Date date, long milliseconds, TextView textView, String text) {
        // Integer division truncates each unit. For example, a difference of 90,000,000 ms gives 1
        // day and stops there. A difference of 5,400,000 ms has 0 days, so it gives 1 hour. Below
        // one second, including negative differences, no branch matches and the TextView keeps its
        // earlier text.
        long difference = date.getTime() - milliseconds;
        if (difference / 86400000L > 0L) {
            textView.setText(difference / 86400000L + " " + getString(R.string.app_s12) + " " + text);
        } else if (difference / 3600000L > 0L) {
            textView.setText(difference / 3600000L + " " + getString(R.string.app_s13) + " " + text);
        } else if (difference / 60000L > 0L) {
            textView.setText(difference / 60000L + " " + getString(R.string.app_s14) + " " + text);
        } else if (difference / 1000L > 0L) {
            textView.setText(difference / 1000L + " " + getString(R.string.app_s15) + " " + text);
        }
    }

    public class BrochureAdapter extends RecyclerView.Adapter<BrochureAdapter.BrochureViewHolder> {

        private final Context context;
        private final ArrayList<Category.BrochureItem> arrayList;

        public BrochureAdapter(Context context, ArrayList<Category.BrochureItem> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public BrochureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);
            return new BrochureViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BrochureViewHolder holder, int position) {
            // A new shimmer placeholder is built on every bind and shows until Glide has loaded
            // the cover.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                    .setBaseColor(Color.parseColor("#F3F3F3"))
                    .setBaseAlpha(1)
                    .setHighlightColor(Color.parseColor("#E7E7E7"))
                    .setHighlightAlpha(1)
                    .setDropoff(50f)
                    .build();
            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmer);
            // The cover is page one of the brochure. For example, country "fr" and key "102" give
            // the path "/countries/fr/102/a (1).jpg" under the stored address.
            Glide.with(context)
                    .load(url + "/countries/" + country + "/" + arrayList.get(position).getK() + "/a (1).jpg")
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(imgOptions)
                    .placeholder(shimmerDrawable).into(holder.imageView);

            holder.nameTxt.setText(arrayList.get(position).getN());
            try {
                // Lenient parsing rolls "24:00:00" over to the next midnight, so a brochure stays
                // active for all of its end date. A brochure that has not started counts down to
                // its start.
                Date endDate = simpleDateFormat.parse(arrayList.get(position).getE() + " 24:00:00");
                // For example, on an end date's own day at 18:00, the rolled-over end is the next
                // midnight, so 6 hours remain.
                Date startDate = simpleDateFormat.parse(arrayList.get(position).getS() + " 00:00:00");
                // A start that is still in the future wins, and the text counts down to the start
                // in colorSoon. Otherwise an end after now counts down to the end in colorActive.
                // Anything else shows app_s9 in colorPassive.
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
                // The text is cleared but the color is not changed, so a recycled row keeps its
                // earlier color.
                e.printStackTrace();
                holder.dateTxt.setText("");
            }

            // The position is captured at bind time. Each bind makes a new listener, so the
            // position matches the current row.
            holder.cardView.setOnClickListener(new GrocersClickListener(this, position, 0));

            // Every card on this screen has the grocer's name, so all stars here show the same
            // state.
            if (favoriteList.contains(arrayList.get(position).getN())) {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
            } else {
                holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
            }

            holder.favoriteImageView.setOnClickListener(new FavoriteClickListener(this, position, 1));
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list was given, so the RecyclerView shows no rows.
            return arrayList == null ? 0 : arrayList.size();
        }

        /**
         * Static entry points for GrocersClickListener and FavoriteClickListener, which hold the
         * adapter as a plain Object target.
         */
        public static void onBrochureClick(BrochureAdapter adapter, int position, View view) {
            adapter.openBrochure(position, view);
        }

        public static void onFavoriteClick(BrochureAdapter adapter, int position, View view) {
            adapter.toggleFavorite(position, view);
        }

        private void openBrochure(int position, View view) {
            Intent intent = new Intent(context, Brochure.class);
            // getT must hold a decimal integer, because Brochure receives the page count as an int
            // extra.
            intent.putExtra("total", Integer.parseInt(arrayList.get(position).getT()));
            intent.putExtra("name", arrayList.get(position).getN());
            intent.putExtra("key", arrayList.get(position).getK());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * Because every row here shares one name, toggling any star flips all of them, and
         * notifyDataSetChanged rebinds every row to show that.
         */
        private void toggleFavorite(int position, View view) {
            // Favorites are kept by name, the same on every list.
            if (favoriteList.contains(arrayList.get(position).getN())) {
                // remove(Object) drops the first matching entry. That is the only one, since add
                // is guarded by contains.
                favoriteList.remove(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();
            } else {
                favoriteList.add(arrayList.get(position).getN());
                Toast.makeText(context, arrayList.get(position).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's views once per inflated row, so rebinding does not search the view
         * tree again.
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
