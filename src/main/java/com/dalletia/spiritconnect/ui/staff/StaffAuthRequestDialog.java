/*
 * Reviews a pending staff join request and builds an approval body without calling the API itself.
 * The constructor fills the profile and the requested role and permissions from the request data,
 * but does not show the dialog. Submit always sets audit_result "A" and the current role.
 * Permissions are included only for role 4, and only when the selection differs from what was
 * requested; otherwise an empty list is sent. The body goes to OnApproveListener and the dialog is
 * dismissed.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;

import com.dalletia.spiritconnect.data.apiModels.OrgAuditUserRequestReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRequestRes;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StaffAuthRequestDialog extends StaffAuthDialog {
    private String TAG = "dialog_staff_auth";

    private OrgUserRequestRes mData;
    public StaffAuthRequestDialog(Context context, OrgUserRequestRes data) {
        super(context);
        mData = data;

        setProfile(data.photo_url, data.default_photo_name, data.first_name, data.last_name, data.email);
        // Preloads the toggles and the panel with what the user asked for, so the reviewer starts
        // from the request.
        setPermission(data.role, data.lst_permission_code);

        setButtonListener();
    }

    private void setButtonListener() {
        btn_submit.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton b) {
                OrgAuditUserRequestReq q = new OrgAuditUserRequestReq();
                q.audit_result = "A";
                q.draft_id = mData.request_id;
                q.org_id = mShareUtil.getCurrentClubId();
                q.role = current_permission_role_code;
                // Starts empty, so admin approvals and unchanged staff selections both send no
                // codes.
                q.lst_permission_code = new ArrayList<>();

                List<Integer> tempList = getStaffSelectedPermission();
                if (q.role == 4) {  // 只有職員才有權限 (棣係主管就沒有)
                    // Arrays.equals compares element by element in order against the sorted
                    // selection. For example, requested [5, 6] with [5, 6] still checked sends an
                    // empty list, while requested [7, 5] differs from [5, 7] and sends the
                    // selection.
                    if (!Arrays.equals(mData.lst_permission_code.toArray(), new ArrayList<>(tempList).toArray())) {

                        q.lst_permission_code = getStaffSelectedPermission();
                    }
                }

                if (onApproveListener != null)
                    onApproveListener.OnApproved(q);

                // Dismissed whether or not a listener is set.
                dismiss();
            }
        });
    }

    private OnApproveListener onApproveListener = null;

    public void setOnApproveListener(OnApproveListener listener) {
        onApproveListener = listener;
    }

    public interface OnApproveListener {
        void OnApproved(OrgAuditUserRequestReq body);
    }
}
