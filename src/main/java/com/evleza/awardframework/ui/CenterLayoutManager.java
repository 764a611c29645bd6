/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the RecyclerView
 * and move at a fixed time per pixel.
 */
package com.evleza.awardframework.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
        // startSmoothScroll stops any scroller already running, so this centring scroller replaces
        // the one that super started.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context){
            super(context);
        }
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the view's centre to the box's centre. A box of 0..1000
            // and a view at 1200..1400 give 500 - 1300 = -800, moving the view 800 px back.
            // snapPreference is ignored.
            return boxStart+(boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Gives milliseconds per pixel: at 320 dpi that is 0.5 ms, so 1000 px takes about 500
            // ms.
            return 160f/displayMetrics.densityDpi;
        }
    }
}
