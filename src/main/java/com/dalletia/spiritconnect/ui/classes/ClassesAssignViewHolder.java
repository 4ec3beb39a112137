/*
 * Holds one item view for a RecyclerView without adding fields or behaviour.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClassesAssignViewHolder extends RecyclerView.ViewHolder {
    public ClassesAssignViewHolder (View v) {
        super(v);
    }
}
