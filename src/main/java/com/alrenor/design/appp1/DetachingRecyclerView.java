/*
 * Extends the support-library RecyclerView so that leaving the window clears its adapter; the
 * three constructors only forward to the matching superclass constructors.
 */
package com.alrenor.design.appp1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/*
* RecyclerView that removes its Adapter when it is detached from the window
* */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass teardown; true removes and recycles the views held for the old
        // adapter, so a reattached view stays empty until an adapter is set again.
        swapAdapter(null, true);
    }
}
