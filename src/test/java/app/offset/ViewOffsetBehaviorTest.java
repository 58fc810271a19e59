/*
 * Checks that ViewOffsetBehavior keeps a top offset on its child. An offset set before layout is
 * stored and applied once the child is laid out; one set afterwards moves the child at once and
 * survives another layout.
 */
package app.offset;

import static org.junit.Assert.*;

import android.view.View;
import android.view.View.MeasureSpec;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewOffsetBehaviorTest {
    /**
     * requestLayout first, so the measure and layout calls run again on children that were laid
     * out before.
     */
    private static void layout(CoordinatorLayout parent) {
        parent.requestLayout();
        parent.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
    }

    @Test
    public void offsetSetBeforeFirstLayoutIsAppliedAndKeptAcrossRelayout() {
        CoordinatorLayout parent = new CoordinatorLayout(ApplicationProvider.getApplicationContext());
        View child = new View(parent.getContext());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        params.topMargin = 10;
        ViewOffsetBehavior<View> behavior = new ViewOffsetBehavior<>();
        params.setBehavior(behavior);
        parent.addView(child, params);

        // The child has not been laid out yet, so setTopOffset reports false.
        assertFalse(behavior.setTopOffset(30));
        layout(parent);
        assertEquals(30, behavior.getTopOffset());
        // Top margin 10 plus offset 30 gives 40.
        assertEquals(40, child.getTop());

        assertTrue(behavior.setTopOffset(50));
        // 10 + 50 = 60 takes effect with no new layout, and the relayout below keeps it.
        assertEquals(60, child.getTop());
        layout(parent);
        assertEquals(60, child.getTop());
    }
}
