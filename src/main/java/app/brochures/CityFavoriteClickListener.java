/*
 * Routes a click to one of four handlers, chosen by the kind value given at construction. The
 * target is cast to the type of the chosen case.
 */
package app.brochures;

import android.view.View;

import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.City;
import com.melvobex.encartes.Favorite;

// dispatches a click to the handler selected by kind
public final class CityFavoriteClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    /**
     * GrocersFragment passes kind 3 for its clear-search icon.
     */
    public CityFavoriteClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0 :
                Brochure.onBackClick((Brochure) this.target, view);
                return;
            case 1 :
                City.handleSearchClick((City) this.target, view);
                return;
            case 2 :
                Favorite.onBackClicked((Favorite) this.target, view);
                return;
            // Every kind other than 0, 1 and 2 lands here; for example, kind 3 calls
            // GrocersFragment.clearClicked, which empties the search field.
            default:
                GrocersFragment.clearClicked((GrocersFragment) this.target, view);
                return;
        }
    }
}
