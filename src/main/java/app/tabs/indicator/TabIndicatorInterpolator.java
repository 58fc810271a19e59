package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * This "indicator interpolator" adds simple sin/cos interpolation to the MD TabLayout's tab
 * indicator.
 */
public class TabIndicatorInterpolator {

  /**
   * Moves only the horizontal edges between the two tab titles; the two edges use different easing
   * curves, so the indicator stretches in mid-swipe.
   */
  public void setIndicatorBoundsForOffset(TabLayout tabLayout, View startTitle, View endTitle, float progress,
      Drawable indicator) {
    RectF startRect = calculateIndicatorWidthForTab(tabLayout, startTitle);
    RectF endRect = calculateIndicatorWidthForTab(tabLayout, endTitle);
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
    indicator.setBounds(com.google.android.material.animation.AnimationUtils.lerp((int) startRect.left, (int) endRect.left, left),
        indicator.getBounds().top,
        com.google.android.material.animation.AnimationUtils.lerp((int) startRect.right, (int) endRect.right, right),
        indicator.getBounds().bottom);
  }

  /**
   * Cosine ease-in: 0 at 0, about 0.293 at 0.5 and 1 at 1. It starts slowly and ends fast, the
   * mirror of the sine curve.
   */
  public static float easeIn(final float progress) {
    return (float) (1 - Math.cos(progress * Math.PI / 2));
  }

  /**
   * The title's bounds: its content width centred in the tab (at least 24dp), or the whole tab
   * when the indicator spans the full tab width.
   */
  private static RectF calculateIndicatorWidthForTab(TabLayout tabLayout, View tab) {
    if (tab == null) {
      return new RectF();
    }
    if (!tabLayout.isTabIndicatorFullWidth() && tab instanceof TabLayout.TabView) {
      android.view.ViewGroup tabView = (android.view.ViewGroup) tab;
      boolean found = false;
      int left = 0;
      int right = 0;
      for (int i = 0; i < tabView.getChildCount(); i++) {
        View child = tabView.getChildAt(i);
        if (child.getVisibility() == View.VISIBLE) {
          left = found ? Math.min(left, child.getLeft()) : child.getLeft();
          right = found ? Math.max(right, child.getRight()) : child.getRight();
          found = true;
        }
      }
      int minWidth = (int) (24 * tab.getResources().getDisplayMetrics().density);
      int contentWidth = Math.max(right - left, minWidth);
      int centerX = (tab.getLeft() + tab.getRight()) / 2;
      return new RectF(centerX - contentWidth / 2, tab.getTop(), centerX + contentWidth / 2,
          tab.getBottom());
    }
    return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
  }
}
