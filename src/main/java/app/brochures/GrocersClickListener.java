/*
 * Forwards a click to one of two handlers by kind. Kind 0 calls
 * Grocers.BrochureAdapter.onBrochureClick and any other kind calls
 * GrocersFragment.GrocersAdapter.openItem. Each gets the stored adapter, the position and the
 * view, and a mismatched adapter fails at the cast.
 */
package app.brochures;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.encartes.Grocers;

public final class GrocersClickListener implements View.OnClickListener
{
	public final int kind;
	public final Object target;
	public final int position;

	public GrocersClickListener(RecyclerView.Adapter adapter, int position, int kind)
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
				Grocers.BrochureAdapter.onBrochureClick((Grocers.BrochureAdapter) target, position, view);
				return;
			default:
				GrocersFragment.GrocersAdapter.openItem((GrocersFragment.GrocersAdapter) target, position, view);
		}
	}
}
