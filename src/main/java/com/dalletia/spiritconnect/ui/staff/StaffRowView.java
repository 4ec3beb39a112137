/*
 * Self-inflating row view for one club member, built from the same row_staff layout as the
 * recycler rows. The XML constructor only inflates. The data constructor also binds through
 * setData, which shows "You" or the full name, a role label, the join date and the avatar. setData
 * reads the current job from SharedUtil on every call, and getData returns the member last bound.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.utils.SharedUtil;

public class StaffRowView extends LinearLayout {
    private String TAG = "view_staff_row";

    private MyCircleImageView img_avatar;
    private TextView txt_name;
    private TextView txt_role;
    private TextView txt_join_date;
    private ImageButton btn_auth_edit;

    private OrgEmployeeInfoRes mData = null;

    public StaffRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StaffRowView(final Context context, OrgEmployeeInfoRes data) {
        super(context);
        initView();
        setData(context, data);
    }

    private void initView() {
        // inflate the layout
        View view = inflate(getContext(), R.layout.row_staff, this);
        img_avatar = view.findViewById(R.id.img_avatar);
        txt_name = view.findViewById(R.id.txt_name);
        txt_role = view.findViewById(R.id.txt_role);
        txt_join_date = view.findViewById(R.id.txt_join_date);
        btn_auth_edit = view.findViewById(R.id.btn_auth_edit);
    }

    public void setData(final Context context, OrgEmployeeInfoRes data) {
        mData = data;

        // Needs a current job with a non-null employee_id, or this equals call throws.
        if (new SharedUtil(context).getCurrentJob().employee_id.equals(data.employee_id))
            txt_name.setText("You");
        else
            txt_name.setText(data.first_name + " " + data.last_name);

        // Only roles 2 and 4 set a label; any other value leaves the role text unchanged.
        if (data.user_role == 2)
            txt_role.setText(getResources().getString(R.string.administrator));
        else if (data.user_role == 4)
            txt_role.setText(getResources().getString(R.string.staff));

        // The join-date view is null when the layout has no such id.
        if (txt_join_date != null)
            txt_join_date.setText(data.join_date);

        img_avatar.set(data.photo_url, data.default_photo_name);

        btn_auth_edit.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {

            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Returns null until setData has run, for example after the XML constructor alone.
     */
    public OrgEmployeeInfoRes getData() {
        return mData;
    }
}
