/*
 * Wraps an inflated row view for a RecyclerView with no child lookups, so the row adds only its
 * layout's space.
 */
package com.dalletia.spiritconnect.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceViewHolder extends RecyclerView.ViewHolder {
    public SpaceViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
