/*
 * Accessibility support for the clock face's value views. It reads each view's position from a
 * tag, makes screen readers visit it after the previous value view, and reports it as a cell in a
 * one-row collection with its selected state.
 */
package app.timepicker;

import android.os.Build;
import android.view.View;

import com.google.android.material.timepicker.ClockFaceView;

import org.gardarel.quran.meaning.R;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class ClockFaceAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final ClockFaceView clockFace;

    public ClockFaceAccessibilityDelegate(ClockFaceView clockFace) {
        this.clockFace = clockFace;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // The tag must hold an Integer; if it is missing, the unboxing cast throws.
        int index = (int) host.getTag(R.id.material_value_index);
        if (index > 0) {
            // Index 0 has no predecessor; for index 3, traversal comes after valueViews entry 2.
            View acc = clockFace.valueViews.get(index - 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                info.setTraversalAfter(acc);
            }
        }
        // Arguments are row 0, row span 1, column index, column span 1, not a heading, and the
        // host's selected state.
        info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, index, 1, false, host.isSelected()));
    }
}
