/*
 * Pre-draw hook that waits until the clock face is shown, then unregisters itself and sets the
 * ring radius to half the face's height minus the selector radius and hand padding.
 */
package app.timepicker;

import android.view.ViewTreeObserver;

import com.google.android.material.timepicker.ClockFaceView;

public class ClockFaceLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    public final ClockFaceView clockFace;

    public ClockFaceLayoutListener(ClockFaceView clockFace) {
        this.clockFace = clockFace;
    }

    @Override
    public boolean onPreDraw() {
        // While hidden, the listener stays registered and lets drawing go on, so it tries again on
        // a later frame.
        if (!clockFace.isShown()) {
            return true;
        }

        clockFace.getViewTreeObserver().removeOnPreDrawListener(this);

        int faceRadius = (clockFace.getHeight() / 2) - clockFace.handView.selectorRadius - clockFace.handPadding;
        // Children move and the hand redraws only on a change; for example, height 200, selector
        // 20 and padding 10 give a radius of 70.
        if (faceRadius != clockFace.offset) {
            clockFace.offset = faceRadius;
            clockFace.updateChildPositions();
            clockFace.handView.circleRadius = clockFace.offset;
            clockFace.handView.invalidate();
        }
        return true;
    }

}
