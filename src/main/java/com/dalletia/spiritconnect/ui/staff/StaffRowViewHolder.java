/*
 * Holder for the row_staff layout that looks up the avatar, name, role, join-date and edit-button
 * views once, when it is built. StaffRowRecycleAdapter creates it and casts bound holders to it.
 * Any field is null if the layout lacks that id.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

public class StaffRowViewHolder extends BaseViewHolder {
    public MyCircleImageView img_avatar;
    public TextView txt_name;
    public TextView txt_role;
    public TextView txt_join_date;
    public ImageButton btn_auth_edit;

    public StaffRowViewHolder(@NonNull View itemView) {
        super(itemView);

        img_avatar = itemView.findViewById(R.id.img_avatar);
        txt_name = itemView.findViewById(R.id.txt_name);
        txt_role = itemView.findViewById(R.id.txt_role);
        txt_join_date = itemView.findViewById(R.id.txt_join_date);
        btn_auth_edit = itemView.findViewById(R.id.btn_auth_edit);
    }
}
