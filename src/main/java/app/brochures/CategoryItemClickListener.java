/*
 * Dispatches a row click by kind using the position stored at construction. Kind 0 opens a
 * category through CategoryFragment's adapter, which is the kind its onBindViewHolder uses. Any
 * other kind calls Shopping_List.ShoppingListAdapter.onRemoveItemsClicked. The adapter must match
 * the kind or the cast fails on click.
 */
package app.brochures;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.encartes.Shopping_List;

public final class CategoryItemClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;
	public final int position;

	public CategoryItemClickListener(RecyclerView.Adapter adapter, int position, int kind)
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
				CategoryFragment.CategoryAdapter.onItemClick((CategoryFragment.CategoryAdapter) target, position, view);
				return;
			default:
				Shopping_List.ShoppingListAdapter.onRemoveItemsClicked((Shopping_List.ShoppingListAdapter) target, position, view);
		}
	}
}
