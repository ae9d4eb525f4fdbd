package app.brochures;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melvobex.encartes.Shopping_List;

public final class ShoppingListClickListener implements View.OnClickListener
{
	public final int kind;
	public final Shopping_List shoppingList;
	public final AlertDialog dialog;

	/**
	 * A kind of 0 cancels the add dialog. Any other kind cancels the rename dialog. The same
	 * dialog is passed in either way.
	 */
	public ShoppingListClickListener(Shopping_List shoppingList, AlertDialog dialog, int kind)
	{
		this.kind = kind;
		this.shoppingList = shoppingList;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		switch (kind)
		{
			case 0:
				Shopping_List.onAddDialogCancelClicked(shoppingList, dialog, v);
				return;
			default:
				Shopping_List.onRenameDialogCancelClicked(shoppingList, dialog, v);
				return;
		}
	}
}
