/*
 * Shows a bottom-sheet dialog prefilled from a scanned QR profile and adds that user as an
 * employee of the given org when submitted. The constructor fills the profile, selects the admin
 * role and shows the dialog, then replaces the close and submit listeners set by the parent.
 * Submit reads the parent's current role code and, for role 4 only, the checked staff permissions.
 * It sends them through the API helper and reports the result through OnActionListener.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;

import com.dalletia.spiritconnect.data.apiModels.MyQRCode;
import com.dalletia.spiritconnect.data.apiModels.OrgAddEmployeeReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;

import java.util.ArrayList;

public class StaffAuthAddDialog extends StaffAuthDialog {
    private String TAG = "dialog_add_staff";
    private String org_id = "";
    private MyQRCode staffQRCode;

    public StaffAuthAddDialog(Context context, String org_id, MyQRCode qrcodeData) {
        super(context);
        staffQRCode = qrcodeData;
        this.org_id = org_id;

        // This shows the dialog before the listeners below are attached, but both are attached
        // within this same constructor call.
        initDataByQRCode(qrcodeData);

        // 關閉
        btn_close.setOnClickListener(view -> {
            dismiss();
            if (onActionListener != null)
                onActionListener.onDismiss();
        });

        // 送出 (加入)
        btn_submit.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton b) {
                joinStaff();
            }
        });
    }

    private void initDataByQRCode(MyQRCode qrcodeData) {
        setProfile(qrcodeData.photoUrl, "", qrcodeData.firstName, qrcodeData.lastName, qrcodeData.email);

        // 預設管理員
        setPermission(2, new ArrayList<>());

        show();
    }

    private void joinStaff() {
        // Loading is started here and stopped in both callbacks, so the button never stays
        // spinning after a reply.
        btn_submit.startLoading();
        OrgAddEmployeeReq q = new OrgAddEmployeeReq();
        q.user_id = staffQRCode.userId;
        q.org_id = org_id;
        q.role = current_permission_role_code;
        // Admin roles send an empty list rather than leaving the field unassigned.
        q.lst_permission_code = new ArrayList<>();

        if (q.role == 4) // 只有職員才有權限 (棣係主管就沒有)
            q.lst_permission_code = getStaffSelectedPermission();

        mApiHelper.callAddEmployee(q, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object response) {
                btn_submit.stopLoading();
                dismiss();
                if (onActionListener != null) {
                    onActionListener.onApproveDone();
                }
            }

            @Override
            public void onError(int code, String message) {
                btn_submit.stopLoading();
                // On error the dialog stays open, so the user can change the role or retry.
                mMessageDialog.makeToast(code, message);
            }
        });
    }



    /**
     * Null until set, so both callbacks check it before use.
     */
    private OnActionListener onActionListener = null;
    public void setOnApproveDonelistener(OnActionListener listener) {
        onActionListener = listener;
    }

    public interface OnActionListener {
        void onApproveDone();

        void onDismiss();
    }
}
