// Stand-in for material's ClockHandView, which material 1.4.0 keeps package-private: the hand of
// ClockFaceView, with only the members that app.timepicker reads.
package com.google.android.material.timepicker;

import android.content.Context;
import android.view.View;

public class ClockHandView extends View {
    /** Radius of the selector circle at the hand's end, in pixels. */
    public int selectorRadius;
    /** Distance from the centre to the selector's centre, in pixels. */
    public int circleRadius;

    /**
     * Both radii stay 0 here, while material's reads them from style attributes.
     */
    public ClockHandView(Context context) {
        super(context);
    }
}
