/*
 * Loads an existing employee's job profile for the current club and lets the user change the role
 * and permissions or remove the employee. The constructor wires the buttons first, then starts an
 * asynchronous GET. The dialog is shown only when that request succeeds with code 200; otherwise
 * it only shows a toast and never appears. Save sends an update request with the current role and,
 * for role 4, the selected permissions. Remove, offered only when not editing oneself, asks for
 * confirmation before sending a delete request. Successful outcomes go to OnEditListener before
 * the dialog is dismissed.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeJobInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgRemoveEmployeeReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateEmployeeRolePermissionReq;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.Executors;

public class StaffAuthEditDialog extends StaffAuthDialog {
    private String TAG = "dialog_staff_auth";

    private String mEmployeeId;
    private boolean mIsSelf;

    public StaffAuthEditDialog(Context context, String employeeId, boolean isSelf) {
        super(context);
        mEmployeeId = employeeId;
        mIsSelf = isSelf;
        // Buttons are wired before the fetch starts, so they are ready by the time the response
        // shows the dialog.
        setButton();
        bindData();
    }

    private void bindData() {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse response) {
                // A false Result means the call itself failed, so the task's Msg is toasted. A
                // reply whose code is not 200 toasts the server's code and message instead.
                if (response.Result) {
                    // The TypeToken keeps the generic type, so Gson fills result as
                    // OrgEmployeeJobInfoRes.
                    GeneralResponse<OrgEmployeeJobInfoRes> r = new Gson().fromJson(response.Content, new TypeToken<GeneralResponse<OrgEmployeeJobInfoRes>>() {}.getType());
                    if (r.code == 200) {
                        OrgEmployeeJobInfoRes data = r.result;
                        setProfile(data.photo_url, data.default_photo_name, data.first_name, data.last_name, data.email);
                        // The employee's stored role and codes overwrite the default all-checked
                        // toggles before the dialog appears.
                        setPermission(data.role, data.lst_permission_code);

                        // This is the only place the edit dialog is shown.
                        show();
                    } else {
                        mMessageDialog.makeToast(r.code, r.message);
                    }
                } else {
                    mMessageDialog.makeToast(response.Msg);
                }
            }
        });

        String employee_id = mEmployeeId;
        String current_club_id = mShareUtil.getCurrentClubId();

        // The employee id and the current club id go in as query parameters of the profile
        // endpoint.
        String url = LocalSetting.getApiHost() + "/api/org/employee-job/profile?employee_id=" + employee_id + "&org_id=" + current_club_id;
        // A new cached thread pool is created for each fetch; the array passes the url, "GET" and
        // an empty string to the task.
        task.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {url, "GET", ""});
    }

    private void setButton() {
        // Relabels the shared submit button with the save string.
        setSumbitText(mContext.getString(R.string.save));
        btn_submit.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton b) {
                updEmployeePermission();
            }
        });

        if (!mIsSelf) {
            btn_remove.setVisibility(View.VISIBLE);
            // Only someone editing another employee gets the remove button; editing oneself leaves
            // it hidden as set by the parent.
            btn_remove.setOnClickListener(new FlatButton.OnClickListener() {
                @Override
                public void onClick(FlatButton b) {
                    mMessageDialog.confirm(mContext.getString(R.string.staff_remove_msg_title),
                            mContext.getString(R.string.staff_remove_msg_desc),
                            mContext.getString(R.string.remove), new MessageDialog.OnOkClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    delEmployee();
                                }
                            });
                }
            });
        }
    }

    /**
     * No loading state is shown here. For admin roles lst_permission_code is not assigned by this
     * method.
     */
    private void updEmployeePermission() {
        OrgUpdateEmployeeRolePermissionReq q = new OrgUpdateEmployeeRolePermissionReq();
        q.employee_id = mEmployeeId;
        q.org_id = mShareUtil.getCurrentClubId();
        q.role = current_permission_role_code;

        if (q.role == 4)
            q.lst_permission_code = getStaffSelectedPermission();

        mApiHelper.callUpdJobPermission(q, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object response) {
                // The listener is notified before dismiss, so the owner can refresh its list while
                // the dialog closes.
                if (onEditListener != null) {
                    onEditListener.onUpdSuccess();
                }
                dismiss();
            }

            @Override
            public void onError(int code, String message) {
                // On failure the dialog stays open with the user's selection intact.
                mMessageDialog.makeToast(code, message);
            }
        });
    }

    private void delEmployee() {
        OrgRemoveEmployeeReq q = new OrgRemoveEmployeeReq();
        q.employee_id = mEmployeeId;
        // The org id is read from shared settings on each call instead of being stored in the
        // dialog.
        q.org_id = mShareUtil.getCurrentClubId();

        mApiHelper.callDelEmployee(q, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object response) {
                if (onEditListener != null) {
                    onEditListener.onRemoveSuccess();
                }
                dismiss();
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.makeToast(code, message);
            }
        });
    }


    /**
     * Null until set; both success paths check it before use.
     */
    private OnEditListener onEditListener = null;
    public void setOnEditListener(OnEditListener listener) {
        onEditListener = listener;
    }

    public interface OnEditListener {
        void onUpdSuccess();
        void onRemoveSuccess();
    }
}
