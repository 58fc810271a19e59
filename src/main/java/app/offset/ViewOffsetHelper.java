package app.offset;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Holds the laid-out position and the wanted offsets of a view.
 */
public class ViewOffsetHelper {
	public int layoutTop;
	public int layoutLeft;
	public int topOffset;
	public int leftOffset;
	public final View view;

	public ViewOffsetHelper(final View view) {
		this.view = view;
	}

	/**
	 * Apply the current offsets to the associated view.
	 */
	public void onViewLayout() {
		// Now offset us correctly to be in the correct position
		View view = this.view;
		// Passes the wanted displacement minus the current one: layoutTop 100, getTop 110 and
		// topOffset 20 give 10.
		ViewCompat.offsetTopAndBottom(view, this.topOffset - (view.getTop() - this.layoutTop));
		View leftView = this.view;
		ViewCompat.offsetLeftAndRight(leftView, this.leftOffset - (leftView.getLeft() - this.layoutLeft));
	}
}
