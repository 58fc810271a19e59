package app.tabs.indicator;

import android.view.View;

/**
 * just a simple content-free {@link View}.
 */
public class TabIndicatorView extends View {

}
