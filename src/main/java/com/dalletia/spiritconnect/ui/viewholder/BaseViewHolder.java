package com.dalletia.spiritconnect.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder whose whole row reports taps to one listener; setting a new listener replaces the
 * old one.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public interface OnClickListener {
        void onClick(View view);
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnClickListener(BaseViewHolder.OnClickListener listener) {
        // A View holds one click listener, so each call replaces the one set before.
        itemView.setOnClickListener(listener::onClick);
    }
}
