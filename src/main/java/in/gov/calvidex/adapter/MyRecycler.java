/*
 * A RecyclerView whose vertical scroll range reads as 0 until enableVerticalScroll(true) is
 * called, after which it reports the normal range. The flag starts as false, so the range is 0 by
 * default.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecycler extends RecyclerView {
    private boolean verticalScrollingEnabled = false;

    public MyRecycler(Context context) {
        super(context);
    }

    public MyRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableVerticalScroll(boolean b) {
        verticalScrollingEnabled = b;
    }

    public boolean isVerticalScrollingEnabled() {
        return (verticalScrollingEnabled);
    }

    @Override
    public int computeVerticalScrollRange() {
        // A range of 0 leaves the vertical scrollbar nothing to measure.
        if (isVerticalScrollingEnabled())
            return (super.computeVerticalScrollRange());
        return 0;
    }
}
