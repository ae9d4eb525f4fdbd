/*
 * Routes a click to one of two screen handlers, chosen by the kind value given at construction,
 * passing the clicked view along.
 */
package app.brochures;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.Grocers;

// dispatches a click to the handler selected by kind
public final class BrochureGrocersClickListener implements View.OnClickListener {

    /**
     * Selects the handler: 0 goes to Brochure, and any other value goes to Grocers.
     */
    public final int kind;

    /**
     * Cast in onClick to the type that kind selects, so the two must agree or the cast throws
     * ClassCastException.
     */
    public final Object target;

    public BrochureGrocersClickListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0 :
                Brochure.onAspectRatioClick((Brochure) this.target, view);
                return;
            default:
                Grocers.onBackClick((Grocers) this.target, view);
                return;
        }
    }
}
