/*
 * Sends a click to one of two adapters chosen by kind. Kind 0 opens the brochure at the stored
 * position through Favorite.BrochureAdapter, and any other kind calls
 * Grocers.BrochureAdapter.onFavoriteClick. The adapter's type must match the kind, because target
 * is only cast when clicked.
 */
package app.brochures;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.encartes.Favorite;
import com.melvobex.encartes.Grocers;

public final class FavoriteClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;
	public final int position;

	public FavoriteClickListener(RecyclerView.Adapter adapter, int position, int kind)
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
				Favorite.BrochureAdapter.openBrochure((Favorite.BrochureAdapter) target, position, view);
				return;
			default:
				Grocers.BrochureAdapter.onFavoriteClick((Grocers.BrochureAdapter) target, position, view);
		}
	}
}
