/*
 * Holds the views of one member row, looked up once by id from the item view so that
 * MemberRecycleAdapter can set the avatar, name and join date on each bind without searching
 * again. The click hookup it uses comes from BaseViewHolder.
 */
package com.dalletia.spiritconnect.ui.member;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

public class MemberViewHolder extends BaseViewHolder {

    public MyCircleImageView img_avatar;
    public TextView txt_name;
    public TextView txt_join_date;
    public TextView txt_add_by;

    public MemberViewHolder(@NonNull View itemView) {
        super(itemView);

        img_avatar = itemView.findViewById(R.id.img_avatar);
        txt_name = itemView.findViewById(R.id.txt_name);
        txt_join_date = itemView.findViewById(R.id.txt_join_date);
        txt_add_by = itemView.findViewById(R.id.txt_add_by);
    }

}
