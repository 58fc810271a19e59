/*
 * Lays out RadialViewGroup and ClockFaceView in an activity under Robolectric. It checks the ring
 * placement of children, the radius that ClockFaceLayoutListener applies, and the accessibility
 * info that ClockFaceAccessibilityDelegate adds to clock values. show gives a view a 201 by 201
 * box and idles the main looper so pending layout runs before the asserts.
 */
package app.timepicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.timepicker.ClockFaceView;

import org.gardarel.quran.meaning.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadialViewGroupTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void show(View view) {
        activity.setContentView(view, new LayoutParams(201, 201));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void childrenGoEvenlyAroundTheCenterAndSkipOnesStayOff() {
        RadialViewGroup group = new RadialViewGroup(activity, null);
        // Here 80 is the distance each ringed child's center is expected to sit from the center
        // view's.
        group.offset = 80;
        show(group);
        View[] children = new View[5];
        for (int i = 0; i < 5; i++) {
            children[i] = new View(activity);
            // The child at index 2 is tagged skip and is expected to stay out of the ring.
            children[i].setTag(i == 2 ? "skip" : null);
            group.addView(children[i], new LayoutParams(20, 20));
        }
        shadowOf(Looper.getMainLooper()).idle();

        View center = group.findViewById(R.id.circle_center);
        // Each row holds a child index and the x and y offset of that child's center from the
        // circle center: four children 90 degrees apart, starting at the top and going clockwise.
        int[][] ring = {{0, 0, -80}, {1, 80, 0}, {3, 0, 80}, {4, -80, 0}};
        for (int[] place : ring) {
            View child = children[place[0]];
            // Doubled centers (left + right) are compared so no division is needed, with a
            // tolerance of 2 for rounding.
            assertEquals(center.getLeft() + center.getRight() + 2 * place[1], child.getLeft() + child.getRight(), 2);
            assertEquals(center.getTop() + center.getBottom() + 2 * place[2], child.getTop() + child.getBottom(), 2);
        }
        // The skipped child keeps top 0 instead of a place on the ring.
        assertEquals(0, children[2].getTop());
    }

    @Test
    public void layoutListenerAppliesTheRadiusOnceTheFaceIsShown() {
        ClockFaceView face = new ClockFaceView(activity, null);
        // These feed the expected 100 - 10 - 5 = 85 below: half the 201-pixel size rounded down,
        // less the selector radius and the padding.
        face.handView.selectorRadius = 10;
        face.handPadding = 5;
        ClockFaceLayoutListener listener = new ClockFaceLayoutListener(face);
        face.getViewTreeObserver().addOnPreDrawListener(listener);
        // Before the face is shown, onPreDraw still returns true so drawing goes on, and offset
        // stays 0.
        assertTrue(listener.onPreDraw());
        assertEquals(0, face.offset);

        show(face);
        assertEquals(100 - 10 - 5, face.offset);
        assertEquals(85, face.handView.circleRadius);
        // Padding 0 followed by a new layout leaves offset at 85, so later layouts do not
        // recompute it.
        face.handPadding = 0;
        face.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(85, face.offset);
    }

    @Test
    public void accessibilityDelegateSetsItemInfoAndTraversalOrder() {
        ClockFaceView face = new ClockFaceView(activity, null);
        for (int i = 0; i < 2; i++) {
            TextView value = new TextView(activity);
            // Each value carries its index in the material_value_index tag, and the asserts expect
            // it back as the column index.
            value.setTag(R.id.material_value_index, i);
            value.setSelected(i == 1);
            ViewCompat.setAccessibilityDelegate(value, new ClockFaceAccessibilityDelegate(face));
            face.valueViews.put(i, value);
        }
        AccessibilityNodeInfo first = face.valueViews.get(0).createAccessibilityNodeInfo();
        AccessibilityNodeInfo second = face.valueViews.get(1).createAccessibilityNodeInfo();

        assertEquals(0, first.getCollectionItemInfo().getColumnIndex());
        assertNull(first.getTraversalAfter());
        assertEquals(1, second.getCollectionItemInfo().getColumnIndex());
        assertTrue(second.getCollectionItemInfo().isSelected());
        // The second value's traversal-after node is the first value's, so accessibility services
        // visit the values in index order.
        assertEquals(face.valueViews.get(0).createAccessibilityNodeInfo(), second.getTraversalAfter());
    }
}
