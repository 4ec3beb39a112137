/*
 * RecyclerView holder with public slots for a staff-request row's avatar, name, role, time and
 * buttons. The constructor only passes the view to the superclass and fills no field, so whoever
 * creates it must assign them.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.ui.component.button.CTAButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class StaffRequestViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView img_avatar;
    public TextView txt_name;
    public TextView txt_request_role;
    public TextView txt_application_time;

    public ImageButton btn_reject;
    public CTAButton btn_auth_edit;
    public CTAButton btn_approve;

    public StaffRequestViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
