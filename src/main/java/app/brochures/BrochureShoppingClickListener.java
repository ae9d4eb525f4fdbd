/*
 * Routes a click to one of three static handlers, chosen by the kind value given at construction,
 * passing the stored target and the clicked view.
 */
package app.brochures;

import android.view.View;

import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.Shopping_List;

// dispatches a click to the handler selected by kind
public final class BrochureShoppingClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    /**
     * The caller pairs target with kind: 0 needs a Brochure, 1 a LastAddsFragment, and anything
     * else a Shopping_List.
     */
    public BrochureShoppingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0 :
                Brochure.onShareClick((Brochure) this.target, view);
                return;
            case 1 :
                LastAddsFragment.scrollToTop((LastAddsFragment) this.target, view);
                return;
            // Every kind other than 0 and 1 lands here; for example, kind 7 calls
            // Shopping_List.onBackClicked.
            default:
                Shopping_List.onBackClicked((Shopping_List) this.target, view);
                return;
        }
    }
}
