// Stand-in for the fast-scroll library (com.l4digital.fastscroll), which no registry here serves:
// a RecyclerView that, while it scrolls, shows the section text of its first visible row in a
// small label, when its adapter is a FastScroller.SectionIndexer.
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows only a text label at the top right while scrolling, whereas the library's view adds a
 * handle and bubble that can be dragged, which this stub lacks.
 */
public class FastScrollRecyclerView extends RecyclerView {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence sectionText;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter<?> adapter = getAdapter();
        int first = getChildCount() > 0 ? getChildAdapterPosition(getChildAt(0)) : NO_POSITION;
        sectionText = adapter instanceof FastScroller.SectionIndexer && first != NO_POSITION
                ? ((FastScroller.SectionIndexer) adapter).getSectionText(first) : null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            sectionText = null;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (sectionText != null && getScrollState() != SCROLL_STATE_IDLE) {
            canvas.drawText(sectionText.toString(), getWidth() - getPaddingRight(),
                    getPaddingTop() - labelPaint.ascent(), labelPaint);
        }
    }
}
