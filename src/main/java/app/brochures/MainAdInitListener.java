/*
 * Passes the ads initialization status to a static handler chosen by kind. Kind 0 goes to
 * Category.onAdsInitialized and any other kind to MainActivity.handleAdsInitialized. The activity
 * given at construction must be the class its kind selects, or the cast throws when the callback
 * arrives.
 */
package app.brochures;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvobex.encartes.Category;
import com.melvobex.encartes.MainActivity;

public final class MainAdInitListener implements OnInitializationCompleteListener
{
	public final int kind;
	public final Object target;

	public MainAdInitListener(AppCompatActivity activity, int kind)
	{
		this.kind = kind;
		this.target = activity;
	}

	@Override
	public final void onInitializationComplete(InitializationStatus status)
	{
		switch (kind)
		{
			case 0:
				Category.onAdsInitialized((Category) target, status);
				return;
			default:
				MainActivity.handleAdsInitialized((MainActivity) target, status);
				return;
		}
	}
}
