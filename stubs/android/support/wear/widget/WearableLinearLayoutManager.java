// Stand-in for android.support.wear:wear (not served): a vertical LinearLayoutManager that hands each
// child to a LayoutCallback after every layout pass and scroll.
package android.support.wear.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WearableLinearLayoutManager extends LinearLayoutManager {

    public abstract static class LayoutCallback {
        public abstract void onLayoutFinished(View child, RecyclerView parent);
    }

    private LayoutCallback layoutCallback;

    public WearableLinearLayoutManager(Context context) {
        // With no callback given, children keep the plain linear layout; the library's
        // one-argument constructor installs a CurvingLayoutCallback instead.
        this(context, null);
    }

    public WearableLinearLayoutManager(Context context, LayoutCallback layoutCallback) {
        super(context, VERTICAL, false);
        this.layoutCallback = layoutCallback;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        runCallback();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        runCallback();
        return scrolled;
    }

    private void runCallback() {
        if (layoutCallback == null || getChildCount() == 0) {
            return;
        }
        RecyclerView parent = (RecyclerView) getChildAt(0).getParent();
        for (int i = 0; i < getChildCount(); i++) {
            layoutCallback.onLayoutFinished(getChildAt(i), parent);
        }
    }
}
