/*
 * Holds the views of one newsletter row, found once by id from the item view so that
 * NewsletterRecyleAdapter can set the category icon, title, publish date, recipient line and body
 * on each bind. Click handling is inherited from BaseViewHolder.
 */
package com.dalletia.spiritconnect.ui.member;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

public class NewsletterViewHolder extends BaseViewHolder {

    public ImageView img_category;
    public TextView txt_title;
    public TextView txt_publish_date;
    public TextView txt_recipient;
    public TextView txt_content;


    public NewsletterViewHolder(@NonNull View itemView) {
        super(itemView);

        img_category = itemView.findViewById(R.id.img_category);
        txt_title = itemView.findViewById(R.id.txt_title);
        txt_publish_date = itemView.findViewById(R.id.txt_publish_date);
        txt_recipient = itemView.findViewById(R.id.txt_recipient);
        txt_content = itemView.findViewById(R.id.txt_content);
    }
}
