/*
 * Holds a RecyclerView row whose layout carries a txt_title TextView, looked up once when the
 * holder is created so binding code can reuse it.
 */
package com.dalletia.spiritconnect.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;

public class CommonRecycleTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView txt_title;

    public CommonRecycleTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        // findViewById gives null if the inflated layout has no txt_title, so a wrong layout only
        // fails later, when the title is set.
        txt_title = itemView.findViewById(R.id.txt_title);
    }
}
