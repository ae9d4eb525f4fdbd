/*
 * Shows a brochure as a vertical list of remote page images, and lets the user snapshot the screen
 * into a cropper, crop it at a cycling aspect ratio, and share the result as a JPEG. onCreate
 * reads preferences and intent extras, builds one URL per page for ImageAdapter, optionally starts
 * ad initialization and posts a click record. Each control's listener calls back into a static
 * entry point, which forwards to a private method. Crop mode is a set of view visibilities:
 * startCrop turns it on, while resetCrop, a successful saveImage and a failed snapshot load turn
 * it off. adView stays null until ads initialize, so the lifecycle and crop-mode code checks it
 * before use.
 */
package com.melvobex.encartes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brochures.AdInitListener;
import app.brochures.BrochureGrocersClickListener;
import app.brochures.BrochureShoppingClickListener;
import app.brochures.CategoryShoppingClickListener;
import app.brochures.CityFavoriteClickListener;
import app.brochures.CityGrocersClickListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.canhub.cropper.CropImageView;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerDrawable;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class Brochure extends AppCompatActivity {

    /**
     * The activity itself, held as a field so the adapter, Glide and Volley calls can share one
     * reference.
     */
    private final Context context = this;
    /**
     * Page image URLs as strings, built once in onCreate. The adapter gets this same list by
     * reference.
     */
    private final List<Object> list = new ArrayList<>();

    // Preferences
    private SharedPreferences preferences;

    /**
     * True when the intent carried the "notification" extra; onBackPressed then opens Start
     * instead of finishing normally.
     */
    private boolean notification;
    /**
     * Current crop ratio as X:Y, restored from preferences (default 2:3), cycled by
     * toggleAspectRatio and saved again in onPause.
     */
    private int aspectRatioX;
    private int aspectRatioY;
    /**
     * Brochure title from the intent. After it is shown in the title, onCreate backslash-escapes
     * its single quotes, and getParams later sends that escaped form.
     */
    private String name;
    /**
     * Disk-cache options shared by every page bind in ImageAdapter.
     */
    private RequestOptions imgOptions;

    //UI
    private ConstraintLayout constraintLayout;
    /**
     * The rotate, crop-view, cancel and share controls are visible only in crop mode; the back and
     * crop icons are visible only outside it.
     */
    private ImageView rotateImageView;
    private CropImageView cropImageView;
    private ImageView cropIcon;
    private ImageView backIcon;
    private TextView cancelTxt;
    private TextView shareTxt;

    //Ads
    private AdView adView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brochure);

        // RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        // CropImageView Init
        constraintLayout = findViewById(R.id.constraintLayout);
        rotateImageView = findViewById(R.id.rotateImageView);
        cropImageView = findViewById(R.id.cropImageView);
        TextView titleTxt = findViewById(R.id.titleTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        cropIcon = findViewById(R.id.cropIcon);
        backIcon = findViewById(R.id.backIcon);
        shareTxt = findViewById(R.id.shareTxt);

        // ImageOptions
        imgOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String country = preferences.getString("country", null);
        boolean showAd = preferences.getBoolean("showAd", true);
        aspectRatioX = preferences.getInt("aspectRatioX", 2);
        aspectRatioY = preferences.getInt("aspectRatioY", 3);
        String url = preferences.getString("url", null);
        notification = getIntent().getBooleanExtra("notification", false);
        // With no "total" extra this is 0, which the page loop below treats as one page.
        int total = getIntent().getIntExtra("total", 0);
        String key = getIntent().getStringExtra("key");
        name = getIntent().getStringExtra("name");
        titleTxt.setText(name);

        // Image list
        int newTotal = total == 0 ? 1 : total;
        // Page numbers run from 1 to newTotal inclusive. For example, total 3 yields
        // ".../countries/<country>/<key>/a (1).jpg" through "a (3).jpg", and total 0 yields only
        // "a (1).jpg".
        for (int i=1; i< newTotal+1; i++) {
            list.add(url+"/countries/"+country+"/"+key+"/a ("+i+").jpg");
        }
        // Adds a bounce effect when the list is dragged past either end.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        recyclerView.setHasFixedSize(true);
        ImageAdapter imageAdapter = new ImageAdapter(context, list);
        recyclerView.setAdapter(imageAdapter);
        // The spinner is hidden at once because the adapter loads each image lazily, with a
        // shimmer placeholder, as its row is bound.
        progressBar.setVisibility(View.GONE);

        // Initialize ADS
        if (showAd)
            MobileAds.initialize(context, new AdInitListener(this, 0));

        // CropImageView
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        // Applies the ratio restored from preferences, so the cropper opens with the last ratio
        // used.
        cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
        cropImageView.setShowProgressBar(true);
        // Each listener is built with kind 0 and routes back here: rotate goes to
        // onAspectRatioClick, back to onBackClick, crop to onCropClick, cancel to onResetClick,
        // and share to onShareClick.
        rotateImageView.setOnClickListener(new BrochureGrocersClickListener(this, 0));
        backIcon.setOnClickListener(new CityFavoriteClickListener(this, 0));
        cropIcon.setOnClickListener(new CityGrocersClickListener(this, 0));
        cancelTxt.setOnClickListener(new CategoryShoppingClickListener(this, 0));
        shareTxt.setOnClickListener(new BrochureShoppingClickListener(this, 0));
        // This runs after setText, so the on-screen title keeps its plain quotes. For example,
        // "Joe's" is sent as "Joe\'s".
        if (name.contains("'"))
            name = name.replace("'", "\\'");
        RequestQueue queue = Volley.newRequestQueue(context);
        // Fire-and-forget POST: both the response and error callbacks are empty, so the screen
        // never depends on its outcome.
        StringRequest request = new StringRequest(Request.Method.POST, "https://brochures.example/php/brochure_set_click.php", response -> {}, error -> {}) {
            // Volley calls this when it builds the request body, so it reads the name field as it
            // stands at that moment.
            @Override
            public Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("name", name);
                params.put("country", country);
                params.put("package", context.getPackageName());
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Renders the view's current drawing into a new ARGB_8888 bitmap of its current size. Any
     * exception, such as a zero width or height rejected by createBitmap, shows a toast and
     * returns null.
     */
    private Bitmap getBitmapFromView(View view) {
        try {
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);
            return returnedBitmap;
        } catch(Exception e) {
            Toast.makeText(context, getString(R.string.app_s48), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    // Entry point for CityGrocersClickListener kind 0.
    public static void onCropClick(Brochure brochure, View view) {
        brochure.startCrop(view);
    }

    /**
     * Pauses the banner, switches the controls into crop mode, then passes a snapshot of the whole
     * constraint layout to the cropper through Glide.
     */
    private void startCrop(View view) {
        if (adView != null)
            adView.pause();
        rotateImageView.setVisibility(View.VISIBLE);
        cropImageView.setVisibility(View.VISIBLE);
        cancelTxt.setVisibility(View.VISIBLE);
        shareTxt.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        cropIcon.setVisibility(View.GONE);
        Glide.with(context)
                .asBitmap()
                .load(getBitmapFromView(constraintLayout))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                rotateImageView.setVisibility(View.GONE);
                cropImageView.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                cropIcon.setVisibility(View.VISIBLE);
                cancelTxt.setVisibility(View.GONE);
                shareTxt.setVisibility(View.GONE);
                if (adView != null)
                    adView.resume();
                cropImageView.clearImage();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The cropper takes the bitmap and applies the guidelines and aspect ratio set in
                // onCreate.
                cropImageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Hides the navigation bar in sticky immersive mode. A swipe shows it only briefly, and
     * onWindowFocusChanged hides it again.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // Entry point for AdInitListener kind 0.
    public static void onAdsInitialized(Brochure brochure, InitializationStatus status) {
        brochure.initBannerAd(status);
    }

    /**
     * Runs once ad initialization completes. It creates the banner, attaches it to its container
     * and loads it, and from then on the lifecycle methods can see a non-null adView.
     */
    private void initBannerAd(InitializationStatus status) {
        // Ad
        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.banner_ads));
        adContainerView.addView(adView);
        loadBanner();
    }

    /**
     * The size is set before loadAd because an adaptive banner needs its size before it requests
     * an ad.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    // Entry point for BrochureGrocersClickListener kind 0.
    public static void onAspectRatioClick(Brochure brochure, View view) {
        brochure.toggleAspectRatio(view);
    }

    // Cycles the crop ratio: 2:3 -> 3:2 -> 3:3 -> 2:3
    private void toggleAspectRatio(View view) {
        if (aspectRatioX == 2 && aspectRatioY == 3) {
            aspectRatioX = 3;
            aspectRatioY = 2;
        } else if (aspectRatioX == 3 && aspectRatioY == 2) {
            aspectRatioX = 3;
            aspectRatioY = 3;
        } else {
            aspectRatioX = 2;
            aspectRatioY = 3;
        }
        // Applied at once to the visible crop frame. The new pair reaches preferences only in
        // onPause.
        cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    // Entry point for CityFavoriteClickListener kind 0.
    public static void onBackClick(Brochure brochure, View view) {
        brochure.goBack(view);
    }

    /**
     * Routes through onBackPressed so the notification launch case is handled the same way as the
     * system back key.
     */
    private void goBack(View view) {
        onBackPressed();
    }

    // Entry point for BrochureShoppingClickListener kind 0.
    public static void onShareClick(Brochure brochure, View view) {
        brochure.shareCrop(view);
    }

    /**
     * Takes the crop at the current frame. saveImage writes it and leaves crop mode only when the
     * write succeeds.
     */
    private void shareCrop(View view) {
        Uri imageUri = saveImage(cropImageView.getCroppedImage());
        // No image was written, so there is nothing to share.
        if (imageUri != null)
            shareImageUri(imageUri);
    }

    // Entry point for CategoryShoppingClickListener kind 0.
    public static void onResetClick(Brochure brochure, View view) {
        brochure.resetCrop(view);
    }

    /**
     * Leaves crop mode: restores the normal controls, resumes the banner and clears the cropper's
     * bitmap.
     */
    private void resetCrop(View view) {
        rotateImageView.setVisibility(View.GONE);
        cropImageView.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        cropIcon.setVisibility(View.VISIBLE);
        cancelTxt.setVisibility(View.GONE);
        shareTxt.setVisibility(View.GONE);
        if (adView != null)
            adView.resume();
        cropImageView.clearImage();
    }

    /**
     * Writes the crop to files/images/my_images.jpg, overwriting the previous share each time. It
     * returns a content URI, or null if an IOException occurs, in which case the screen stays in
     * crop mode.
     */
    private Uri saveImage(Bitmap image) {
        // Create imageDir
        File imagesFolder = new File(getFilesDir(), "images");
        Uri uri = null;
        try {
            // mkdirs also returns false when the folder already exists, so this log line appears
            // on every save after the first. The write goes ahead either way.
            if (!imagesFolder.mkdirs()) {
                Log.e("Mkdirs Failed", "Directory creation failed.");
            }
            File file = new File(imagesFolder, "my_images.jpg");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                // JPEG at quality 90. The try-with-resources closes the stream even if compress or
                // flush throws.
                image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
            }
            // getUriForFile throws IllegalArgumentException unless the provider with this
            // authority declares a path that covers files/images.
            uri = FileProvider.getUriForFile(context, "com.melvobex.encartes"+".FileProvider", file);
            // CropImageView
            rotateImageView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            backIcon.setVisibility(View.VISIBLE);
            cropIcon.setVisibility(View.VISIBLE);
            cancelTxt.setVisibility(View.GONE);
            shareTxt.setVisibility(View.GONE);
            if (adView != null)
                adView.resume();
            cropImageView.clearImage();
        } catch (IOException e) {
            Log.d("SaveImage", "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Sends the image through the system share sheet. The read-grant flag lets the receiving app
     * open the content URI without access to this app's files.
     */
    private void shareImageUri(Uri uri){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (!notification)
            super.onBackPressed();
        else
            startActivity(new Intent(context, Start.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("aspectRatioX", aspectRatioX);
        editor.putInt("aspectRatioY", aspectRatioY);
        editor.apply();
    }

    @Override
    public void onResume() {
        // Resumes the banner only if ad initialization has already created it.
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUI();
    }


    /**
     * Inner adapter showing one image per URL in the shared list. Being inner, it reads the
     * activity's imgOptions.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private final List<Object> list;
        private final Context context;

        public ImageAdapter(Context context, List<Object> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ImageAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(context).inflate(R.layout.model_brochure, parent, false);
            return new ImageAdapter.ImageViewHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageAdapter.ImageViewHolder holder, int position) {
            Shimmer shimmer = (
                    new Shimmer.ColorHighlightBuilder()
                            .setBaseColor(Color.parseColor("#F3F3F3"))
                            .setBaseAlpha(1f)
                            .setHighlightColor(Color.parseColor("#E7E7E7"))
                            .setHighlightAlpha(1f)
                            .setDropoff(50f)
                            .build()
            );
            ShimmerDrawable shimmerDrawable = new ShimmerDrawable();
            shimmerDrawable.setShimmer(shimmer);
            Glide.with(context)
                    .asDrawable()
                    .load(list.get(position))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(imgOptions)
                    .placeholder(shimmerDrawable)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows if the list is null instead of failing.
            return list == null ? 0 : list.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;

            /**
             * Caches the page ImageView once per row, so binding does not look it up again.
             */
            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
