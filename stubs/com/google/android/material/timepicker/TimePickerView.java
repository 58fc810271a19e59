// Stand-in for material's TimePickerView, which material 1.4.0 keeps package-private: a plain
// layout, as the app's time-picker listeners only take it and never read it.
package com.google.android.material.timepicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TimePickerView extends ConstraintLayout {
    /**
     * This layout is empty, while material's inflates its chips and clock face.
     */
    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
