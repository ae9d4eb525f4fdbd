/*
 * Shows a country's brochure catalog as a two-column grid with an auto-advancing image slider on
 * top, plus search by name and favorites. setCatalog fetches one HTML page with Volley.
 * onCatalogUpdated reads the page's three tables into brochureList, grocerList and headerList.
 * setArrayList then caches the lists as JSON in shared preferences, notifies the host activity and
 * installs a BrochureAdapter over the full or the filtered list. BrochureAdapter puts the slider
 * row at position 0, so each brochure sits at adapter position minus one. The data flag lets the
 * slider be built once per rebuild instead of on every rebind, and onStart refetches when the last
 * parse is more than 30 minutes old.
 */
package app.brochures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.R;
import com.melvobex.encartes.refresh.PullRefreshLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class LastAddsFragment extends Fragment {

    /**
     * The slider ViewPager that last received onPageChangeListener. It is kept so that listener
     * can be removed from it before a new one is attached to a freshly bound pager.
     */
    private ViewPager pager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Grid scroll state. It is saved before adapter swaps and with the instance state, and
     * restored in onStart and setRefreshFavorite, so rebuilding the adapter does not jump the
     * list.
     */
    private Parcelable parcelable;
    private TextView textView;
    private ProgressBar progressBar;
    private ImageView backUpIcon;
    private EditText editText;
    private FloatingActionButton fab;

    private Context context;
    private String country;
    /**
     * getEditText holds the last search text. It is null until the watcher first fires and again
     * after setEditText(false). That null is what makes setArrayList, onStart and
     * setRefreshFavorite show the full list instead of calling filter().
     */
    private String url, getEditText;
    private RequestOptions imgOptions;
    private SimpleDateFormat simpleDateFormat;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Runs the slide timer on the main looper; onDestroyView drops every pending callback.
     */
    private final Handler sliderHandler = new Handler(Looper.getMainLooper());

    /**
     * Wall-clock ms of the last parse that got through the brochure table without an exception;
     * onStart compares it with a 30-minute limit.
     */
    private long lastReading;
    /**
     * dataSize is the number of real slides (headerList size at the last slider build).
     * startPosition is the middle index of the repeated slide list, where the slider begins.
     */
    private int dataSize, startPosition;
    /**
     * Index of the page the next timer tick moves the slider to.
     */
    private int currentItem = 1;

    /**
     * Cleared and refilled by every filter() call, then wrapped in a new adapter.
     */
    private final ArrayList<BrochureItem> filteredList = new ArrayList<>();
    /**
     * Holds brochure names, not keys. It is loaded from preferences, toggled by favoriteClicked
     * and replaced wholesale by setRefreshFavorite.
     */
    private final ArrayList<String> favoriteList = new ArrayList<>();
    private final ArrayList<HeaderItem> headerList = new ArrayList<>();
    private final ArrayList<GrocerItem> grocerList = new ArrayList<>();
    private final ArrayList<BrochureItem> brochureList = new ArrayList<>();

    /**
     * True only between a pull-to-refresh and the next setArrayList, which shows the refresh toast
     * once and resets it.
     */
    private boolean refresh = false;
    /**
     * While true, the next bind of the header row rebuilds the slider, and that bind sets it back
     * to false. filter, refreshCatalog, onPause and setRefreshFavorite set it to true again.
     */
    private boolean data = true;
    /**
     * Becomes true after the first parse of the brochure table; until then onStart does nothing,
     * since onCreateView already started the fetch.
     */
    private boolean reading = false;

    /**
     * View types of BrochureAdapter: the header exists only at position 0, and every other
     * position is a brochure.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_last_adds, container, false);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        backUpIcon = rootView.findViewById(R.id.backUpIcon);
        editText = rootView.findViewById(R.id.editText);
        textView = rootView.findViewById(R.id.textView);
        fab = rootView.findViewById(R.id.fab);

        context = getContext();
        simpleDateFormat = new SimpleDateFormat("dd MM yyyy hh:mm:ss", Locale.getDefault());

        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // Both values are read once per view creation and are joined into the catalog address and
        // the image paths.
        country = preferences.getString("country", null);
        url = preferences.getString("url", null);

        editText.setHint(getString(R.string.app_s37) + "...");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored before filtering so later rebuilds reuse the same query. After all text
                // is deleted this is "" rather than null, and filter("") matches every name.
                getEditText = editable.toString();
                filter(getEditText);
                // The icon is enabled only while there is text to clear.
                if (editable.toString().length() > 0) {
                    backUpIcon.setImageResource(R.drawable.back_up);
                    backUpIcon.setEnabled(true);
                } else {
                    backUpIcon.setImageResource(R.drawable.back_up_transparent);
                    backUpIcon.setEnabled(false);
                }
            }
        });

        backUpIcon.setOnClickListener(new CityGrocersClickListener(this, 3));
        // The search key only closes the keyboard and drops focus, because filtering already runs
        // on each keystroke.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                NavigationCallbacks navigationCallbacks = (NavigationCallbacks) getActivity();
                if (navigationCallbacks != null) {
                    navigationCallbacks.setCloseKeyboard();
                }
                editText.clearFocus();
                return true;
            }
            return false;
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        gridLayoutManager = new GridLayoutManager(context, 2);

        BrochureAdapter myAdapter = new BrochureAdapter(context, brochureList);
        // The header spans both columns and each brochure takes one. The view type depends only on
        // position, so asking myAdapter stays correct for any adapter set later.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (myAdapter.getItemViewType(position) == TYPE_HEADER) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While findFirstVisibleItemPosition() > 1, scrolls of 33 px or less in either
                // direction leave the button as it is.
                if (gridLayoutManager.findFirstVisibleItemPosition() > 1 && dy < -33) {
                    fab.setVisibility(View.VISIBLE);
                } else if (gridLayoutManager.findFirstVisibleItemPosition() <= 1 | dy > 33) {
                    fab.setVisibility(View.INVISIBLE);
                }
            }
        });

        fab.setOnClickListener(new BrochureShoppingClickListener(this, 1));
        refreshLayout.setOnRefreshListener(this::refreshCatalog);

        // Favorites are loaded before the first fetch so the first bind already shows the right
        // icons.
        Set<String> stringSet = preferences.getStringSet("favoriteList", null);
        if (stringSet != null) {
            favoriteList.addAll(stringSet);
        }

        setCatalog();

        return rootView;
    }

    /**
     * One row of the first table, with cells in column order. The code uses n for display, search
     * and favorites, k in the image path and as the "key" extra, s and e as dates, and t as the
     * integer "total" extra. Gson writes these public fields into "brochuresList".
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
     * One row of the second table. It is only stored and serialized into "grocersList"; nothing in
     * this class reads its fields.
     */
    public static class GrocerItem {

        public String k, n, t;

        public GrocerItem(String k, String n, String t) {
            this.k = k;
            this.n = n;
            this.t = t;
        }
    }

    /**
     * One row of the third table. The slider loads i as the image URL and opens u when the image
     * is tapped.
     */
    public static class HeaderItem {

        public String k, n, i, u;

        public HeaderItem(String k, String n, String i, String u) {
            this.k = k;
            this.n = n;
            this.i = i;
            this.u = u;
        }

        public String getI() {
            return i;
        }

        public String getN() {
            return n;
        }

        public String getU() {
            return u;
        }
    }

    /**
     * Keeps brochures whose name contains the text, ignoring case; for example "ab" keeps "Abc
     * Market". An empty text keeps them all. data is set so the slider is rebuilt when the header
     * is next bound with an empty search field.
     */
    private void filter(String text) {

        filteredList.clear();
        data = true;

        for (int i = 0; i < brochureList.size(); i++) {
            if (brochureList.get(i).getN().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(brochureList.get(i));
            }
        }
        // A new adapter is built on every call, so the grid restarts from its header.
        recyclerView.setAdapter(new BrochureAdapter(context, filteredList));
    }

    /**
     * A value that is not a valid URL is shown as a toast instead of being opened. A valid one
     * goes to ACTION_VIEW, and if no app can handle it, the exception is swallowed and the tap
     * does nothing.
     */
    private void headerClick(View view, final String name, final String url) {
        view.setOnClickListener(v -> {
            try {
                if (!URLUtil.isValidUrl(url)) {
                    Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        });
    }

    /**
     * The static entry point lets CityGrocersClickListener reach the private clearSearchText.
     */
    public static void clearSearch(LastAddsFragment fragment, View view) {
        fragment.clearSearchText(view);
    }

    /**
     * Emptying the field refires afterTextChanged with "", which shows the full list and disables
     * the clear icon.
     */
    private void clearSearchText(View view) {
        editText.setText("");
    }

    /**
     * The static entry point lets BrochureShoppingClickListener reach the private scrollListToTop.
     */
    public static void scrollToTop(LastAddsFragment fragment, View view) {
        fragment.scrollListToTop(view);
    }

    private void scrollListToTop(View v) {
        recyclerView.smoothScrollToPosition(0);
    }

    private void refreshCatalog() {
        // The pull spinner is hidden at once and progressBar shows the load instead. refresh makes
        // setArrayList show its toast once.
        refreshLayout.setRefreshing(false);
        refresh = true;
        data = true;
        setCatalog();
    }

    /**
     * On a network error the lists are already empty from setCatalog, so setArrayList shows the
     * empty message and writes empty JSON arrays over the cached lists.
     */
    private void onCatalogError(VolleyError error) {
        setArrayList();
    }

    /**
     * Runs after both a parsed response and an error, and ends every load by hiding progressBar.
     */
    private void setArrayList() {
        if (brochureList.size() == 0) {
            textView.setText(context.getString(R.string.app_s35) + "\n" + context.getString(R.string.app_s36));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        // A non-null search text, even "", goes through filter; otherwise the full list is shown.
        if (getEditText != null) {
            filter(getEditText);
        } else {
            recyclerView.setAdapter(new BrochureAdapter(context, brochureList));
        }

        // Both lists are written before the activity is notified below.
        editor.putString("brochuresList", new Gson().toJson(brochureList));
        editor.putString("grocersList", new Gson().toJson(grocerList));
        editor.apply();

        NavigationCallbacks navigationCallbacks = (NavigationCallbacks) getActivity();
        if (navigationCallbacks != null) {
            navigationCallbacks.grocersList();
        }

        // The toast appears whether the reload succeeded or failed.
        if (refresh) {
            Toast.makeText(context, context.getString(R.string.app_s22), Toast.LENGTH_SHORT).show();
            refresh = false;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * All three lists are cleared before the request, so an error leaves them empty. progressBar
     * stays visible until setArrayList hides it.
     */
    private void setCatalog() {
        progressBar.setVisibility(View.VISIBLE);
        brochureList.clear();
        grocerList.clear();
        headerList.clear();
        // The adapter on screen may hold brochureList, so it is told that the list is now empty.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Each call creates a new request queue for the address
        // url/countries/<country>/brochures.html. Volley delivers the response or the error on the
        // main thread.
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, url + "/countries/" + country + "/brochures.html",
                this::onCatalogUpdated, this::onCatalogError));
    }

    private void onCatalogUpdated(String response) {

        // StringRequest decodes the body with the header charset, or ISO-8859-1 when none is
        // given. Turning the string back into ISO-8859-1 bytes recovers the raw bytes, which are
        // then read as UTF-8.
        String html = new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

        Document document = Jsoup.parse(html);

        // Brochure list
        try {
            ArrayList<String> arrayList;
            // The first tbody holds brochures. Each tr becomes the texts of its td cells in order.
            // A missing table, or a row with fewer than six cells, throws and ends this table,
            // keeping the rows already added.
            for (Element element : document.getElementsByTag("tbody").get(0).getElementsByTag("tr")) {
                arrayList = new ArrayList<>();
                for (Element e : element.getElementsByTag("td")) {
                    arrayList.add(e.text());
                }
                brochureList.add(new BrochureItem(arrayList.get(0), arrayList.get(1), arrayList.get(2), arrayList.get(3),
                        arrayList.get(4), arrayList.get(5)));
            }
            // Reached only when the whole brochure table parsed, so a failed parse does not
            // postpone the 30-minute refetch in onStart.
            lastReading = System.currentTimeMillis();
            reading = true;
        } catch (Exception ignored) {
        }

        // Grocer list
        try {
            ArrayList<String> arrayList;
            // The second tbody holds grocers, three cells per row. It has its own try, so a
            // failure here does not stop the slider table.
            for (Element element : document.getElementsByTag("tbody").get(1).getElementsByTag("tr")) {
                arrayList = new ArrayList<>();
                for (Element e : element.getElementsByTag("td")) {
                    arrayList.add(e.text());
                }
                grocerList.add(new GrocerItem(arrayList.get(0), arrayList.get(1), arrayList.get(2)));
            }
        } catch (Exception ignored) {
        }

        // Slider pages list
        try {
            ArrayList<String> arrayList;
            // The third tbody holds slider entries, four cells per row.
            for (Element element : document.getElementsByTag("tbody").get(2).getElementsByTag("tr")) {
                arrayList = new ArrayList<>();
                for (Element e : element.getElementsByTag("td")) {
                    arrayList.add(e.text());
                }
                headerList.add(new HeaderItem(arrayList.get(0), arrayList.get(1), arrayList.get(2), arrayList.get(3)));
            }
        } catch (Exception ignored) {
        }

        setArrayList();
    }

    /**
     * Pages the slider over the repeated slide list. Each page inflates header_model, wires its
     * tap to headerClick and loads the image with a shimmer placeholder.
     */
    public class HeaderPagerAdapter extends PagerAdapter {

        private final Context context;
        private final ArrayList<HeaderItem> headerList;

        public HeaderPagerAdapter(Context context, ArrayList<HeaderItem> headerList) {
            this.context = context;
            this.headerList = headerList;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.header_model, container, false);

            ImageView headerImageView = view.findViewById(R.id.headerImageView);

            headerClick(headerImageView, headerList.get(position).getN(), headerList.get(position).getU());

            // The shimmer is shown while Glide loads the slide image, and the cross-fade replaces
            // it when the image is ready.
            Shimmer shimmer = new Shimmer.ColorHighlightBuilder().setBaseColor(Color.parseColor("#F3F3F3")).setBaseAlpha(1f).setHighlightColor(Color.parseColor(
                    "#E7E7E7")).setHighlightAlpha(1f).setDropoff(50f).build();

            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmer);

            Glide.with(context).load(headerList.get(position).getI()).transition(DrawableTransitionOptions.withCrossFade()).apply(imgOptions).placeholder(shimmerDrawable).into(headerImageView);

            // ViewPager needs the page added to the container and returned as its key;
            // isViewFromObject matches that key by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return headerList.size();
        }

    }

    /**
     * Position 0 is the slider header, and position p shows brochures.get(p - 1).
     */
    public class BrochureAdapter extends RecyclerView.Adapter<BrochureAdapter.BrochureViewHolder> {

        private final Context context;
        private final ArrayList<BrochureItem> brochures;

        public BrochureAdapter(Context context, ArrayList<BrochureItem> brochures) {
            this.context = context;
            this.brochures = brochures;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        @Override
        public BrochureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_HEADER) {
                itemView = LayoutInflater.from(context).inflate(R.layout.header, parent, false);
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.model_last_adds, parent, false);
            }
            return new BrochureViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so even an empty list yields one row.
            return brochures == null ? 0 : brochures.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_HEADER;

            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final BrochureViewHolder holder, final int position) {

            if(getItemViewType(position) == TYPE_HEADER) {
                // The slider is built only when the search field is empty, there are slides, and
                // data says it has not been built since the last reset; otherwise the header row
                // is left as it is.
                if (editText.getText().toString().equals("") && headerList.size() > 0 && data) {

                    // Repeats the slides so swiping works in both directions. For 3 slides, repeat
                    // = 99 / 3 = 33, the list has 3 + 99 = 102 pages, and startPosition is 51,
                    // which is slide 51 % 3 = 0.
                    ArrayList<HeaderItem> slideList = new ArrayList<>(headerList);
                    dataSize = headerList.size();
                    if (dataSize > 1) {
                        int repeat = 99 / dataSize;
                        for (int i = 0; i < repeat; i++) {
                            slideList.addAll(headerList);
                        }
                        startPosition = slideList.size() / 2;
                    } else {
                        startPosition = 0;
                    }

                    holder.slideViewPager.setAdapter(new HeaderPagerAdapter(context, slideList));
                    // With one slide this is 0, which ViewPager raises to its minimum of 1.
                    holder.slideViewPager.setOffscreenPageLimit(dataSize - 1);
                    holder.slideViewPager.setPageTransformer(true, new ScalePageTransformer());
                    holder.slideViewPager.setCurrentItem(startPosition);

                    if (dataSize > 1) {

                        // The first timer tick moves to the page after the start.
                        currentItem = startPosition + 1;

                        // The runnable captures this holder, so the timer always drives the pager
                        // it was created for.
                        final Runnable sliderRunnable = () -> slideToCurrent(holder);

                        addDotsIndicator(holder.dotsLayout, (startPosition % dataSize));
                        holder.bgImageView.setVisibility(View.VISIBLE);
                        holder.dotsLayout.setVisibility(View.VISIBLE);
                        sliderHandler.postDelayed(sliderRunnable, 3500);

                        // Only one page listener is kept at a time: the old one is removed from
                        // the previous pager before the new one is attached.
                        if (onPageChangeListener != null) {
                            pager.removeOnPageChangeListener(onPageChangeListener);
                        }

                        onPageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // position % dataSize maps any repeated page to its real slide for
                                // the dots.
                                addDotsIndicator(holder.dotsLayout, (position % dataSize));
                                currentItem = position + 1;
                                // Past the last page the next tick jumps back to startPosition,
                                // which slideToCurrent does without animation.
                                if (currentItem == slideList.size()) {
                                    currentItem = startPosition;
                                }
                                // Restarting the timer on every selection means a manual swipe
                                // also gets a full 3.5 s before the next automatic one.
                                sliderHandler.removeCallbacks(sliderRunnable);
                                sliderHandler.postDelayed(sliderRunnable, 3500);
                            }
                        };

                        holder.slideViewPager.addOnPageChangeListener(onPageChangeListener);
                        pager = holder.slideViewPager;
                    }

                    // Sets the background strip to 16 dp. The "H,4:1" ratio makes the slider's
                    // height a quarter of its width.
                    holder.bgImageView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                            getResources().getDisplayMetrics());
                    ConstraintLayout.LayoutParams layoutParam =
                            ((ConstraintLayout.LayoutParams) holder.slideViewPager.getLayoutParams());
                    layoutParam.dimensionRatio = "H,4:1";

                    data = false;

                }
            } else {

                Shimmer shimmer = new Shimmer.ColorHighlightBuilder().setBaseColor(Color.parseColor("#F3F3F3")).setBaseAlpha(1f).setHighlightColor(Color.parseColor(
                        "#E7E7E7")).setHighlightAlpha(1f).setDropoff(50f).build();

                ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
                shimmerDrawable.setShimmer(shimmer);

                // The image is loaded from the folder named by the brochure key under the country
                // path.
                Glide.with(context)
                        .load(url + "/countries/" + country + "/" + brochures.get(position - 1).getK() + "/a (1).jpg")
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(imgOptions)
                        .placeholder(shimmerDrawable)
                        .into(holder.imageView);

                holder.nameTxt.setText(brochures.get(position - 1).getN());

                try {
                    // Both dates must be "dd MM yyyy" to fit the pattern. A start still in the
                    // future takes precedence over the end date. On a parse failure dateTxt is
                    // emptied, so a recycled row shows no other brochure's date.
                    Date dateStart = simpleDateFormat.parse(brochures.get(position - 1).getS() + " 00:00:00");
                    // Parsing is lenient by default, so hour 24 rolls over to the next midnight,
                    // and the whole end day still counts as active.
                    Date dateEnd = simpleDateFormat.parse(brochures.get(position - 1).getE() + " 24:00:00");
                    // A future start shows the time until the start; otherwise a future end shows
                    // the time until the end; otherwise the brochure is shown as ended.
                    if (dateStart != null && dateEnd != null && dateStart.getTime() > System.currentTimeMillis()) {
                        printDifference(dateStart, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s11));
                        holder.dateTxt.setTextColor(getResources().getColor(R.color.colorSoon));
                    } else if (dateEnd != null && dateEnd.getTime() > System.currentTimeMillis()) {
                        printDifference(dateEnd, System.currentTimeMillis(), holder.dateTxt, getResources().getString(R.string.app_s10));
                        holder.dateTxt.setTextColor(getResources().getColor(R.color.colorActive));
                    } else {
                        holder.dateTxt.setText(getResources().getString(R.string.app_s9));
                        holder.dateTxt.setTextColor(getResources().getColor(R.color.colorPassive));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.dateTxt.setText("");
                }

                // The listener gets the adapter position; brochureClicked and favoriteClicked
                // subtract one themselves.
                holder.cardView.setOnClickListener(new ListItemClickListener(this, position, 2));

                if (favoriteList.contains(brochures.get(position - 1).getN())) {
                    holder.favoriteImageView.setImageResource(R.drawable.ic_favorites_focus);
                } else {
                    holder.favoriteImageView.setImageResource(R.drawable.ic_favorites);
                }

                holder.favoriteImageView.setOnClickListener(new CategoryClickListener(this, position, 1));

            }
        }

        /**
         * Called only by the timer runnable, with the currentItem set by the page listener or by
         * the initial build.
         */
        private void slideToCurrent(BrochureViewHolder holder) {
            // The wrap back to startPosition goes through setCurrentItem with false. Every other
            // advance goes through the one-argument setCurrentItem.
            if (currentItem == startPosition) {
                holder.slideViewPager.setCurrentItem(currentItem, false);
            } else {
                holder.slideViewPager.setCurrentItem(currentItem);
            }
        }

        /**
         * The static entry point lets ListItemClickListener reach the private brochureClicked.
         */
        public static void openBrochure(BrochureAdapter adapter, int position, View view) {
            adapter.brochureClicked(position, view);
        }

        /**
         * The t cell must be an integer string, or parseInt throws when the card is tapped.
         */
        private void brochureClicked(int position, View view) {
            Intent intent = new Intent(context, Brochure.class);
            intent.putExtra("total", Integer.parseInt(brochures.get(position - 1).getT()));
            intent.putExtra("name", brochures.get(position - 1).getN());
            intent.putExtra("key", brochures.get(position - 1).getK());
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        /**
         * The static entry point lets CategoryClickListener reach the private favoriteClicked.
         */
        public static void toggleFavorite(BrochureAdapter adapter, int position, View view) {
            adapter.favoriteClicked(position, view);
        }

        /**
         * Toggles the brochure's name in favoriteList and shows a toast naming it. The whole list
         * is then passed to the activity, and all rows are redrawn.
         */
        private void favoriteClicked(int position, View view) {
            if (favoriteList.contains(brochures.get(position - 1).getN())) {
                favoriteList.remove(brochures.get(position - 1).getN());
                Toast.makeText(context, brochures.get(position - 1).getN() + " " + getResources().getString(R.string.app_s16) + " ", Toast.LENGTH_SHORT).show();
            } else {
                favoriteList.add(brochures.get(position - 1).getN());
                Toast.makeText(context, brochures.get(position - 1).getN() + " " + getResources().getString(R.string.app_s17) + " ", Toast.LENGTH_SHORT).show();
            }
            NavigationCallbacks navigationCallbacks = (NavigationCallbacks) getActivity();
            if (navigationCallbacks != null) {
                navigationCallbacks.pageLastAdds_go_pageGrocers(favoriteList);
            }
            // Rebinds every row. The header is not rebuilt because data is already false.
            notifyDataSetChanged();
        }

        /**
         * One holder class serves both layouts, and findViewById leaves null the fields that a
         * layout lacks. Header rows use the slider, background and dots fields; brochure rows use
         * the rest.
         */
        public class BrochureViewHolder extends RecyclerView.ViewHolder {

            private final ImageView favoriteImageView;
            private final ViewPager slideViewPager;
            private final ImageView bgImageView, imageView;
            private final LinearLayout dotsLayout;
            private final CardView cardView;
            private final TextView nameTxt, dateTxt;

            public BrochureViewHolder(View view) {
                super(view);
                favoriteImageView = view.findViewById(R.id.favoriteImageView);
                slideViewPager = view.findViewById(R.id.slideViewPager);
                bgImageView = view.findViewById(R.id.bgImageView);
                dotsLayout = view.findViewById(R.id.dotsLayout);
                imageView = view.findViewById(R.id.imageView);
                cardView = view.findViewById(R.id.cardView);
                nameTxt = view.findViewById(R.id.nameTxt);
                dateTxt = view.findViewById(R.id.dateTxt);
            }
        }
    }

    /**
     * Rebuilds all dataSize dots on each call and highlights the one at position. position must be
     * in 0..dataSize-1, which callers ensure with % dataSize.
     */
    public void addDotsIndicator(LinearLayout dotsLayout, int position) {
        TextView[] dots = new TextView[dataSize];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(context);
            dots[i].setText(Html.fromHtml("&#8226"));
            dots[i].setTextSize(29f);
            dots[i].setPadding(8, 0, 8, 3);
            dots[i].setTextColor(getResources().getColor(R.color.header_passive));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[position].setTextColor(getResources().getColor(R.color.gnt_white));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes a new set built from the list, so order and duplicate names are not kept.
        Set<String> set = new HashSet<>(favoriteList);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("favoriteList", set);
        editor.apply();
        // The slider is rebuilt on the next header bind after the page returns.
        data = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slide timer would otherwise keep turning the pager of a page that is gone.
        sliderHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the grid's current scroll state in the outgoing bundle.
        parcelable = gridLayoutManager.onSaveInstanceState();
        outState.putParcelable("Page_Last_Adds", parcelable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Favorites are reloaded from preferences because another page may have changed them.
        if (reading) {
            favoriteList.clear();
            Set<String> stringSet = preferences.getStringSet("favoriteList", null);
            if (stringSet != null) {
                favoriteList.addAll(stringSet);
            }
            // 1,800,000 ms is 30 minutes; after that the catalog is fetched again instead of
            // reusing the lists in memory.
            if ((System.currentTimeMillis() - lastReading) > 1800000) {
                setCatalog();
            } else {
                if (getEditText != null) {
                    filter(getEditText);
                } else if (brochureList.size() != 0) {
                    recyclerView.setAdapter(new BrochureAdapter(context, brochureList));
                }
                // Restores the scroll position saved before the pause or by onSaveInstanceState.
                if (parcelable != null) {
                    gridLayoutManager.onRestoreInstanceState(parcelable);
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Picks up the saved scroll state for onStart to restore.
            parcelable = savedInstanceState.getParcelable("Page_Last_Adds");
        }
    }

    /**
     * Splits the gap into whole days, hours, minutes and seconds, and shows only the largest
     * nonzero unit, truncated. For example, 90,061,000 ms is 1 day 1 h 1 min 1 s, giving "1
     * <app_s12> addTxt"; a gap of 23 h 59 min shows 23 hours.
     */
    public void printDifference(Date startDate, long currentTimeMillis, TextView tv, String addTxt) {

        long different = startDate.getTime() - currentTimeMillis;
        long elapsedDays = different / (24 * 60 * 60 * 1000);
        different %= (24 * 60 * 60 * 1000);
        long elapsedHours = different / (60 * 60 * 1000);
        different %= (60 * 60 * 1000);
        long elapsedMinutes = different / (60 * 1000);
        different %= (60 * 1000);
        long elapsedSeconds = different / 1000;

        // If the gap is under one second no branch matches, and tv keeps its earlier text.
        if (elapsedDays > 0) {
            tv.setText(elapsedDays + " " + getString(R.string.app_s12) + " " + addTxt);
        } else if (elapsedHours > 0) {
            tv.setText(elapsedHours + " " + getString(R.string.app_s13) + " " + addTxt);
        } else if (elapsedMinutes > 0) {
            tv.setText(elapsedMinutes + " " + getString(R.string.app_s14) + " " + addTxt);
        } else if (elapsedSeconds > 0) {
            tv.setText(elapsedSeconds + " " + getString(R.string.app_s15) + " " + addTxt);
        }
    }

    /**
     * Hiding the field clears it first, which refires the watcher with "". Setting getEditText to
     * null afterwards puts later rebuilds on the full-list path.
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
     * Replaces favorites with the activity's list and rebuilds the adapter. The scroll state is
     * saved before the swap and restored after it, so the grid stays in place.
     */
    public void setRefreshFavorite(ArrayList<String> favorite) {
        parcelable = gridLayoutManager.onSaveInstanceState();
        favoriteList.clear();
        favoriteList.addAll(favorite);
        data = true;
        if (getEditText != null) {
            filter(getEditText);
        } else {
            recyclerView.setAdapter(new BrochureAdapter(context, brochureList));
        }
        if (parcelable != null) {
            gridLayoutManager.onRestoreInstanceState(parcelable);
        }
    }
}
