/*
 * Routes a row click to one of four adapter handlers by kind. Kind 0 handles a Category card, 1 a
 * City country and 2 a LastAddsFragment brochure. Each handler gets the stored adapter, the
 * position fixed at construction and the clicked view.
 */
package app.brochures;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.encartes.Category;
import com.melvobex.encartes.City;
import com.melvobex.encartes.Shopping_List;

public final class ListItemClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;
	public final int position;

	public ListItemClickListener(RecyclerView.Adapter adapter, int position, int kind)
	{
		this.kind = kind;
		this.target = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view)
	{
		switch (kind)
		{
			case 0:
				Category.BrochureAdapter.onCardClick((Category.BrochureAdapter) target, position, view);
				return;
			case 1:
				City.CountryAdapter.handleCountryClick((City.CountryAdapter) target, position, view);
				return;
			case 2:
				LastAddsFragment.BrochureAdapter.openBrochure((LastAddsFragment.BrochureAdapter) target, position, view);
				return;
			// Every kind outside 0 to 2 falls here, so the target must then be a
			// Shopping_List.ShoppingListAdapter.
			default:
				Shopping_List.ShoppingListAdapter.onAddItemClicked((Shopping_List.ShoppingListAdapter) target, position, view);
		}
	}
}
