/*
 * Wraps an inflated row view for a RecyclerView without looking up any child views, so the row
 * shows only its layout.
 */
package com.dalletia.spiritconnect.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CommonLoadingViewHolder extends RecyclerView.ViewHolder {
    public CommonLoadingViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
