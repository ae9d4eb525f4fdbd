/*
 * Each instance is built for one activity and one kind, and it hands the stored activity and the
 * status to that activity's static handler when the callback fires. Kind 0 selects Brochure and
 * kind 1 selects Favorite. The activity passed in must be the class its kind selects, or the cast
 * throws ClassCastException at callback time.
 */
package app.brochures;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvobex.encartes.Brochure;
import com.melvobex.encartes.Favorite;
import com.melvobex.encartes.Shopping_List;

/**
 * Forwards the ads initialization callback to the activity selected by kind.
 */
public final class AdInitListener implements OnInitializationCompleteListener
{
	public final int kind;
	public final Object target;

	public AdInitListener(AppCompatActivity activity, int kind)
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
				Brochure.onAdsInitialized((Brochure) target, status);
				return;
			case 1:
				Favorite.onAdsInitialized((Favorite) target, status);
				return;
			// Every kind other than 0 or 1 lands here, so a wrong kind only shows up as a failed
			// cast.
			default:
				Shopping_List.onAdsInitialized((Shopping_List) target, status);
				return;
		}
	}
}
