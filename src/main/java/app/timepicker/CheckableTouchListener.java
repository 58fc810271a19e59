/*
 * Touch listener that hands events to a gesture detector only while the touched view is checked;
 * the time picker view given to the constructor is not kept.
 */
package app.timepicker;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.google.android.material.timepicker.TimePickerView;

public class CheckableTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public CheckableTouchListener(TimePickerView view, GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An unchecked view never reaches the detector, and the event is reported as unhandled; v
        // must implement Checkable or the cast throws.
        return ((Checkable) v).isChecked() && detector.onTouchEvent(event);
    }

}
