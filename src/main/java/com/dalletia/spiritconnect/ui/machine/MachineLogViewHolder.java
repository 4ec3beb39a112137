/*
 * Holds the views of one machine log row, looked up once when the holder is made, so
 * MachineLogRecycleAdapter can fill them on each bind.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;

public class MachineLogViewHolder extends RecyclerView.ViewHolder {
    /**
     * Group the adapter shows or hides as a whole, holding the machine type and name lines.
     */
    public LinearLayout layout_machin_info;
    public TextView txt_machine_type;
    public TextView txt_machine_name;


    /**
     * Log fields the adapter sets on every bind: date, time, type and message text.
     */
    public TextView txt_log_date;
    public TextView txt_log_time;
    public TextView txt_log_type;
    public TextView txt_log_msg;

    public MachineLogViewHolder(@NonNull View itemView) {
        super(itemView);
        layout_machin_info = itemView.findViewById(R.id.layout_machin_info);
        txt_machine_type = itemView.findViewById(R.id.txt_machine_type);
        txt_machine_name = itemView.findViewById(R.id.txt_machine_name);

        txt_log_date = itemView.findViewById(R.id.txt_log_date);
        txt_log_time = itemView.findViewById(R.id.txt_log_time);
        txt_log_type = itemView.findViewById(R.id.txt_log_type);
        txt_log_msg = itemView.findViewById(R.id.txt_log_msg);

    }
}
