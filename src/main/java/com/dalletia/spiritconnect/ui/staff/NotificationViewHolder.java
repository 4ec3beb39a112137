/*
 * Holds the views of one notification row, found once by id from the item view so that
 * NotificationRecycleAdapter can fill the sender image, date and time, organization names, body,
 * tag and arrow on each bind. Clicks are hooked up through BaseViewHolder.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationViewHolder extends BaseViewHolder {

    /**
     * A CircleImageView that the adapter either sets to a fixed machine image or passes to
     * WidgetUtil.setAvatar.
     */
    public CircleImageView img_sender;
    public TextView txt_publish_date_time;
    public TextView txt_main_org_name;
    public TextView txt_sub_org_name;
    public TextView txt_content;
    public TextView txt_tag;
    /**
     * Visible only on rows that have an event source and can be tapped to open a destination.
     */
    public ImageView img_arrow;

    public NotificationViewHolder(@NonNull View itemView) {
        super(itemView);

        img_sender = itemView.findViewById(R.id.img_sender);
        txt_publish_date_time = itemView.findViewById(R.id.txt_publish_date_time);
        txt_main_org_name = itemView.findViewById(R.id.txt_main_org_name);
        txt_sub_org_name = itemView.findViewById(R.id.txt_sub_org_name);
        txt_content = itemView.findViewById(R.id.txt_content);
        txt_tag = itemView.findViewById(R.id.txt_tag);
        img_arrow = itemView.findViewById(R.id.img_arrow);
    }
}
