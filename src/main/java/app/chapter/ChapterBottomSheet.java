package app.chapter;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterBottomSheet extends com.google.android.material.bottomsheet.a_2 {
    public ChapterBottomSheet(Context context) {
        super(context);
        Intrinsics.d(context, "context");
    }

	@Override
	public void onStart() {
		super.onStart();
		// g is read only after d() has run for a null g.
		if (g == null) {
			d();
		}

		g.B(3);
	}
}
