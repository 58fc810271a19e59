package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * This "indicator interpolator" adds simple sin/cos interpolation to the MD TabLayout's tab
 * indicator.
 */
public class TabIndicatorInterpolator extends com.google.android.material.tabs.a_2 {

  /**
   * Moves only the horizontal edges between the two tab titles; the two edges use different easing
   * curves, so the indicator stretches in mid-swipe.
   */
  @Override
  public void b(TabLayout tabLayout, View startTitle, View endTitle, float progress,
      Drawable indicator) {
    RectF startRect = com.google.android.material.tabs.a_2.a(tabLayout, startTitle);
    RectF endRect = com.google.android.material.tabs.a_2.a(tabLayout, endTitle);
    final float left;
    final float right;
    // The edge in the direction of travel leads, the other one trails behind.
    if (startRect.left < endRect.left) {
      // Moving right, the right edge leads: at progress 0.5 it has a weight of about 0.707, while
      // the left edge has about 0.293. Both weights are 0 at progress 0 and 1 at progress 1.
      left = easeIn(progress);
      right = (float) Math.sin(progress * Math.PI / 2);
    } else {
      left = (float) Math.sin(progress * Math.PI / 2);
      right = easeIn(progress);
    }
    // Top and bottom come from the current bounds, so vertical placement is left as it was. Edge
    // positions are truncated to int.
    indicator.setBounds(m1.a_2.a((int) startRect.left, (int) endRect.left, left),
        indicator.getBounds().top,
        m1.a_2.a((int) startRect.right, (int) endRect.right, right),
        indicator.getBounds().bottom);
  }

  /**
   * Cosine ease-in: 0 at 0, about 0.293 at 0.5 and 1 at 1. It starts slowly and ends fast, the
   * mirror of the sine curve.
   */
  public static float easeIn(final float progress) {
    return (float) (1 - Math.cos(progress * Math.PI / 2));
  }
}
