/*
 * Caches the views of one machine row, looked up once at construction so the adapter can fill them
 * on every bind without searching again. txt_type may be null when the row layout has no such id,
 * which the adapter checks for. Click handling comes through the inherited setOnClickListener.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

public class MachineHomeViewHolder extends BaseViewHolder {

    public LinearLayout layout_main;
    public ImageView img_machine, img_indicator;
    public TextView txt_nick_name, txt_type, txt_model, txt_update_time;

    public MachineHomeViewHolder(View view) {
        super(view);
        layout_main = view.findViewById(R.id.layout_main);
        img_machine = view.findViewById(R.id.img_machine);
        img_indicator = view.findViewById(R.id.img_indicator);
        txt_nick_name = view.findViewById(R.id.txt_nick_name);
        txt_type = view.findViewById(R.id.txt_type);
        txt_model = view.findViewById(R.id.txt_model);
        txt_update_time = view.findViewById(R.id.txt_update_time);
    }
    
}
