// Stand-in for android.support.wear:wear (not served): a RecyclerView that can pad its ends so the
// first and last items can scroll to the centre of a round screen.
package android.support.wear.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WearableRecyclerView extends RecyclerView {

    private boolean edgeItemsCentering;

    public WearableRecyclerView(Context context) {
        super(context);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEdgeItemsCenteringEnabled(boolean enabled) {
        edgeItemsCentering = enabled;
        setClipToPadding(!enabled);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (edgeItemsCentering && getChildCount() > 0) {
            // Half the list less half an item above the first and below the last; a changed padding
            // moves the rows with it, and they are laid out again at once (a layout request made
            // from onLayout is dropped).
            int pad = Math.max(0, (b - t - getChildAt(0).getHeight()) / 2);
            if (pad != getPaddingTop()) {
                offsetChildrenVertical(pad - getPaddingTop());
                setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                super.onLayout(changed, l, t, r, b);
            }
        }
    }
}
