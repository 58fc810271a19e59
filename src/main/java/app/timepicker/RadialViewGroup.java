/*
 * Layout that places its children evenly on a circle around a center child with id circle_center,
 * over a circular background. Positions are computed as ConstraintLayout circle constraints. They
 * are recomputed after inflation, and after any child is added or removed, through one posted
 * runnable. Children tagged "skip" keep whatever constraints they already have. The offset field
 * gives the radius, and a new value takes effect on the next updateChildPositions call.
 */
package app.timepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.gardarel.quran.meaning.R;

public class RadialViewGroup extends ConstraintLayout {

    /**
     * Radius in pixels from the center child to each placed child; it is read from the
     * materialCircleRadius attribute.
     */
    public int offset;
    public MaterialShapeDrawable background;


    public RadialViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadialViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);

        background = new MaterialShapeDrawable();
        // Half-size rounding on all four corners makes the background a circle, or a pill when the
        // view is not square; the fill starts out white.
        RelativeCornerSize cornerSize = new RelativeCornerSize(.5f);
        ShapeAppearanceModel.Builder shapeBuilder = new ShapeAppearanceModel.Builder(background.getShapeAppearanceModel());
        shapeBuilder.setTopLeftCornerSize(cornerSize);
        shapeBuilder.setTopRightCornerSize(cornerSize);
        shapeBuilder.setBottomRightCornerSize(cornerSize);
        shapeBuilder.setBottomLeftCornerSize(cornerSize);
        background.setShapeAppearanceModel(shapeBuilder.build());
        background.invalidateSelf();
        background.setFillColor(ColorStateList.valueOf(Color.WHITE));
        setBackground(background);

        TypedArray typedArray =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.RadialViewGroup,
                        defStyleAttr,
                        0);
        // Radius in pixels. It is 0 when not set.
        offset = typedArray.getDimensionPixelSize(R.styleable.RadialViewGroup_materialCircleRadius, 0);

        // The TypedArray is released here and must not be read after this.
        typedArray.recycle();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once inflation has added every XML child, so the first layout already has the ring
        // positions.
        updateChildPositions();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // ConstraintSet keys constraints by view id, so a child without an id could not be placed.
        if (child.getId() == View.NO_ID) {
            child.setId(View.generateViewId());
        }

        // getHandler is null before attachment, so children added then rely on onFinishInflate.
        // Removing the runnable before posting it merges a burst of adds into a single update.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler.post(updateRunnable);
        }
    }


    @Override
    public void setBackgroundColor(int color) {
        // Changes the fill of the round drawable instead of replacing the background with a plain
        // color, so the circular shape is kept.
        background.setFillColor(ColorStateList.valueOf(color));
    }

    /**
     * Kept as one instance so removeCallbacks can cancel a pending update by identity.
     */
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateChildPositions();
        }
    };

    // Spreads the children evenly on a circle around the center view; children tagged "skip" are left out.
    public void updateChildPositions() {
        int childCount = getChildCount();
        float degreesPerChild;
        float currentAngle;

        // Starts at 1 to count the center child, which is also left off the circle; each "skip"
        // tag adds one more.
        int skips = 1;
        for (int i = 0; i < childCount; i++) {
            if ("skip".equals(getChildAt(i).getTag())) {
                skips += 1;
            }
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // With 13 children, one center and no skips, each child is 360 / 12 = 30 degrees apart.
        // With nothing left to place, the divisor is zero or negative, but the loop then places no
        // child.
        degreesPerChild = 360.f / (childCount - skips);
        currentAngle = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.circle_center || "skip".equals(child.getTag())) {
                continue;
            }

            int id = child.getId();
            int r = offset;

            // In ConstraintLayout circular positioning, angle 0 points straight up and angles grow
            // clockwise.
            constraintSet.constrainCircle(id, R.id.circle_center, r, currentAngle);

            currentAngle += degreesPerChild;
        }
        constraintSet.applyTo(this);

        // applyTo has already written the constraints into the children's layout params. Any set
        // held by the layout is dropped, and a new layout pass is requested to use the params.
        setConstraintSet(null);
        requestLayout();
    }
}
