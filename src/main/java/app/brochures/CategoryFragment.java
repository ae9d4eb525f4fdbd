/*
 * Shows a searchable list of fourteen categories and opens the Category activity for the tapped
 * one. onCreateView builds the full list and an adapter over it, and each edit of the search field
 * runs filter, which refills filteredList and sets a new adapter over it. Row taps go through
 * CategoryItemClickListener with kind 0 back into onItemClick and openCategory, which sends the
 * title and the item's index in the full list. setEditText lets the host show the search field, or
 * reset and hide it.
 */
package app.brochures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.encartes.Category;
import com.melvobex.encartes.R;

import java.util.ArrayList;

public class CategoryFragment extends Fragment 
{

    private RecyclerView recyclerView;
    private EditText editText;
    private ImageView backUpIcon;

    /**
     * Reused by every filter call and held by the adapter built over it, so it is cleared and
     * refilled rather than replaced.
     */
    private final ArrayList<CategoryItem> filteredList = new ArrayList<>();
    private final ArrayList<CategoryItem> arrayList = new ArrayList<>();
    /**
     * Taken once in onCreateView. Adapters inflate rows with it, and openCategory casts it to
     * Activity for the transition, so the fragment must be hosted by an Activity.
     */
    private Context context;
    /**
     * Last text seen by the watcher, and null after setEditText hides the field.
     */
    private String getEditText;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.page_category, container, false);

		recyclerView = view.findViewById(R.id.recyclerView);
		backUpIcon = view.findViewById(R.id.backUpIcon);
		editText = view.findViewById(R.id.editText);
		context = getContext();

		//Set hint
		editText.setHint(getString(R.string.app_s37) + "...");

		// Filter the list while typing and toggle the clear icon
		editText.addTextChangedListener(new TextWatcher() {  
				@Override  
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
				{
					
				}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count)
				{
					
				}

				@Override
				public void afterTextChanged(Editable editable) 
				{
					// Also runs for the setText("") calls from the clear icon and from
					// setEditText, so clearing the field restores the full list.
					getEditText = editable.toString();
					filter(getEditText);

					// The icon is disabled while the field is empty, so a tap on it only happens
					// when there is text to clear.
					if (editable.toString().length() > 0)
					{
						backUpIcon.setImageResource(R.drawable.back_up);
						backUpIcon.setEnabled(true);
					}
					else
					{
						backUpIcon.setImageResource(R.drawable.back_up_transparent);
						backUpIcon.setEnabled(false);
					}
				}
			});
        backUpIcon.setOnClickListener(v -> editText.setText(""));

		
		// The order of these entries defines the position sent as categoryNumber when nothing is
		// filtered. A view made again starts from an empty list.
		arrayList.clear();
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k1), R.drawable.ic_category_supermarkets));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k2), R.drawable.ic_category_clothing));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k3), R.drawable.mobilya));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k4), R.drawable.ic_category_electronic));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k5), R.drawable.cosmetics));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k6), R.drawable.ic_category_sport));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k7), R.drawable.ic_category_baby));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k8), R.drawable.ic_category_construction));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k9), R.drawable.ic_category_restaurant));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k10), R.drawable.ic_category_automotive));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k11), R.drawable.ic_category_travel));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k12), R.drawable.ic_category_book));
		arrayList.add(new CategoryItem(getResources().getString(R.string.app_k13), R.drawable.cinema));
        arrayList.add(new CategoryItem(getResources().getString(R.string.app_k14), R.drawable.others));


        recyclerView.setHasFixedSize(true);
		// The first adapter shows arrayList itself. filter later swaps in adapters over
		// filteredList.
		CategoryAdapter categoryAdapter = new CategoryAdapter(context, arrayList);
		recyclerView.setAdapter(categoryAdapter);
		return view;
    }

	/**
	 * Keeps a title when it contains the text, with both sides lowercased in the default locale.
	 * Any string contains "", so filter("") lists all fourteen items again.
	 */
	private void filter(String text)
	{
		filteredList.clear();
		for (int i=0; i<arrayList.size(); i++){
			if (arrayList.get(i).title.toLowerCase().contains(text.toLowerCase())){
				filteredList.add(arrayList.get(i));
			}
		}
		// A new adapter replaces the old one on each call instead of notifying it of the change.
		recyclerView.setAdapter(new CategoryAdapter(context, filteredList));
	}

	/**
	 * There is no equals override, so indexOf in openCategory compares by identity. This works
	 * because filteredList holds the same objects as arrayList.
	 */
	public static class CategoryItem
    {
        private final String title;
        private final int iconId;
        public CategoryItem(String title, int iconId) {
            this.title = title;
            this.iconId = iconId;
		}
	}

	//ADAPTER
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
    {

        /**
         * This is either the fragment's full list or filteredList, depending on which call built
         * the adapter. The class is an inner one so that openCategory can reach
         * CategoryFragment.this.arrayList and the fragment's startActivity.
         */
        private final ArrayList<CategoryItem> arrayList;
        private final Context context;

        public CategoryAdapter(Context context, ArrayList<CategoryItem> arrayList)
        {
            this.arrayList = arrayList;
            this.context = context;
        }

        @NonNull
		@Override
		public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.model_category, parent, false);
			return new CategoryViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position)
		{
			holder.imageView.setBackgroundResource(arrayList.get(position).iconId);
			holder.textView.setText(arrayList.get(position).title);
			// Each bind makes a new listener that holds this position. With kind 0,
			// CategoryItemClickListener calls onItemClick, which calls openCategory.
			holder.constraintLayout.setOnClickListener(new CategoryItemClickListener(this, position, 0));
        }

		public static void onItemClick(CategoryAdapter adapter, int position, View view)
		{
			adapter.openCategory(position, view);
		}

        /**
         * Example: if the search leaves only the last entry, it is at position 0 here, but indexOf
         * finds it at 13 in the full list. So categoryNumber is 13 and name is that entry's title.
         */
        private void openCategory(int position, View view)
		{
			//Open activity
			Intent intent = new Intent(context, Category.class);
			intent.putExtra("name", arrayList.get(position).title);
			// The category's index in the full list, also when this adapter shows the filtered
			// list.
			intent.putExtra("categoryNumber", CategoryFragment.this.arrayList.indexOf(arrayList.get(position)));
			// The transition is set right after the activity is started, which is when
			// overridePendingTransition applies to it.
			startActivity(intent);
			
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

		@Override
		public int getItemCount()
		{
			return arrayList == null ? 0 : arrayList.size();
		}

        public class CategoryViewHolder extends RecyclerView.ViewHolder
        {
            private final ImageView imageView;
            private final TextView textView;
            private final ConstraintLayout constraintLayout;

            public CategoryViewHolder(View itemView)
			{
				super(itemView);

				constraintLayout = itemView.findViewById(R.id.constraintLayout);
				imageView = itemView.findViewById(R.id.imageView);
				textView = itemView.findViewById(R.id.textView);
            }
        }

    }

	/**
	 * Needs onCreateView to have run, since editText is only assigned there. Showing the field
	 * leaves its text and the current filter as they are.
	 */
	public void setEditText(boolean isVisible)
	{
		if (isVisible)
		{
			editText.setVisibility(View.VISIBLE);
		}
		else
		{
			// Clearing only non-empty text skips a watcher run that would rebuild the adapter for
			// nothing. When the watcher does run, it restores the full list and disables the clear
			// icon before the field is hidden.
			if (!editText.getText().toString().equals(""))
			{
				editText.setText("");
			}
			editText.setVisibility(View.GONE);
			// Set after setText, because the watcher would otherwise leave "" here.
			getEditText = null;
		}
	}

}
