package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import org.gardarel.quran.meaning.R;

public class ThemeOverlayHelper {
	public static final int[] THEME_ATTRS = new int[]{
			android.R.attr.theme,
			R.attr.theme
	};

	public static final int[] MATERIAL_THEME_OVERLAY_ATTRS = new int[]{
			R.attr.materialThemeOverlay
	};

	/**
	 * Returns the context unchanged when no overlay is set, or when it is a ContextThemeWrapper whose getThemeResId() already
	 * equals the overlay, so it is never wrapped twice.
	 */
	public static Context wrapWithThemeOverlay(
			Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray ta =
				context.obtainStyledAttributes(
						attrs, MATERIAL_THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
		boolean wrapAlreadyApplied;
		int themeOverlay = ta.getResourceId(0, 0);
		ta.recycle();

		if (context instanceof ContextThemeWrapper) {
			wrapAlreadyApplied = ((ContextThemeWrapper) context).getThemeResId() == themeOverlay;
		} else {
			wrapAlreadyApplied = false;
		}

		if (themeOverlay != 0 && !wrapAlreadyApplied) {
			// The context should be wrapped as it has an overlay in the current theme.
			ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, themeOverlay);
			// Apply the view's own android:theme or app:theme on top of the overlay.
			TypedArray themeArray = context.obtainStyledAttributes(attrs, THEME_ATTRS);
			int androidThemeId = themeArray.getResourceId(0, 0);
			int appThemeId = themeArray.getResourceId(1, 0);
			themeArray.recycle();
			// android:theme wins over app:theme. It is applied with force after the overlay, so
			// the view's own theme overrides the overlay's values.
			if (androidThemeId == 0) {
				androidThemeId = appThemeId;
			}
			if (androidThemeId != 0) {
				wrappedContext.getTheme().applyStyle(androidThemeId, true);
			}
			return wrappedContext;
		} else {
			// We shouldn't wrap the context.
			return context;
		}
	}
}
