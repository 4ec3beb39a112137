/*
 * Shows one machine record in a bottom-sheet layout (converted type plus model, name, MAC address
 * and image) and reports the user's choice to a single listener. The constructor inflates the
 * layout and wires both buttons. setData stores the record and fills the views. Close and submit
 * each dismiss the dialog first, then call onDismiss or onSubmit with the stored record. onSubmit
 * receives null unless setData was called before the submit button is pressed.
 */
package com.dalletia.spiritconnect.ui.machine;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgGetMachineNameRes;
import com.dalletia.spiritconnect.ui.component.BaseDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.squareup.picasso.Picasso;

public class MachineEditDialog extends BaseDialog {

    private String TAG = "dialog_machine_edit";
    private OnActionListener onActionListener = null;

    private TextView txt_model_type, txt_name, txt_mac_address;
    private ImageButton btn_close;
    private CTAButton btn_submit;
    private ImageView img_machine;
    private OrgGetMachineNameRes mData;
    private LinearLayout layout_main;

    public MachineEditDialog(Context context) {
        super(context, R.layout.bottom_sheet_machine_add);
        initView();
    }

    private void initView() {
        layout_main = findViewById(R.id.layout_main);
        mGeneralUtil.setTabletLayoutMargin(layout_main, 2);
        // Only tablets get the bordered rounded background; the margin helper above runs on every
        // device.
        if (mGeneralUtil.isTablet()) {
            layout_main.setBackground(mContext.getResources().getDrawable(R.drawable.bg_r24_border_gray10, null));
        }

        txt_model_type = findViewById(R.id.txt_model_type);
        txt_name = findViewById(R.id.txt_name);
        txt_mac_address = findViewById(R.id.txt_mac_address);
        img_machine = findViewById(R.id.img_machine);
        btn_close = findViewById(R.id.btn_close);
        btn_submit = findViewById(R.id.btn_submit);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the callback, so the dialog closes even when no
                // listener is registered.
                dismiss();
                if(onActionListener!=null){
                    onActionListener.onDismiss();
                }
            }
        });
        btn_submit.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton b) {
                dismiss();
                if (onActionListener != null) {
                    // mData is whatever setData last stored, or null if it was never called.
                    onActionListener.onSubmit(mData);
                }
            }
        });
    }

    public void setSubmitText(String str) {
        // setBtnText returns the button itself, so the label change and the layout reset run as
        // one chain.
        btn_submit.setBtnText(str).resetLayout();
    }

    public void setSubmitListener(OnActionListener mOnActionListener) {
        // Only one listener is held; a later call replaces the earlier one, and it receives both
        // submit and close events.
        this.onActionListener = mOnActionListener;
    }

    public interface OnActionListener {
        void onSubmit(OrgGetMachineNameRes mData);
        void onDismiss();
    }

    public void setData(OrgGetMachineNameRes machine) {
        mData = machine;

        // For example, a converted type "Grinder" and model "X2" would show as "Grinder X2"; the
        // separating space is always inserted.
        txt_model_type.setText(mConversionUtil.getMachineType(machine.machine_type) + " " + machine.machine_model);
        txt_name.setText(machine.machine_name);
        txt_mac_address.setText(machine.mac_address);
        // Picasso fetches the image asynchronously, so the ImageView may stay empty briefly after
        // the text fields are filled.
        Picasso.get().load(machine.machine_image_url).into(img_machine);

    }

}
