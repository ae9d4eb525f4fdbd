/*
 * Routes a click to one of four handlers, chosen by the kind value given at construction. The
 * target is cast to the type of the chosen case.
 */
package app.brochures;

import android.view.View;

import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.City;

// dispatches a click to the handler selected by kind
public final class CityGrocersClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    /**
     * GrocersFragment passes kind 2 for its "top" toggle.
     */
    public CityGrocersClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0 :
                Brochure.onCropClick((Brochure) this.target, view);
                return;
            case 1 :
                City.handleBackClick((City) this.target, view);
                return;
            case 2 :
                GrocersFragment.topClicked((GrocersFragment) this.target, view);
                return;
            // Every kind other than 0, 1 and 2 lands here, clearing the search of a
            // LastAddsFragment.
            default:
                LastAddsFragment.clearSearch((LastAddsFragment) this.target, view);
                return;
        }
    }
}
