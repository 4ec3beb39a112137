/*
 * Picks a user from a scanned QR profile as club admin, without any API call. The constructor
 * fills the profile, hides the staff option so only the admin role is offered, and shows the
 * dialog. Submit hands the owner an EmployeeInfo built from the QR data but neither dismisses the
 * dialog nor sends the chosen role. Close keeps the parent's plain dismiss.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;
import android.view.View;

import com.dalletia.spiritconnect.data.apiModels.EmployeeInfo;
import com.dalletia.spiritconnect.data.apiModels.MyQRCode;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;

import java.util.ArrayList;

public class StaffClubAdminDialog extends StaffAuthDialog {
    private String TAG = "dialog_add_staff";
    private String org_id = "";
    private MyQRCode staffQRCode;

    public StaffClubAdminDialog(Context context, String org_id, MyQRCode qrcodeData) {
        super(context);
        staffQRCode = qrcodeData;
        this.org_id = org_id;

        // Shows the dialog before the submit listener below is attached, within the same
        // constructor call.
        initDataByQRCode(qrcodeData);

        // 送出 (加入)
        btn_submit.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton b) {
                // Without a listener, submit does nothing, and even with one the dialog stays
                // open.
                if (onApproveDonelistener != null)
                    onApproveDonelistener.onApproveDone(getData());
            }
        });
    }
    private void initDataByQRCode(MyQRCode qrcodeData) {
        setProfile(qrcodeData.photoUrl, "", qrcodeData.firstName, qrcodeData.lastName, qrcodeData.email);
        // Hiding the staff row keeps the user from switching away from the admin role.
        layout_staff.setVisibility(View.GONE); // 只有設管理員
        setPermission(2, new ArrayList<>());
        show();
    }

    /**
     * Copies only name, id and photo URL from the QR data. The QR email is not copied, and any
     * other EmployeeInfo fields keep their defaults.
     */
    private EmployeeInfo getData() {
        EmployeeInfo data = new EmployeeInfo();
        data.last_name = staffQRCode.lastName;
        data.first_name = staffQRCode.firstName;
        data.employee_id = staffQRCode.userId;
        data.photo_url = staffQRCode.photoUrl;
        return data;
    }


    private OnApproveDoneListener onApproveDonelistener = null;
    public void setOnApproveDonelistener(OnApproveDoneListener listener) {
        onApproveDonelistener = listener;
    }

    public interface OnApproveDoneListener {
        void onApproveDone(EmployeeInfo data);

    }
}
