/*
 * A bottom sheet dialog that opens fully expanded each time it starts, after the base onStart has
 * set it up.
 */
package app.chapter;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ChapterBottomSheet extends com.google.android.material.bottomsheet.BottomSheetDialog {
    public ChapterBottomSheet(Context context) {
        super(context);
    }

	@Override
	public void onStart() {
		super.onStart();

		getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
	}
}
