/*
 * Shows a stored list of grocers as a three-column grid, with a full-width header at adapter
 * position 0 and one cell per grocer after it. setGrocersList reads the list from JSON in shared
 * preferences into arrayList and keeps an unsorted copy in loadOrderList. The "top" and A–Z
 * toggles switch arrayList between that load order and a locale collation order. While search text
 * is set, filter shows the matches in filteredList instead. Favourites live in favoriteList: they
 * are read in onStart, toggled from the cells, pushed to the host activity and written in onPause.
 * Each refresh sets a fresh adapter and restores the saved grid scroll state where it has one.
 */
package app.brochures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvobex.encartes.Grocers;
import com.melvobex.encartes.R;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressLint("SetTextI18n")
public class GrocersFragment extends Fragment {
    /**
     * Only adapter position 0 is a header; every later position is an item.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Reused result buffer: each filter call clears it and refills it, so an adapter built on it
     * earlier also sees the new contents.
     */
    private final ArrayList<GrocersItem> filteredList = new ArrayList<>();
    private final ArrayList<String> favoriteList = new ArrayList<>();
    /**
     * Holds grocers in the order they were read, so onTopClick can undo an A–Z sort.
     */
    private final ArrayList<GrocersItem> loadOrderList = new ArrayList<>();
    /**
     * The list shown when no search is active; it is sorted in place while A–Z is active.
     */
    private final ArrayList<GrocersItem> arrayList = new ArrayList<>();
    private RequestOptions imgOptions;
    private TextView topTxt, azTxt, textView;
    private ImageView backUpIcon;
    private CardView topCardView, azCardView;
    private EditText editText;
    private GridLayoutManager gridLayoutManager;
    /**
     * Grid scroll state, carried between onSaveInstanceState or onViewStateRestored and the next
     * adapter rebuild.
     */
    private Parcelable parcelable;
    private Context context;
    private ProgressBar progressBar;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private RecyclerView recyclerView;
    /**
     * getEditText holds the last search text, and null means no search is active. An empty string
     * still runs filter, and it matches every grocer because contains("") is true.
     */
    private String country, url, getEditText;
    /**
     * True means load order ("top") and false means A–Z; the value is persisted in onPause.
     */
    private boolean popular;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.page_grocers, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        topCardView = v.findViewById(R.id.topCardView);
        progressBar = v.findViewById(R.id.progressBar);
        backUpIcon = v.findViewById(R.id.backUpIcon);
        azCardView = v.findViewById(R.id.azCardView);
        textView = v.findViewById(R.id.textView);
        editText = v.findViewById(R.id.editText);
        topTxt = v.findViewById(R.id.topTxt);
        azTxt = v.findViewById(R.id.azTxt);
        context = getContext();
        editText.setHint(getString(R.string.app_s37) + "...");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored so that reorders, onStart and favourite refreshes can reapply the same
                // search.
                getEditText = editable.toString();
                filter(getEditText);
                // The clear icon is enabled only while there is text; its click sets the text to
                // "", which comes back through here and disables it again.
                if (editable.toString().length() > 0) {
                    backUpIcon.setImageResource(R.drawable.back_up);
                    backUpIcon.setEnabled(true);
                } else {
                    backUpIcon.setImageResource(R.drawable.back_up_transparent);
                    backUpIcon.setEnabled(false);
                }
            }
        });
        // Kind 3 falls to the default case of CityFavoriteClickListener, which calls clearClicked.
        backUpIcon.setOnClickListener(new CityFavoriteClickListener(this, 3));
        imgOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // With no saved choice, load order is used.
        popular = preferences.getBoolean("popular", true);
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);
        gridLayoutManager = new GridLayoutManager(context, 3);
        // Used only for span sizes. Its getItemViewType reads only the position, so the lookup
        // stays correct for the adapters set later; for example, position 0 takes all 3 spans and
        // position 4 takes 1.
        GrocersAdapter myAdapter = new GrocersAdapter(context, arrayList);
        // the header spans the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (myAdapter.getItemViewType(position) == TYPE_HEADER) ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Restyles the toggles to show A–Z as selected, using the same colours as onAzClick.
        if (!popular) {
            azCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            topCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gnt_white));
            topTxt.setTextColor(Color.parseColor("#000000"));
            azTxt.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Kind 2 of CityGrocersClickListener calls topClicked, and kind 2 of
        // CategoryShoppingClickListener calls azClicked.
        topTxt.setOnClickListener(new CityGrocersClickListener(this, 2));
        azTxt.setOnClickListener(new CategoryShoppingClickListener(this, 2));
        return v;
    }

    /**
     * Static bridges let the listener classes reach the private handlers below.
     */
    public static void topClicked(GrocersFragment fragment, View view) {
        fragment.onTopClick(view);
    }

    public static void clearClicked(GrocersFragment fragment, View view) {
        fragment.onClearClick(view);
    }

    public static void azClicked(GrocersFragment fragment, View view) {
        fragment.onAzClick(view);
    }

    /**
     * Does nothing when popular order is already active. Otherwise it restores load order from
     * loadOrderList and reapplies any active search.
     */
    private void onTopClick(View view) {
        if (!popular) {
            popular = true;
            topCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            azCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gnt_white));
            topTxt.setTextColor(Color.parseColor("#FFFFFF"));
            azTxt.setTextColor(Color.parseColor("#000000"));
            // Replaces the sorted contents with the copy taken in setGrocersList.
            arrayList.clear();
            arrayList.addAll(loadOrderList);
            // Refiltering rebuilds filteredList from the new order; otherwise the full list is
            // shown.
            if (getEditText != null) {
                filter(getEditText);
            } else {
                recyclerView.setAdapter(new GrocersAdapter(context, arrayList));
            }
        }
    }

    private void onClearClick(View view) {
        editText.setText("");
    }

    /**
     * Does nothing when A–Z is already active. Sorts arrayList in place and leaves loadOrderList
     * in load order.
     */
    private void onAzClick(View view) {
        if (popular) {
            popular = false;
            azCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            topCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gnt_white));
            topTxt.setTextColor(Color.parseColor("#000000"));
            azTxt.setTextColor(Color.parseColor("#FFFFFF"));
            // PRIMARY strength ignores case and accent differences, so "Épicerie" and "epicerie"
            // compare equal. Collections.sort is stable, so such ties keep their previous relative
            // order.
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.PRIMARY);
            Collections.sort(arrayList, (o1, o2) -> collator.compare(o1.getN(), o2.getN()));
            if (getEditText != null) {
                filter(getEditText);
            } else {
                recyclerView.setAdapter(new GrocersAdapter(context, arrayList));
            }
        }
    }

    /**
     * Case-insensitive substring match, using lower-casing in the default locale, that keeps
     * arrayList's order. For example, "ma" keeps "Market" and drops "Store". Setting a new adapter
     * redraws the grid.
     */
    private void filter(String s) {
        filteredList.clear();
        for (int a = 0; a < arrayList.size(); a++) {
            if (arrayList.get(a).getN().toLowerCase().contains(s.toLowerCase())) {
                filteredList.add(arrayList.get(a));
            }
        }
        recyclerView.setAdapter(new GrocersAdapter(context, filteredList));
    }

    /**
     * Deserialises the JSON under key into GrocersItem objects, filling fields k, n and t. Gson
     * returns null when the key is absent, because the stored string is then null.
     */
    public ArrayList<GrocersFragment.GrocersItem> getArray(String key) {
        Gson gson = new Gson();
        String json = preferences.getString(key, null);
        Type type = new TypeToken<ArrayList<GrocersFragment.GrocersItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copying to a HashSet drops duplicates and order; apply writes the preferences
        // asynchronously.
        Set<String> set = new HashSet<>(favoriteList);
        editor.putStringSet("favoriteList", set);
        editor.putBoolean("popular", popular);
        editor.apply();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Also kept in the field so that onStart can restore the scroll on a later rebuild.
        parcelable = gridLayoutManager.onSaveInstanceState();
        bundle.putParcelable("Page_Grocers", parcelable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads favourites on every start, so the list saved at the last pause is what the cells
        // show.
        Set<String> set = preferences.getStringSet("favoriteList", null);
        favoriteList.clear();
        if (set != null) {
            favoriteList.addAll(set);
        }
        if (getEditText != null) {
            filter(getEditText);
        } else {
            // Before setGrocersList has filled the list, nothing is set here; setGrocersList sets
            // the adapter itself.
            if (arrayList.size() != 0) {
                recyclerView.setAdapter(new GrocersAdapter(context, arrayList));
                if (parcelable != null) {
                    gridLayoutManager.onRestoreInstanceState(parcelable);
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs before onStart, so the restore there can use the saved scroll state.
            parcelable = savedInstanceState.getParcelable("Page_Grocers");
        }
    }

    /**
     * Hiding the field empties the text first, which triggers afterTextChanged with "".
     * getEditText is set to null only afterwards, so that the later refreshes show the full
     * arrayList.
     */
    public void setEditText(boolean isVisible) {
        if (isVisible) {
            editText.setVisibility(View.VISIBLE);
        } else {
            if (!editText.getText().toString().equals("")) {
                editText.setText("");
            }
            editText.setVisibility(View.GONE);
            getEditText = null;
        }
    }

    /**
     * Rebuilds both lists from preferences, shows the empty-state text when there are no grocers,
     * applies the saved order and any search, and then hides the progress bar. It uses views and
     * preferences set in onCreateView, so it must run after that.
     */
    public void setGrocersList() {
        loadOrderList.clear();
        arrayList.clear();
        if (getArray("grocersList") != null) {
            arrayList.addAll(getArray("grocersList"));
        }
        if (arrayList.size() == 0) {
            textView.setText(getString(R.string.app_s35) + "\n" + getString(R.string.app_s36));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        // Copied before the optional sort, so loadOrderList holds load order.
        loadOrderList.addAll(arrayList);
        if (!popular) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.PRIMARY);
            Collections.sort(arrayList, (o1, o2) -> collator.compare(o1.getN(), o2.getN()));
        }
        if (getEditText != null) {
            filter(getEditText);
        } else {
            recyclerView.setAdapter(new GrocersAdapter(context, arrayList));
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Takes favourites from elsewhere and rebuilds the adapter so the star icons redraw. Scroll is
     * saved first and restored afterwards, because a new adapter otherwise resets the scroll
     * position.
     */
    public void setRefreshFavorite(ArrayList<String> arrayList) {
        parcelable = gridLayoutManager.onSaveInstanceState();
        this.favoriteList.clear();
        this.favoriteList.addAll(arrayList);
        if (getEditText != null) {
            filter(getEditText);
        } else {
            recyclerView.setAdapter(new GrocersAdapter(context, this.arrayList));
        }
        if (parcelable != null) {
            gridLayoutManager.onRestoreInstanceState(parcelable);
        }
    }

    // field names match the keys of the stored JSON
    public static class GrocersItem {
        public String k;
        public String n;
        /**
         * In onBindViewHolder, "t" shows the trend arrow upright, "f" shows it flipped, and any
         * other value hides it.
         */
        public String t;

        public GrocersItem(String key, String name, String trend) {
            this.k = key;
            this.n = name;
            this.t = trend;
        }

        public String getN() {
            return n;
        }

        public String getT() {
            return t;
        }
    }

    public class GrocersAdapter extends RecyclerView.Adapter<GrocersAdapter.GrocersViewHolder> {

        private final ArrayList<GrocersItem> arrayList;
        private final Context context;

        public GrocersAdapter(Context context, ArrayList<GrocersItem> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
        }

        /**
         * Static bridge to the private click handler.
         */
        public static void openItem(GrocersAdapter adapter, int positionItem, View view) {
            adapter.onOpenItemClick(positionItem, view);
        }

        private void onOpenItemClick(int positionItem, View view) {
            Intent intent = new Intent(context, Grocers.class);
            // Adapter positions are shifted by the header, so position 1 opens arrayList item 0.
            // The name goes to Grocers as the "name" extra.
            intent.putExtra("name", arrayList.get(positionItem - 1).getN());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemCount() {
            // Adds one row for the header; a null list gives zero rows, with no header.
            return arrayList == null ? 0 : arrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position)) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        // position 0 is the header, so items are shifted by one
        @Override
        public void onBindViewHolder(GrocersViewHolder holder, int pos) {
            if (getItemViewType(pos) == TYPE_ITEM) {
                // The image path is url + "/grocers/" + country + "/" + name + "/1.jpg", with both
                // prefixes read from preferences in onCreateView.
                Glide.with(context).load(url + "/grocers/" + country + "/" + arrayList.get(pos - 1).getN() + "/1.jpg").transition(DrawableTransitionOptions.withCrossFade()).apply(imgOptions).into(holder.imageView);
                holder.textView.setText(arrayList.get(pos - 1).getN());
                // Scale and visibility are set in every branch because recycled holders keep the
                // values from their previous bind.
                if (arrayList.get(pos - 1).getT().equals("t")) {
                    holder.trendImageView.setScaleY(1);
                    holder.trendImageView.setVisibility(View.VISIBLE);
                } else if (arrayList.get(pos - 1).getT().equals("f")) {
                    holder.trendImageView.setScaleY(-1);
                    holder.trendImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.trendImageView.setVisibility(View.INVISIBLE);
                }
                if (favoriteList.contains(arrayList.get(pos - 1).getN())) {
                    holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites_focus);
                } else {
                    holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites);
                }
                // Toggles the name in favoriteList and updates only this icon, without a rebind.
                // The host activity gets the whole list when one is attached; pos is the position
                // captured at bind time.
                holder.favoriteImageView.setOnClickListener(v -> {
                    if (favoriteList.contains(arrayList.get(pos - 1).getN())) {
                        favoriteList.remove(arrayList.get(pos - 1).getN());
                        Toast.makeText(context, arrayList.get(pos - 1).getN() + " " + getResources().getString(R.string.app_s16) + " " , Toast.LENGTH_SHORT).show();
                        holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites);
                    } else {
                        favoriteList.add(arrayList.get(pos - 1).getN());
                        Toast.makeText(context, arrayList.get(pos - 1).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
                        holder.favoriteImageView.setImageResource(R.drawable.grocers_favorites_focus);
                    }
                    NavigationCallbacks callbacks = (NavigationCallbacks) getActivity();
                    if (callbacks != null) {
                        callbacks.pageGrocers_go_pageLastAdds(favoriteList);
                    }
                });
                // Hands the bound position to a GrocersClickListener with kind 1.
                holder.constraintLayout.setOnClickListener(new GrocersClickListener(this, pos, 1));
            }
        }

        @Override
        public GrocersAdapter.GrocersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The header and the item rows use different layouts, chosen by getItemViewType.
            if (viewType == TYPE_HEADER) {
                view = LayoutInflater.from(context).inflate(R.layout.header_grocers, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.model_grocers, parent, false);
            }
            return new GrocersViewHolder(view);
        }

        /**
         * Looks up the cell views once per created row, so binding does not search the view tree
         * again.
         */
        public class GrocersViewHolder extends RecyclerView.ViewHolder {
            private final ImageView favoriteImageView;
            private final ConstraintLayout constraintLayout;
            private final ImageView trendImageView;
            private final ImageView imageView;
            private final TextView textView;

            public GrocersViewHolder(View itemView) {
                super(itemView);
                favoriteImageView = itemView.findViewById(R.id.favoriteImageView);
                constraintLayout = itemView.findViewById(R.id.constraintLayout);
                trendImageView = itemView.findViewById(R.id.trendImageView);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
