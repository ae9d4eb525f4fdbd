/*
 * Tests for Shopping_List, whose data lives in shared preferences. "myList" holds the list ids.
 * Each list id maps to its name, "<id>list" holds its item ids, each item id maps to its text, and
 * "<item>check" marks a ticked item. "<id>size" and "<id>checkSize" hold the counts. storedList
 * writes this data before building the activity, and chooseFromMenu drives a row's popup. The
 * tests cover creating lists, adding and ticking items with the counter, removing items, sharing a
 * list and cancelling a rename.
 */
package com.melvobex.encartes;

import static com.melvobex.encartes.TestSupport.prefs;
import static com.melvobex.encartes.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Scans rows from position 0 until one shows the text, because set order fixes no row
     * position.
     */
    private static View item(RecyclerView items, String text) {
        for (int i = 0; ; i++) {
            if (text.equals(text(row(items, i), R.id.textView))) {
                return row(items, i);
            }
        }
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /** Opens the screen on list "1" named Name with items "11", "12"... (a set iterates them in that order); "x+" is ticked. */
    private static Shopping_List storedList(String... items) {
        Set<String> ids = new HashSet<>();
        for (int i = 1; i <= items.length; i++) {
            ids.add("1" + i);
            // Only the first character is stored as the item's text, so "c+" becomes "c".
            prefs().edit().putString("1" + i, items[i - 1].substring(0, 1))
                    .putBoolean("1" + i + "check", items[i - 1].endsWith("+")).commit();
        }
        prefs().edit().putStringSet("myList", set("1")).putString("1", "Name").putStringSet("1list", ids).commit();
        return Robolectric.buildActivity(Shopping_List.class).setup().get();
    }

    /** Taps the first row's dots, then the menu item: the popup hands its tap to the activity. */
    private static void chooseFromMenu(Shopping_List activity, int item) {
        View dots = row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.dotImageView);
        dots.performClick();
        // A second PopupMenu inflated from popup_menu supplies a MenuItem with the wanted id to
        // pass to the activity.
        PopupMenu menu = new PopupMenu(activity, dots);
        menu.inflate(R.menu.popup_menu);
        activity.onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void createListsThenAddAndTickItemsUpdatesTheCounter() {
        Shopping_List activity = Robolectric.buildActivity(Shopping_List.class).setup().get();
        RecyclerView lists = activity.findViewById(R.id.recyclerView);
        // An empty name is shown as app_s28. It sits at row 0, above "Name", so new lists go on
        // top.
        for (String name : new String[] {"Name", ""}) {
            activity.findViewById(R.id.fab).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText)).setText(name);
            dialog.findViewById(R.id.createTxt).performClick();
        }
        assertEquals(activity.getString(R.string.app_s28), text(row(lists, 0), R.id.nameTxt));
        assertEquals("Name", text(row(lists, 1), R.id.nameTxt));

        row(lists, 1).performClick();
        RecyclerView items = activity.findViewById(R.id.dRecyclerView);
        EditText field = activity.findViewById(R.id.dEditText);
        View add = activity.findViewById(R.id.dAddIcon);
        // Adding with an empty field adds nothing.
        add.performClick();
        assertEquals(0, items.getAdapter().getItemCount());
        field.setText("a");
        add.performClick();
        item(items, "a").findViewById(R.id.imageView).performClick();
        // Ticking a gives 1/1. Adding b then makes 1/2, and the progress bar shows 50, the ticked
        // share as a percent.
        assertEquals("1/1", text(row(lists, 1), R.id.sizeTxt));
        field.setText("b");
        add.performClick();
        assertEquals(2, items.getAdapter().getItemCount());

        View list = row(lists, 1);
        assertEquals("1/2", text(list, R.id.sizeTxt));
        assertEquals(50, ((ProgressBar) list.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void removingATickedAndAnUntickedItemKeepsTheTickedCount() {
        // The counts are stored in advance as 3 items with 1 ticked, matching c+.
        prefs().edit().putInt("1size", 3).putInt("1checkSize", 1).commit();
        Shopping_List activity = storedList("a", "b", "c+");
        RecyclerView lists = activity.findViewById(R.id.recyclerView);
        RecyclerView items = activity.findViewById(R.id.dRecyclerView);
        row(lists, 0).performClick();
        // Ticking a raises the ticked count from 1 to 2 of 3.
        item(items, "a").findViewById(R.id.imageView).performClick();
        assertEquals("2/3", text(row(lists, 0), R.id.sizeTxt));

        // The long press starts a selection, the tap adds b, and remove deletes both. Ticked a and
        // unticked b go, which leaves c, with checkSize 2 - 1 = 1, shown as 1/1.
        item(items, "a").performLongClick();
        item(items, "b").performClick();
        activity.findViewById(R.id.dRemoveIcon).performClick();

        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals(set("13"), prefs().getStringSet("1list", null));
        assertEquals(1, prefs().getInt("1checkSize", -1));
        assertEquals("1/1", text(row(lists, 0), R.id.sizeTxt));
    }

    @Test
    public void shareSendsTheNameAndItems() {
        Shopping_List activity = storedList("a", "b");
        chooseFromMenu(activity, R.id.itemThree);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the list name, " = ", then the items joined by ", ".
        assertEquals("Name = a, b", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancellingARenameLeavesAHiddenKeyboardHidden() {
        Shopping_List activity = storedList("a");
        chooseFromMenu(activity, R.id.itemOne);
        InputMethodManager input = activity.getSystemService(InputMethodManager.class);
        ShadowInputMethodManager keyboard = shadowOf(input);
        // The rename dialog opens with the keyboard shown.
        assertTrue(keyboard.isSoftInputVisible());

        // Back hides the keyboard first, then cancels the dialog.
        input.hideSoftInputFromWindow(null, 0);
        ShadowDialog.getLatestDialog().cancel();
        // Idling runs whatever the cancel posted, after which the keyboard must still be hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keyboard.isSoftInputVisible());
    }
}
