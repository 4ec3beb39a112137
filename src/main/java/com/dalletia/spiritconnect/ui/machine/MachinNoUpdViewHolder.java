/*
 * Holds the views of one machine row (picture, nickname, machine name, type and model texts, and a
 * connect button), looked up once when the holder is created so binding code can set them directly
 * without repeated findViewById calls.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

public class MachinNoUpdViewHolder extends BaseViewHolder {
  public ImageView img_machine;
  public TextView txt_nick_name, txt_machine_name, txt_type, txt_model;
  public CTAButton btn_connect;
  public MachinNoUpdViewHolder(View itemView) {
    super(itemView);
    img_machine = itemView.findViewById(R.id.img_machine);
    txt_nick_name = itemView.findViewById(R.id.txt_nick_name);
    txt_machine_name = itemView.findViewById(R.id.txt_machine_name);
    txt_type = itemView.findViewById(R.id.txt_type);
    txt_model = itemView.findViewById(R.id.txt_model);
    btn_connect = itemView.findViewById(R.id.btn_connect);
  }
}
