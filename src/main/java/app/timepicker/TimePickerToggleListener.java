/*
 * Listener for a toggle button group, bound to a time picker view; its callback ignores every
 * checked change, so toggling has no effect here.
 */
package app.timepicker;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.timepicker.TimePickerView;

public class TimePickerToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final TimePickerView view;

    public TimePickerToggleListener(TimePickerView view) {
        this.view = view;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
    }
}
