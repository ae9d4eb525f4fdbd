/*
 * Routes a click to a favorite handler on one of two adapters. Kind 0 calls
 * Category.BrochureAdapter.onFavoriteClick and any other kind calls
 * LastAddsFragment.BrochureAdapter.toggleFavorite. The position is fixed when the listener is
 * made, so it stays that of the row it was bound to.
 */
package app.brochures;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.encartes.Category;

public final class CategoryClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;
	public final int position;

	public CategoryClickListener(RecyclerView.Adapter adapter, int position, int kind)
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
				Category.BrochureAdapter.onFavoriteClick((Category.BrochureAdapter) target, position, view);
				return;
			default:
				LastAddsFragment.BrochureAdapter.toggleFavorite((LastAddsFragment.BrochureAdapter) target, position, view);
		}
	}
}
