/*
 * Holds attribute index constants and attribute arrays for five view groups, all as static finals
 * with no instance. Each group's index constants count up from 0 and name positions inside the int
 * array with the same name as the group. For every group, the largest index plus one equals that
 * array's length. Pairing a constant with the array of its prefix picks out one entry.
 */
package app.brochures;

public final class StyleableIds {
	/**
	 * CropImageView indices run from 0 to 31, matching the 32 entries of the CropImageView array.
	 * Inserting an attribute means shifting every later index by one.
	 */
	public static final int CropImageView_cropAspectRatioX = 0;
	public static final int CropImageView_cropAspectRatioY = 1;
	public static final int CropImageView_cropAutoZoomEnabled = 2;
	public static final int CropImageView_cropBackgroundColor = 3;
	public static final int CropImageView_cropBorderCornerColor = 4;
	public static final int CropImageView_cropBorderCornerLength = 5;
	public static final int CropImageView_cropBorderCornerOffset = 6;
	public static final int CropImageView_cropBorderCornerThickness = 7;
	public static final int CropImageView_cropBorderLineColor = 8;
	public static final int CropImageView_cropBorderLineThickness = 9;
	public static final int CropImageView_cropFixAspectRatio = 10;
	public static final int CropImageView_cropFlipHorizontally = 11;
	public static final int CropImageView_cropFlipVertically = 12;
	public static final int CropImageView_cropGuidelines = 13;
	public static final int CropImageView_cropGuidelinesColor = 14;
	public static final int CropImageView_cropGuidelinesThickness = 15;
	public static final int CropImageView_cropInitialCropWindowPaddingRatio = 16;
	public static final int CropImageView_cropMaxCropResultHeightPX = 17;
	public static final int CropImageView_cropMaxCropResultWidthPX = 18;
	public static final int CropImageView_cropMaxZoom = 19;
	public static final int CropImageView_cropMinCropResultHeightPX = 20;
	public static final int CropImageView_cropMinCropResultWidthPX = 21;
	public static final int CropImageView_cropMinCropWindowHeight = 22;
	public static final int CropImageView_cropMinCropWindowWidth = 23;
	public static final int CropImageView_cropMultiTouchEnabled = 24;
	public static final int CropImageView_cropSaveBitmapToInstanceState = 25;
	public static final int CropImageView_cropScaleType = 26;
	public static final int CropImageView_cropShape = 27;
	public static final int CropImageView_cropShowCropOverlay = 28;
	public static final int CropImageView_cropShowProgressBar = 29;
	public static final int CropImageView_cropSnapRadius = 30;
	public static final int CropImageView_cropTouchRadius = 31;
	/**
	 * ShimmerFrameLayout numbering starts again at 0 and runs to 19, matching the 20 entries of
	 * its own array. It is separate from the crop numbering.
	 */
	public static final int ShimmerFrameLayout_shimmer_auto_start = 0;
	public static final int ShimmerFrameLayout_shimmer_base_alpha = 1;
	public static final int ShimmerFrameLayout_shimmer_base_color = 2;
	public static final int ShimmerFrameLayout_shimmer_clip_to_children = 3;
	public static final int ShimmerFrameLayout_shimmer_colored = 4;
	public static final int ShimmerFrameLayout_shimmer_direction = 5;
	public static final int ShimmerFrameLayout_shimmer_dropOff = 6;
	public static final int ShimmerFrameLayout_shimmer_duration = 7;
	public static final int ShimmerFrameLayout_shimmer_fixed_height = 8;
	public static final int ShimmerFrameLayout_shimmer_fixed_width = 9;
	public static final int ShimmerFrameLayout_shimmer_height_ratio = 10;
	public static final int ShimmerFrameLayout_shimmer_highlight_alpha = 11;
	public static final int ShimmerFrameLayout_shimmer_highlight_color = 12;
	public static final int ShimmerFrameLayout_shimmer_intensity = 13;
	public static final int ShimmerFrameLayout_shimmer_repeat_count = 14;
	public static final int ShimmerFrameLayout_shimmer_repeat_delay = 15;
	public static final int ShimmerFrameLayout_shimmer_repeat_mode = 16;
	public static final int ShimmerFrameLayout_shimmer_shape = 17;
	public static final int ShimmerFrameLayout_shimmer_tilt = 18;
	public static final int ShimmerFrameLayout_shimmer_width_ratio = 19;
	/**
	 * TemplateView has a single attribute, so index 0 covers its whole one-entry array.
	 */
	public static final int TemplateView_gnt_template_type = 0;
	/**
	 * ZoomLayout indices 0 to 2 match the three entries of the ZoomLayout array.
	 */
	public static final int ZoomLayout_double_click_zoom = 0;
	public static final int ZoomLayout_max_zoom = 1;
	public static final int ZoomLayout_min_zoom = 2;
	/**
	 * refresh_PullRefreshLayout also pairs three indices, 0 to 2, with a three-entry array.
	 */
	public static final int refresh_PullRefreshLayout_refreshColor = 0;
	public static final int refresh_PullRefreshLayout_refreshColors = 1;
	public static final int refresh_PullRefreshLayout_refreshType = 2;

	/**
	 * Values ascend within each array. Android's obtainStyledAttributes expects an attribute array
	 * sorted in ascending order, so a new entry must go in its sorted slot, and the index
	 * constants after it must move up.
	 */
	public static final int[] CropImageView =
			{
					2130968892, 2130968893, 2130968894, 2130968895,
					2130968896, 2130968897, 2130968898, 2130968899, 2130968900,
					2130968901, 2130968902, 2130968903, 2130968904, 2130968905,
					2130968906, 2130968907, 2130968908, 2130968909, 2130968910,
					2130968911, 2130968912, 2130968913, 2130968914, 2130968915,
					2130968916, 2130968917, 2130968918, 2130968919, 2130968920,
					2130968921, 2130968922, 2130968923
			};

	public static final int[] ShimmerFrameLayout =
			{
					2130969534, 2130969535, 2130969536,
					2130969537, 2130969538, 2130969539, 2130969540, 2130969541,
					2130969542, 2130969543, 2130969544, 2130969545, 2130969546,
					2130969547, 2130969548, 2130969549, 2130969550, 2130969551,
					2130969552, 2130969553
			};

	public static final int[] TemplateView =
			{
					2130969105
			};

	/**
	 * These values ascend but are not consecutive, unlike the crop and shimmer arrays. The indices
	 * depend only on order, not on spacing.
	 */
	public static final int[] ZoomLayout =
			{
					2130968971,
					2130969346, 2130969358
			};

	public static final int[] refresh_PullRefreshLayout =
			{
					2130969495,
					2130969496, 2130969497
			};

	/**
	 * The private constructor blocks instances, so the class is used only through its static
	 * members.
	 */
	private StyleableIds() {}
}
