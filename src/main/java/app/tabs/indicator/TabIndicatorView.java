/*
 * A View with no drawing or state of its own; each constructor only forwards to the matching View
 * constructor, so it can be built in code or inflated from layout XML.
 */
package app.tabs.indicator;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;

/**
 * just a simple content-free {@link View}.
 */
public class TabIndicatorView extends View {

  public TabIndicatorView(Context context) {
    super(context);
  }

  public TabIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
