/*
 * Manages shopping lists kept in the default SharedPreferences and shows them in a main
 * RecyclerView, one row per list id with its name, a checked/total count and a progress bar.
 * Tapping a row fills an in-layout panel (dConstraintLayout) with that list's items, where items
 * can be added, ticked and multi-selected for removal; the row's popup menu renames, deletes or
 * shares the list. Storage is key based: "myList" holds the list ids; a list id maps to its name,
 * and id+"list", id+"size" and id+"checkSize" hold its item ids and counts; an item id maps to its
 * text and id+"check" to its ticked flag. Click listeners from app.brochures call back into this
 * class through static entry points chosen by a kind number. The panel, the selection and the row
 * menu share state through the activity's fields.
 */
package com.melvobex.encartes;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brochures.AdInitListener;
import app.brochures.BrochureShoppingClickListener;
import app.brochures.CategoryItemClickListener;
import app.brochures.CategoryShoppingClickListener;
import app.brochures.ListItemClickListener;
import app.brochures.ShoppingListClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

@SuppressLint("SetTextI18n,NotifyDataSetChanged")
public class Shopping_List extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * The activity itself, passed to inflaters, dialogs, adapters and system services.
     */
    private final Context context = this;
    private AdView adView;
    /**
     * Text field of the items panel from which addItem takes a new item's text.
     */
    private EditText dEditText;
    /** The watcher of the panel opened last, taken off when a list is opened again. */
    private TextWatcher dTextWatcher;
    /**
     * The items panel; its visibility goes together with the dialog flag and the FAB, which is
     * hidden while the panel shows.
     */
    private ConstraintLayout dConstraintLayout;
    private TextView textView, dTextView, dTitleTxt;
    private ImageView dRemoveIcon, dBackIcon, dAddIcon;
    private RecyclerView recyclerView, dRecyclerView;
    private SharedPreferences preferences;
    /**
     * One editor is kept for the activity's lifetime, and every write is committed with apply.
     */
    private SharedPreferences.Editor editor;
    /**
     * Gives new list and item ids as decimal strings of values from 0 to 999999.
     */
    private Random random;
    private FloatingActionButton fab;
    /**
     * Item ids of the list open in the panel, unchecked ones first and checked ones last. It is
     * cleared and refilled on each opening, and the ItemAdapter holds this same instance.
     */
    private final ArrayList<String> dialogArrayList = new ArrayList<>();
    private final ArrayList<String> shareArrayList = new ArrayList<>();
    /**
     * Item ids picked for removal in the panel; when it is non-empty, taps on item rows toggle
     * selection instead of doing nothing.
     */
    private final ArrayList<String> removeList = new ArrayList<>();
    /**
     * Ids of all lists, shown by the main adapter. It is restored from "myList" in onCreate and
     * written back to it in onPause.
     */
    private final ArrayList<String> arrayList = new ArrayList<>();
    /**
     * True while the items panel is open, so that back closes the panel instead of the activity.
     */
    private boolean dialog = false;
    /**
     * The row whose dot icon was tapped last; onBindViewHolder sets these before showPopup, and
     * onMenuItemClick reads them.
     */
    private String clickListKey, clickListName;
    private int clickListPosition;

    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        // itemOne renames, itemTwo deletes and itemThree shares the list recorded in the clickList
        // fields; other ids return false.
        int itemId = item.getItemId();

        if (itemId == R.id.itemOne) {

            // Rename reuses the add-list dialog layout, with its button text swapped to app_s33.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_shopping_list, null);
            EditText editText = view.findViewById(R.id.editText);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView createTxt = view.findViewById(R.id.createTxt);

            final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            fab.setVisibility(View.INVISIBLE);
            createTxt.setText(getString(R.string.app_s33));

            // Prefills the current name with the cursor at its end, then opens the keyboard for
            // editing.
            editText.setText(clickListName);
            editText.setSelection(editText.length());
            editText.requestFocus();
            showKeyboard();

            // Replaces the null cancel listener that create() set above. Back or an outside touch
            // must bring the FAB back and hide the keyboard.
            alertDialog.setOnCancelListener(dialog -> {
                closeKeyboard();
                fab.setVisibility(View.VISIBLE);
            });

            createTxt.setOnClickListener(v -> {

                // Only the name stored under the list id is overwritten; the id, its items and its
                // counts stay the same. A new adapter makes every row rebind and read the new
                // name.
                editor.putString(clickListKey, editText.getText().toString());
                editor.apply();

                recyclerView.setAdapter(new ShoppingListAdapter(context, arrayList));
                alertDialog.dismiss();
                closeKeyboard();
                fab.setVisibility(View.VISIBLE);
            });

            // Kind 1 sends the dialog's icon tap to onRenameDialogCancelClicked.
            imageView.setOnClickListener(new ShoppingListClickListener(this, alertDialog, 1));

            return true;

        } else if (itemId == R.id.itemTwo) {
            // Removes the id from the in-memory list only; the saved "myList" set follows at the
            // next onPause.
            arrayList.remove(clickListKey);
            recyclerView.setAdapter(new ShoppingListAdapter(context, arrayList));
            // Shows the empty-state text once the last list is gone.
            if (arrayList.size() < 1) {
                textView.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (itemId == R.id.itemThree) {

            // Reads the item ids of the list at the recorded row position; a missing set leaves
            // shareArrayList empty.
            Set<String> set = preferences.getStringSet(arrayList.get(clickListPosition) + "list", null);
            shareArrayList.clear();

            if (set != null) {
                shareArrayList.addAll(set);
            }

            ArrayList<String> arrayList = new ArrayList<>();

            for (int i = 0; i < shareArrayList.size(); i++) {
                // Maps each item id to its stored text, using app_s28 when an id has none.
                arrayList.add(preferences.getString(shareArrayList.get(i), getString(R.string.app_s28)));
            }

            // toString gives "[milk, eggs]", and the substring drops the brackets. With name
            // "Market" the shared text is "Market = milk, eggs", and with no items it is "Market =
            // ". The items come in set iteration order.
            String string = arrayList.toString();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, clickListName + " = " + string.substring(1, string.length() - 1));
            startActivity(Intent.createChooser(intent, getString(R.string.app_s7)));
            return true;
        }

        return false;
    }

    // Entry point for ShoppingListClickListener kind 1.
    public static void onRenameDialogCancelClicked(Shopping_List shoppingList, AlertDialog alertDialog, View v) {
        shoppingList.closeRenameDialog(alertDialog, v);
    }

    /**
     * dismiss does not fire the OnCancelListener, so the FAB and the keyboard are restored here as
     * well.
     */
    private void closeRenameDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        closeKeyboard();
        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the row menu anchored at v. show fails only when there is no anchor, and then throws
     * an IllegalStateException.
     */
    public void showPopup(View v) {
        // Gravity.END aligns the menu with the anchor's end edge.
        PopupMenu popupMenu = new PopupMenu(context, v, Gravity.END);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.popup_menu);
        // Show the popup; it needs an anchor view to be displayed
        popupMenu.show();
    }

    /**
     * Converts the screen width to dp for the adaptive banner. For example, 1080 px at density
     * 2.75 gives 392.7, which the int cast makes 392.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Hides the navigation bar; with sticky immersive mode a swipe shows the bars only for a
     * moment. onWindowFocusChanged calls this each time the window regains focus.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Needs adView to be already created, so it is called only from initBannerAd.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    public void closeKeyboard() {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard, also one shown with SHOW_FORCED (see showKeyboard); a hidden one
        // stays hidden.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // With the panel open, back closes it and drops any selection, like closeList but without
        // hiding the keyboard.
        if (dialog) {
            dConstraintLayout.setVisibility(View.INVISIBLE);
            dRemoveIcon.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            removeList.clear();
            dialog = false;
        } else {
            super.onBackPressed();
            // Called after super so that the fade replaces the default exit animation.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_list);

        dConstraintLayout = findViewById(R.id.dConstraintLayout);
        dRecyclerView = findViewById(R.id.dRecyclerView);
        ImageView backIcon = findViewById(R.id.backIcon);
        recyclerView = findViewById(R.id.recyclerView);
        dRemoveIcon = findViewById(R.id.dRemoveIcon);
        dTextView = findViewById(R.id.dTextView);
        dTitleTxt = findViewById(R.id.dTitleTxt);
        dBackIcon = findViewById(R.id.dBackIcon);
        dEditText = findViewById(R.id.dEditText);
        dAddIcon = findViewById(R.id.dAddIcon);
        textView = findViewById(R.id.textView);
        fab = findViewById(R.id.fab);
        // The editor is taken once here and shared by the dialogs and both adapters.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        random = new Random();
        // Null on first run, before any onPause has saved the list ids.
        Set<String> set = preferences.getStringSet("myList", null);

        // Adds an elastic over-scroll effect to both lists.
        OverScrollDecoratorHelper.setUpOverScroll(dRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        // Tells each RecyclerView that adapter changes do not change its own size.
        dRecyclerView.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);

        if (set == null || set.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            // The order comes from the set's iteration, not from the order in which lists were
            // created.
            arrayList.addAll(set);
            recyclerView.setAdapter(new ShoppingListAdapter(context, arrayList));
        }

        // Kind 3 sends FAB taps to onFabClicked, and kind 2 (below) sends back-icon taps to
        // onBackClicked.
        fab.setOnClickListener(new CategoryShoppingClickListener(this, 3));

        backIcon.setOnClickListener(new BrochureShoppingClickListener(this, 2));

        // Ads start only when "showAd" is true, which is the default. Otherwise adView stays null,
        // and the lifecycle methods check for that.
        if (preferences.getBoolean("showAd", true)) {
            MobileAds.initialize(context, new AdInitListener(this, 2));
        }
    }

    // Entry point for CategoryShoppingClickListener kind 3.
    public static void onFabClicked(Shopping_List shoppingList, View v) {
        shoppingList.showAddDialog(v);
    }

    private void showAddDialog(View v) {

        // The FAB stays hidden while the dialog is up; the create button, the icon and the cancel
        // path each restore it.
        fab.setVisibility(View.INVISIBLE);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_shopping_list, null);
        EditText editText = view.findViewById(R.id.editText);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView createTxt = view.findViewById(R.id.createTxt);

        // Same window-flag sequence as the rename dialog, so the immersive state carries over
        // before the dialog takes focus.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.show();
        alertDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        createTxt.setOnClickListener(v1 -> {

            String string = editText.getText().toString();

            // An empty name is stored as the app_s28 default text.
            if (string.equals("")) {
                string = getString(R.string.app_s28);
            }

            // The new id goes to the front of the in-memory list, so it shows on top until the
            // order is rebuilt from the saved set. Its "size" and "checkSize" keys are not written
            // yet, so its row reads 0/0.
            String id = String.valueOf(random.nextInt(1000000));
            arrayList.add(0, id);
            editor.putString(id, string);
            editor.apply();

            recyclerView.setAdapter(new ShoppingListAdapter(context, arrayList));

            textView.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            alertDialog.dismiss();
        });

        // Back or an outside touch only restores the FAB; this dialog does not open the keyboard
        // itself.
        alertDialog.setOnCancelListener(dialog -> fab.setVisibility(View.VISIBLE));

        imageView.setOnClickListener(new ShoppingListClickListener(this, alertDialog, 0));
    }

    // Entry point for ShoppingListClickListener kind 0.
    public static void onAddDialogCancelClicked(Shopping_List shoppingList, AlertDialog alertDialog, View v) {
        shoppingList.closeAddDialog(alertDialog, v);
    }

    /**
     * dismiss skips the OnCancelListener, so the FAB is made visible here directly.
     */
    private void closeAddDialog(AlertDialog alertDialog, View v) {
        fab.setVisibility(View.VISIBLE);
        alertDialog.dismiss();
    }

    // Entry point for BrochureShoppingClickListener kind 2.
    public static void onBackClicked(Shopping_List shoppingList, View v) {
        shoppingList.goBack(v);
    }

    /**
     * Routes the back icon through onBackPressed, so an open panel is closed before the activity
     * is.
     */
    private void goBack(View v) {
        onBackPressed();
    }

    // Entry point for AdInitListener kind 2.
    public static void onAdsInitialized(Shopping_List shoppingList, InitializationStatus initializationStatus) {
        shoppingList.initBannerAd(initializationStatus);
    }

    /**
     * Runs once the Mobile Ads SDK reports initialization. It builds the AdView, adds it to the
     * container and then loads the banner.
     */
    private void initBannerAd(InitializationStatus initializationStatus) {
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Writing "myList" happens only here, so lists added or deleted since the last pause are saved
     * at this point.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        // A HashSet keeps no order, which is why lists may come back in a different order after a
        // restart.
        Set<String> set = new HashSet<>(arrayList);
        editor.putStringSet("myList", set);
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

    /**
     * SHOW_FORCED keeps the keyboard up until closeKeyboard hides it. Only the rename dialog calls
     * this.
     */
    public void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Inner class, so it reads and writes the activity's fields and views directly. It keeps the
     * list it is given rather than a copy, which is the activity's arrayList in every construction
     * shown.
     */
    public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ShoppingListViewHolder> {

        private final List<String> list;
        private final Context context;

        public ShoppingListAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(ShoppingListViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            int checkSize = preferences.getInt(list.get(position) + "checkSize", 0);
            int size = preferences.getInt(list.get(position) + "size", 0);
            // Percent of items ticked, for example 3 of 4 gives 100/4*3 = 75. With no items,
            // 100f/0 is Infinity, times 0 is NaN, and the int cast makes it 0.
            float progress = 100.0f / size * checkSize;

            holder.progressBar.setProgress((int) progress);

            // The tick icon and green tint appear only at exactly 100, for example 4 of 4.
            if (holder.progressBar.getProgress() == 100) {
                // Progress tint lists exist only from Lollipop on, so older versions keep the
                // default color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.gnt_ad_green)));
                }
                holder.tikImageView.setVisibility(View.VISIBLE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                holder.tikImageView.setVisibility(View.INVISIBLE);
            }

            holder.sizeTxt.setText(checkSize + "/" + size);

            String name = preferences.getString(list.get(position), getString(R.string.app_s28));
            holder.nameTxt.setText(name);

            // Records the row key, position and name before the menu opens, because the menu
            // actions read them.
            holder.dotImageView.setOnClickListener(view -> {
                clickListKey = list.get(position);
                clickListPosition = position;
                clickListName = name;
                showPopup(view);
            });

            holder.constraintLayout.setOnClickListener(v -> {

                dConstraintLayout.setVisibility(View.VISIBLE);
                fab.setVisibility(View.INVISIBLE);
                dialog = true;

                // Loads the list's item ids; a missing or empty set shows the panel's empty text
                // instead.
                Set<String> set = preferences.getStringSet(list.get(position) + "list", null);
                dialogArrayList.clear();

                if (set != null && set.size() > 0) {

                    dTextView.setVisibility(View.INVISIBLE);
                    dialogArrayList.addAll(set);

                    // Moves checked items after unchecked ones. For example, [a, b, c] with b
                    // checked becomes [a, c, b].
                    ArrayList<String> checkedList = new ArrayList<>();

                    for (int i = 0; i < dialogArrayList.size(); i++) {
                        boolean state = preferences.getBoolean(dialogArrayList.get(i) + "check", false);
                        if (state) {
                            checkedList.add(dialogArrayList.get(i));
                        }
                    }

                    dialogArrayList.removeAll(checkedList);
                    dialogArrayList.addAll(checkedList);

                } else {
                    dTextView.setVisibility(View.VISIBLE);
                }

                // The adapter shares dialogArrayList and gets the list id as mainKey, which it
                // needs for updating checkSize.
                dRecyclerView.setAdapter(new ItemAdapter(context, dialogArrayList, list.get(position)));
                dTitleTxt.setText(name);

                // Kind 4 sends the panel's back icon to onCloseDialogClicked.
                dBackIcon.setOnClickListener(new CategoryShoppingClickListener(this, 4));

                // Takes off the previous panel's watcher first, so that repeated openings do not
                // stack watchers on the shared field.
                dEditText.removeTextChangedListener(dTextWatcher);
                dTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A lone space is cleared; the setText runs this method again with an
                        // empty text, which sets the passive icon.
                        if (dEditText.getText().toString().equals(" ")) {
                            dEditText.setText("");
                        }

                        if (dEditText.getText().toString().length() > 0) {
                            dAddIcon.setBackgroundResource(R.drawable.add_btn_active);
                        } else {
                            dAddIcon.setBackgroundResource(R.drawable.add_btn_passive);
                        }
                    }
                };
                dEditText.addTextChangedListener(dTextWatcher);

                // Kind 3 sends the add icon to onAddItemClicked, and the position tells addItem
                // which list to change.
                dAddIcon.setOnClickListener(new ListItemClickListener(this, position, 3));

                // The Done key drops focus and hides the keyboard without adding the item.
                dEditText.setOnEditorActionListener((v1, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        dEditText.clearFocus();
                        closeKeyboard();
                        return true;
                    }
                    return false;
                });

                // Kind 1 sends the remove icon to onRemoveItemsClicked for this row's list.
                dRemoveIcon.setOnClickListener(new CategoryItemClickListener(this, position, 1));
            });
        }

        // Entry point for CategoryShoppingClickListener kind 4.
        public static void onCloseDialogClicked(ShoppingListAdapter adapter, View v) {
            adapter.closeList(v);
        }

        /**
         * Same reset as the back path, and it also hides the keyboard using the window token of
         * the tapped view.
         */
        private void closeList(View v) {
            dConstraintLayout.setVisibility(View.INVISIBLE);
            dRemoveIcon.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.VISIBLE);
            removeList.clear();
            dialog = false;

            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Entry point for ListItemClickListener kind 3.
        public static void onAddItemClicked(ShoppingListAdapter adapter, int position, View v) {
            adapter.addItem(position, v);
        }

        /**
         * Empty text does nothing. Otherwise a new item id goes first, and the item set, "size"
         * and text are saved. No "check" key is written, so the item reads as unticked and
         * checkSize stays the same. Notifying the main list updates its count, for example from
         * 3/4 to 3/5.
         */
        private void addItem(int position, View v) {

            String addString = dEditText.getText().toString();

            if (!addString.equals("")) {
                String addStringId = String.valueOf(random.nextInt(1000000));
                dialogArrayList.add(0, addStringId);
                HashSet<String> hashSet = new HashSet<>(dialogArrayList);
                editor.putStringSet(list.get(position) + "list", hashSet);
                editor.putInt(list.get(position) + "size", dialogArrayList.size());
                editor.putString(addStringId, addString);
                editor.apply();
                dRecyclerView.setAdapter(new ItemAdapter(context, dialogArrayList, list.get(position)));
                dTextView.setVisibility(View.INVISIBLE);
                dEditText.setText("");
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        // Entry point for CategoryItemClickListener kind 1.
        public static void onRemoveItemsClicked(ShoppingListAdapter adapter, int position, View v) {
            adapter.removeItems(position, v);
        }

        private void removeItems(int position, View v) {

            // Counts the ticked items among those selected, so that checkSize can be lowered by
            // that amount.
            int checkedCount = 0;

            for (int i = 0; i < removeList.size(); i++) {
                boolean state = preferences.getBoolean(removeList.get(i) + "check", false);
                if (state) {
                    checkedCount = checkedCount + 1;
                }
            }

            // Must run before removeList is cleared. For example, checkSize 3 with two selected
            // items, one of them ticked, becomes 2.
            int checkSize = preferences.getInt(list.get(position) + "checkSize", 0);
            editor.putInt(list.get(position) + "checkSize", checkSize - checkedCount);

            dialogArrayList.removeAll(removeList);
            removeList.clear();
            dRecyclerView.setAdapter(new ItemAdapter(context, dialogArrayList, list.get(position)));
            HashSet<String> shoppingHash = new HashSet<>(dialogArrayList);
            editor.putStringSet(list.get(position) + "list", shoppingHash);
            // The size is recomputed from the remaining ids rather than decremented.
            editor.putInt(list.get(position) + "size", dialogArrayList.size());
            editor.apply();
            recyclerView.getAdapter().notifyDataSetChanged();

            if (dialogArrayList.size() == 0) {
                dTextView.setVisibility(View.VISIBLE);
            }

            // The selection is now empty, so the remove icon is hidden.
            dRemoveIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public ShoppingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.model_shopping_list, parent, false);
            return new ShoppingListViewHolder(itemView);
        }

        public class ShoppingListViewHolder extends RecyclerView.ViewHolder {

            private final ImageView dotImageView, tikImageView;
            private final TextView nameTxt, sizeTxt;
            private final ConstraintLayout constraintLayout;
            private final ProgressBar progressBar;

            public ShoppingListViewHolder(View itemView) {
                super(itemView);
                constraintLayout = itemView.findViewById(R.id.constraintLayout);
                dotImageView = itemView.findViewById(R.id.dotImageView);
                tikImageView = itemView.findViewById(R.id.tikImageView);
                progressBar = itemView.findViewById(R.id.progressBar);
                nameTxt = itemView.findViewById(R.id.nameTxt);
                sizeTxt = itemView.findViewById(R.id.sizeTxt);
            }
        }
    }

    /**
     * Rows are item ids of one list. mainKey is that list's id, used for the checkSize counter.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private final List<String> list;
        private final String mainKey;
        private final Context context;

        public ItemAdapter(Context context, List<String> list, String mainKey) {
            this.context = context;
            this.mainKey = mainKey;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {

            // A one-element array so that the click lambdas can flip the row's checked state after
            // a tap.
            final boolean[] check = {preferences.getBoolean(list.get(position) + "check", false)};
            String name = preferences.getString(list.get(position), "");
            holder.textView.setText(name);

            // Ticked rows get a transparent tint and the tick icon; unticked rows keep the
            // layout's own background and show the square.
            if (check[0]) {
                ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(Color.TRANSPARENT));
                holder.imageView.setImageResource(R.drawable.tik);
            } else {
                ViewCompat.setBackgroundTintList(holder.constraintLayout, null);
                holder.imageView.setImageResource(R.drawable.square);
            }

            // A selected row's blue tint overrides the check tint, so the selection survives a
            // rebind.
            if (removeList.contains(list.get(position))) {
                ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(getResources().getColor(R.color.remove_blue)));
            }

            // A long press starts a selection only when none exists; otherwise it returns false
            // and leaves the event unconsumed.
            holder.constraintLayout.setOnLongClickListener(v -> {

                if (removeList.size() < 1) {
                    ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(getResources().getColor(R.color.remove_blue)));
                    dRemoveIcon.setVisibility(View.VISIBLE);
                    removeList.add(list.get(position));
                    return true;
                }

                return false;
            });

            holder.constraintLayout.setOnClickListener(v -> {

                // Taps act only in selection mode: they deselect a selected row and restore its
                // check look, or add an unselected one. The remove icon hides when the selection
                // becomes empty.
                if (removeList.size() > 0) {

                    if (removeList.contains(list.get(position))) {

                        if (check[0]) {
                            ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(Color.TRANSPARENT));
                            holder.imageView.setImageResource(R.drawable.tik);
                        } else {
                            ViewCompat.setBackgroundTintList(holder.constraintLayout, null);
                            holder.imageView.setImageResource(R.drawable.square);
                        }

                        removeList.remove(list.get(position));

                        if (removeList.size() < 1) {
                            dRemoveIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(getResources().getColor(R.color.remove_blue)));
                        removeList.add(list.get(position));
                    }
                }
            });

            holder.imageView.setOnClickListener(v -> {

                // Ticking adds 1 to the list's checkSize and unticking subtracts 1, for example 2
                // becomes 3. The item's "check" flag is written to match.
                int size = preferences.getInt(mainKey + "checkSize", 0);

                if (check[0]) {

                    ViewCompat.setBackgroundTintList(holder.constraintLayout, null);
                    holder.imageView.setImageResource(R.drawable.square);
                    editor.putBoolean(list.get(position) + "check", false);
                    editor.putInt(mainKey + "checkSize", size - 1);

                } else {

                    ViewCompat.setBackgroundTintList(holder.constraintLayout, ColorStateList.valueOf(Color.TRANSPARENT));
                    holder.imageView.setImageResource(R.drawable.tik);
                    editor.putBoolean(list.get(position) + "check", true);
                    editor.putInt(mainKey + "checkSize", size + 1);

                    // Checking spins the icon from 360 to 0 degrees over 300 ms.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.imageView, "rotation", 360f, 0f);
                    objectAnimator.setRepeatCount(0);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                }

                editor.apply();

                // Flipped after the write so that the next tap on this row reverses it; the
                // panel's order is only re-sorted when the list is next opened.
                check[0] = !check[0];

                // Rebuilds the main adapter so that the row's count and progress bar show the new
                // checkSize.
                recyclerView.setAdapter(new ShoppingListAdapter(context, arrayList));
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.model_ic_list, parent, false);
            return new ItemViewHolder(itemView);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;
            private final ConstraintLayout constraintLayout;
            private final TextView textView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                constraintLayout = itemView.findViewById(R.id.constraintLayout);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
