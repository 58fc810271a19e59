/*
 * Checks where TabIndicatorInterpolator puts the indicator between tabs laid out at 0..100 and
 * 200..300. At progress 0 it matches the start tab, at 1 the end tab, and in between the edge on
 * the side it travels toward leads. Travel in both directions is checked.
 */
package app.tabs.indicator;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.gardarel.quran.meaning.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabIndicatorInterpolatorTest {
    private final TabLayout tabs = new TabLayout(
            new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme));
    private final View first = tab(0, 100);
    private final View second = tab(200, 300);

    /**
     * Lays a bare view out at fixed horizontal bounds, 48 pixels high, without adding it to tabs.
     */
    private View tab(int left, int right) {
        View tab = new View(tabs.getContext());
        tab.layout(left, 0, right, 48);
        return tab;
    }

    private Rect bounds(View start, View end, float progress) {
        Drawable indicator = new ColorDrawable();
        // Only left and right are expected to change, so the vertical bounds 44..48 must come back
        // as set.
        indicator.setBounds(0, 44, 0, 48);
        new TabIndicatorInterpolator().setIndicatorBoundsForOffset(tabs, start, end, progress, indicator);
        return indicator.getBounds();
    }

    @Test
    public void edgesGoFromStartToEndTabAndTheLeadingEdgeMovesFirst() {
        assertEquals(new Rect(0, 44, 100, 48), bounds(first, second, 0));
        assertEquals(new Rect(200, 44, 300, 48), bounds(first, second, 1));
        // halfway the leading edge (right, then left) has gone 141 of 200, the other one 59
        assertEquals(new Rect(59, 44, 241, 48), bounds(first, second, 0.5f));
        // Reversed direction: the start is now the tab at 200..300.
        assertEquals(new Rect(200, 44, 300, 48), bounds(second, first, 0));
        assertEquals(new Rect(0, 44, 100, 48), bounds(second, first, 1));
        // Moving left gives the same halfway rectangle, with the left edge now the leading one.
        assertEquals(new Rect(59, 44, 241, 48), bounds(second, first, 0.5f));
    }
}
