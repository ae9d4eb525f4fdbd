/*
 * Shows a searchable list of countries with flags and saves the one the user picks. onCreate reads
 * country codes from a string array and moves the SIM card's country to the top. It turns the
 * remaining codes into display names sorted by collator and hands the list to CountryAdapter. The
 * search icon toggles an EditText, and each text change rebuilds the adapter from a filtered copy.
 * A tap on a row writes the code under "country" in default SharedPreferences, removes "url", and
 * opens Start. Whether "country" was already saved decides what the back action does.
 */
package com.melvobex.encartes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.brochures.CityFavoriteClickListener;
import app.brochures.CityGrocersClickListener;
import app.brochures.ListItemClickListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class City extends AppCompatActivity {

    /**
     * The activity itself, used for system services and resources and passed to each adapter as
     * its context.
     */
    private final Context context = this;
    private RecyclerView recyclerView;
    private EditText editText;
    private final ArrayList<Integer> languageIntList = new ArrayList<>();
    /**
     * Country codes from R.array.languageList. The SIM code is removed from here before items are
     * built, so it appears only once, as the pinned first entry.
     */
    private final ArrayList<String> languageList = new ArrayList<>();
    /**
     * The full, unfiltered list: the SIM country first, then the rest in collator order. filter
     * only reads it, so clearing the search can rebuild the full list.
     */
    private final ArrayList<CountryItem> arrayList = new ArrayList<>();
    /**
     * True while the search field is hidden, meaning the next tap on the search icon shows it.
     */
    private boolean search = true;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The previously saved country code, or null when none has been chosen yet. It decides which
     * branch onBackPressed takes.
     */
    private String country;

    /**
     * Toggles the soft keyboard through the input method service. It is called after the search
     * action once the field has lost focus.
     */
    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    @Override
    public void onBackPressed() {
        // With no saved country, back launches the home screen instead of finishing, so the user
        // cannot leave to an earlier screen without picking one.
        if (country == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            // With a saved country, back behaves normally but uses the same fade transition as
            // country selection.
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filter(String text) {
        // Matching is a case-insensitive substring test on the display name, so "an" matches
        // "France". An empty string matches every item in its original order. A new adapter is set
        // on each call instead of notifying the old one.
        ArrayList<CountryItem> filteredList = new ArrayList<>();
        for (CountryItem item : arrayList) {
            if (item.country.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        recyclerView.setAdapter(new CountryAdapter(context, filteredList));
    }

    // Entry point for CityFavoriteClickListener kind 1.
    public static void handleSearchClick(City city, View view) {
        city.toggleSearch(view);
    }

    /**
     * Hiding the field also clears its text. That fires afterTextChanged, which calls filter with
     * "" and restores the full list.
     */
    private void toggleSearch(View view) {
        if (search) {
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
        } else {
            editText.setVisibility(View.GONE);
            editText.setText("");
        }
        search = !search;
    }

    // Entry point for CityGrocersClickListener kind 1.
    public static void handleBackClick(City city, View view) {
        city.onBackClick(view);
    }

    private void onBackClick(View view) {
        // Routes the back icon through the same logic as the system back key. The icon is only
        // made visible when a country is saved, so it takes the super branch.
        onBackPressed();
    }

    // Hide navigation bar when the window regains focus.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    // Hide navigation bar in sticky immersive mode.
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);

        recyclerView = findViewById(R.id.recyclerView);
        ImageView searchIcon = findViewById(R.id.searchIcon);
        ImageView backIcon = findViewById(R.id.backIcon);
        editText = findViewById(R.id.editText);

        languageIntList.add(R.drawable.de);
        languageIntList.add(R.drawable.tr);
        languageIntList.add(R.drawable.cz);
        languageIntList.add(R.drawable.us);
        languageIntList.add(R.drawable.pl);
        languageIntList.add(R.drawable.au);
        languageIntList.add(R.drawable.ca);
        languageIntList.add(R.drawable.ch);
        languageIntList.add(R.drawable.at);
        languageIntList.add(R.drawable.it);
        languageIntList.add(R.drawable.nl);
        languageIntList.add(R.drawable.fr);
        languageIntList.add(R.drawable.se);
        languageIntList.add(R.drawable.be);
        languageIntList.add(R.drawable.no);
        languageIntList.add(R.drawable.br);
        languageIntList.add(R.drawable.dk);
        languageIntList.add(R.drawable.fi);
        languageIntList.add(R.drawable.za);
        languageIntList.add(R.drawable.sk);
        languageIntList.add(R.drawable.uk);
        languageIntList.add(R.drawable.ie);
        languageIntList.add(R.drawable.nz);
        languageIntList.add(R.drawable.es);
        languageIntList.add(R.drawable.pt);
        languageIntList.add(R.drawable.ar);
        languageIntList.add(R.drawable.mx);
        languageIntList.add(R.drawable.ro);
        languageIntList.add(R.drawable.hu);
        languageIntList.add(R.drawable.ru);
        languageIntList.add(R.drawable.co);
        languageIntList.add(R.drawable.ua);
        languageIntList.add(R.drawable.by);
        languageIntList.add(R.drawable.bg);
        languageIntList.add(R.drawable.gr);
        languageIntList.add(R.drawable.rs);
        languageIntList.add(R.drawable.hr);
        languageIntList.add(R.drawable.cl);
        languageIntList.add(R.drawable.pe);
        languageIntList.add(R.drawable.ec);
        languageIntList.add(R.drawable.ee);
        languageIntList.add(R.drawable.lv);
        languageIntList.add(R.drawable.lt);
        languageIntList.add(R.drawable.si);
        languageIntList.add(R.drawable.ba);
        languageIntList.add(R.drawable.my);
        languageIntList.add(R.drawable.id);
        languageIntList.add(R.drawable.jp);
        languageIntList.add(R.drawable.in);
        languageIntList.add(R.drawable.ae);
        languageIntList.add(R.drawable.sg);
        languageIntList.add(R.drawable.ma);
        languageIntList.add(R.drawable.th);
        languageIntList.add(R.drawable.sa);
        languageIntList.add(R.drawable.ph);
        languageIntList.add(R.drawable.vn);

        Log.i("Country Size", String.valueOf(languageIntList.size()));

        // Each code doubles as a drawable name in onBindViewHolder and as a region code for
        // Locale.
        languageList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.languageList)));

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        country = preferences.getString("country", null);
        if (country != null) {
            // The back icon stays hidden on a first run, when no country has been saved yet.
            backIcon.setVisibility(View.VISIBLE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refilters, including programmatic ones such as the clear in
                // toggleSearch.
                filter(editable.toString());
            }
        });

        editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Only the search action is consumed. Any other action returns false so the default
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                editText.clearFocus();
                closeKeyboard();
                return true;
            }
            return false;
        });

        searchIcon.setOnClickListener(new CityFavoriteClickListener(this, 1));

        backIcon.setOnClickListener(new CityGrocersClickListener(this, 1));

        // Enable overscroll effect.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
        ));

        // Get the SIM card's country.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // contains needs an exact match, so the SIM code must be spelled as in the string array.
        // Otherwise, or when the code is null, simNotNull becomes false and no country is pinned.
        String countryCode = telephonyManager.getSimCountryIso();
        boolean simNotNull = true;
        if (countryCode != null && languageList.contains(countryCode)) {
            languageList.remove(countryCode);
        } else {
            simNotNull = false;
        }

        for (int i = 0; i < languageList.size(); i++) {
            // Locale uppercases the region, so the code "de" becomes DE and displays as "Germany"
            // on an English-language device. Names follow the device's default language.
            arrayList.add(new CountryItem(languageList.get(i), new Locale("", languageList.get(i)).getDisplayCountry()));
        }

        // Sort countries alphabetically. Ignore accents.
        Collator collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength also treats letters that differ only in case as equal during sorting.
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(arrayList, (o1, o2) -> collator.compare(o1.country, o2.country));

        // Add SIM country at the top of the list.
        if (simNotNull) {
            // The SIM country is inserted after sorting so it stays at index 0. Because filter
            // keeps relative order, it also stays first among search matches.
            arrayList.add(0, new CountryItem(countryCode, new Locale("", countryCode).getDisplayCountry()));
        }

        recyclerView.setAdapter(new CountryAdapter(context, arrayList));
    }

    /**
     * An inner, non-static class, so it can reach the activity's preferences, editor, getResources
     * and startActivity. Its own arrayList and context shadow the outer ones.
     */
    public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

        private final ArrayList<CountryItem> arrayList;
        private final Context context;

        public CountryAdapter(Context context, ArrayList<CountryItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        // Entry point for ListItemClickListener kind 1.
        public static void handleCountryClick(CountryAdapter adapter, int position, View view) {
            adapter.onCountryClick(position, view);
        }

        private void onCountryClick(int position, View view) {
            // position indexes this adapter's own list, so a tap on a filtered list saves the
            // filtered row's code. apply writes asynchronously, and the activity is not finished
            // after Start is opened.
            editor = preferences.edit();
            editor.putString("country", arrayList.get(position).language);
            // Putting null removes the "url" key, so a stored url does not outlive a change of
            // country.
            editor.putString("url", null);
            editor.apply();
            Intent intent = new Intent(context, Start.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, although both constructors in this class are given
            // non-null lists.
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The flag is looked up by a resource name equal to the country code. getIdentifier
            // returns 0 when no drawable has that name.
            holder.flagImage.setImageResource(getResources().getIdentifier(arrayList.get(position).language, "drawable", context.getPackageName()));
            holder.countryName.setText(arrayList.get(position).country);
            // The position is captured at bind time. Filtering replaces the whole adapter rather
            // than moving items, so each captured index matches this adapter's list.
            holder.itemView.setOnClickListener(new ListItemClickListener(this, position, 1));
        }

        @Override
        public CountryAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(context).inflate(R.layout.model_city, parent, false);
            return new CountryViewHolder(view);
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {
            private final TextView countryName;
            private final ImageView flagImage;

            public CountryViewHolder(View view) {
                super(view);
                countryName = view.findViewById(R.id.countryName);
                flagImage = view.findViewById(R.id.flagImage);
            }
        }
    }

    /**
     * language holds the country code and country holds the display name. The outer class reads
     * both fields directly through private access.
     */
    public static class CountryItem {
        private final String language;
        private final String country;

        public CountryItem(String language, String country) {
            this.language = language;
            this.country = country;
        }
    }
}
