/*
 * Plain holder for one option row; the adapter reaches the button through itemView, so no child
 * views are cached.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BottomOptionViewHolder extends RecyclerView.ViewHolder {
    public BottomOptionViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
