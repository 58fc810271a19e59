// Stand-in for material's ClockFaceView, which material 1.4.0 keeps package-private: a public clock
// face on the app's own RadialViewGroup, with only the members that app.timepicker reads.
package com.google.android.material.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import app.timepicker.RadialViewGroup;

public class ClockFaceView extends RadialViewGroup {
    /** The face's value views, by value index. */
    public final SparseArray<TextView> valueViews = new SparseArray<>();
    /** The hand drawn over the face. */
    public final ClockHandView handView;
    /** Padding between the hand's selector and the face's edge, in pixels. */
    public int handPadding;

    public ClockFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Here valueViews stays empty and handView is never added as a child; material's face
        // inflates both.
        handView = new ClockHandView(context);
    }
}
