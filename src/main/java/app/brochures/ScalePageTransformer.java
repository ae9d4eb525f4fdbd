package app.brochures;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer 
{

	   private static final float MIN_SCALE = 0.85f;
	    private static final float MIN_ALPHA = 0.5f;
	

	   @Override
	   public void transformPage(@NonNull View view, float position) {
	        int pageWidth = view.getWidth();
	        int pageHeight = view.getHeight();

	        // Pages more than one width away are hidden rather than scaled.
	        if (position < -1) { // off-screen to the left
	            view.setAlpha(0);
			} else if (position <= 1) {
	            // Modify the default slide transition to shrink the page as well
	            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	            // Each margin is half the space freed by shrinking. For example, a scale of 0.85
	            // on a 1000 px wide page gives a horzMargin of 75 px.
	            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	            // The shift moves the shrunken page back toward the centre, so the gap between
	            // neighbouring pages stays small.
	            if (position < 0) {
	                view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
	                view.setTranslationX(-horzMargin + vertMargin / 2);
	            }

	            // Scale the page down (between MIN_SCALE and 1)
	            view.setScaleX(scaleFactor);
	            // The scale bottoms out at 0.85 once |position| reaches 0.15. For example, 0.1
	            // gives 0.9.
	            view.setScaleY(scaleFactor);

	            // Fade the page relative to its size.
	            view.setAlpha(MIN_ALPHA +
						(scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // off-screen to the right
	            // Pages beyond position 1 are hidden the same way as those left of -1.
	            view.setAlpha(0);
			}
		}

}
