/*
 * Shared by the wrappers when they are attached. It passes the attach on to the inner adapter, and
 * for a GridLayoutManager it swaps in a span-size lookup that asks the wrapper's callback. The
 * callback also receives the previous lookup, so ordinary items keep their spans.
 */
package com.valrivik.adapter.recyclerview.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Gives the whole row of a grid to the items that a wrapper adds itself.
 */
class WrapperUtils {

    /**
     * Receives the grid, the lookup in place before the wrapper, and a position in the wrapper's
     * own numbering.
     */
    interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }

    static void onAttachedToRecyclerView(RecyclerView.Adapter innerAdapter, RecyclerView recyclerView, final SpanSizeCallback callback) {
        // The inner adapter is told first, so a lookup it installs becomes the oldLookup the
        // wrapper falls back to.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Keeps the lookup captured before replacement, so a chain of wrappers asks
                    // each inner level in turn.
                    return callback.getSpanSize(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }
}
