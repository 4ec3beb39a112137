/*
 * Wraps one page view for ClassBoardAdapter, which builds it around a GridLayout and reads it back
 * through itemView.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ClassBoardViewHolder extends RecyclerView.ViewHolder{
    public ClassBoardViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
