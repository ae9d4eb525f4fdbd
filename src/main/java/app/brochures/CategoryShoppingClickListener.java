/*
 * Routes a click to one of five handlers, chosen by the kind value given at construction. The
 * stored target is cast to the type that the chosen case needs, so the creator of the listener
 * must pass a matching object or the click throws ClassCastException.
 */
package app.brochures;

import android.view.View;

import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.Category;
import com.melvobex.encartes.Shopping_List;

// dispatches a click to the handler selected by kind
public final class CategoryShoppingClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    /**
     * GrocersFragment builds this listener with kind 2 for its A–Z toggle.
     */
    public CategoryShoppingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0 :
                Brochure.onResetClick((Brochure) this.target, view);
                return;
            case 1 :
                Category.onBackClick((Category) this.target, view);
                return;
            case 2 :
                GrocersFragment.azClicked((GrocersFragment) this.target, view);
                return;
            case 3 :
                Shopping_List.onFabClicked((Shopping_List) this.target, view);
                return;
            // Every kind other than 0 to 3 reaches the shopping-list adapter's close-dialog
            // handler.
            default:
                Shopping_List.ShoppingListAdapter.onCloseDialogClicked((Shopping_List.ShoppingListAdapter) this.target, view);
                return;
        }
    }
}
