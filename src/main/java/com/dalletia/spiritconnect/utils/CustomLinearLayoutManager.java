package com.dalletia.spiritconnect.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose own scrolling can be turned off, for lists that sit inside a
 * scroll view and scroll with it.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled;

    public CustomLinearLayoutManager(Context context, boolean isScrollEnabled) {
        super(context);
        this.isScrollEnabled = isScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // With false the list never scrolls vertically on its own. With true,
        // LinearLayoutManager's own rule applies, which holds only in vertical orientation.
        return isScrollEnabled && super.canScrollVertically();
    }
}
