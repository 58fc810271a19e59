package app.offset;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior that keeps a top offset for its view across layouts.
 *
 * @param <V> the type of view that is the target of this behavior
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
	/**
	 * Null until the first layout pass. Offsets set before then wait in pendingTopOffset.
	 */
	public ViewOffsetHelper offsetHelper;
	public int pendingTopOffset = 0;

	// region constructor

	/**
	 * Creates a new {@link ViewOffsetBehavior}
	 */
	public ViewOffsetBehavior() {
		super();
	}

	/**
	 * Creates a new {@link ViewOffsetBehavior} with the given {@link Context} and {@link AttributeSet}
	 *
	 * @param context Context
	 * @param attrs   AttributeSet
	 */
	public ViewOffsetBehavior(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// endregion

	/**
	 * Override this method to lay out the provided view onto the parent and provided
	 * layout direction.
	 *
	 * @param parent          the parent to lay out this view inside
	 * @param child           the child to lay out
	 * @param layoutDirection the layout direction to use
	 */
	public void layoutChild(final CoordinatorLayout parent, final V child, final int layoutDirection) {
		parent.onLayoutChild(child, layoutDirection);
	}

	/**
	 * Lays the child out normally, then records its base position again and reapplies the offsets,
	 * so a relayout keeps the shift.
	 */
	@Override
	public boolean onLayoutChild(final CoordinatorLayout parent, final V child, final int layoutDirection) {
		// layout the child
		layoutChild(parent, child, layoutDirection);

		// apply offsets
		if (offsetHelper == null) {
			offsetHelper = new ViewOffsetHelper(child);
		}
		// record where the view was laid out
		ViewOffsetHelper helper = offsetHelper;
		// Read only after layoutChild, so the base is the fresh layout position and not the
		// earlier offset one.
		helper.layoutTop = helper.view.getTop();
		helper.layoutLeft = helper.view.getLeft();
		offsetHelper.onViewLayout();

		// Zero means nothing is queued; a new helper already starts at 0. The queued value is
		// cleared once applied.
		int pendingOffset = pendingTopOffset;
		if (pendingOffset != 0) {
			ViewOffsetHelper pendingHelper = offsetHelper;
			if (pendingHelper.topOffset != pendingOffset) {
				pendingHelper.topOffset = pendingOffset;
				pendingHelper.onViewLayout();
			}
			pendingTopOffset = 0;
		}

		return true;
	}

	/**
	 * Gets the top offset, if set.
	 *
	 * @return top offset, or 0
	 */
	public int getTopOffset() {
		ViewOffsetHelper helper = offsetHelper;
		return helper != null ? helper.topOffset : 0;
	}

	/**
	 * Sets the top offset.
	 *
	 * @param offset top offset to set
	 * @return {@code true} if the offset has been changed, {@code false} otherwise
	 */
	public boolean setTopOffset(int offset) {
		ViewOffsetHelper helper = offsetHelper;
		boolean changed = false;
		if (helper != null) {
			if (helper.topOffset != offset) {
				helper.topOffset = offset;
				helper.onViewLayout();
				changed = true;
			}
			return changed;
		}
		// Before the first layout the value is only queued, so false is returned even when it
		// differs.
		pendingTopOffset = offset;
		return false;
	}
}
