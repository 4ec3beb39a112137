/*
 * Change-password form: both fields are validated, then the new and old passwords are sent through
 * callUpdateProfile, the login data is refreshed and the screen navigates up. Pressing done on the
 * old-password field moves focus to the new one, and done on the new field submits just like the
 * button.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUserProfileUpdateReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;

public class ChangePwdFragment extends BaseFragment {

    private InputField  input_old_pwd;
    private InputField  input_new_pwd;
    private CTAButton btn_update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root is returned as is, so listeners are attached only once.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        input_old_pwd = mRootView.findViewById(R.id.input_old_pwd);

        input_old_pwd.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField et, String content) {
                // input_new_pwd is assigned further down, but this runs only on a later editor
                // action, after it is set.
                input_new_pwd.requestInputFocus();
            }
        });

        input_new_pwd = mRootView.findViewById(R.id.input_new_pwd);
        input_new_pwd.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField et, String content) {
                callUpdateProfile();
            }
        });

        btn_update = mRootView.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                callUpdateProfile();
            }
        });

        setLayoutMargin(R.id.scrollView, 2);
        return mRootView;
    }

    /**
     * Clears old errors, then checks each field on its own so both can show an error at once. An
     * empty field gets the "enter" message and skips the format check; a non-empty one that fails
     * isPasswordFormat gets the other message.
     */
    private boolean checkFormData() {
        boolean checkAll = true;

        input_old_pwd.clearError();
        input_new_pwd.clearError();

        if (input_old_pwd.isEmpty()) {
            input_old_pwd.setError(getResources().getString(R.string.form_pwd_msg_enter));
            checkAll = false;
        } else if (!input_old_pwd.isPasswordFormat()) {
            input_old_pwd.setError(getResources().getString(R.string.form_pwd_msg_novaild));
            checkAll = false;
        }
        if (input_new_pwd.isEmpty()) {
            input_new_pwd.setError(getResources().getString(R.string.form_pwd_msg_enter));
            checkAll = false;
        } else if (!input_new_pwd.isPasswordFormat()) {
            input_new_pwd.setError(getResources().getString(R.string.form_pwd_msg_novaild));
            checkAll = false;
        }
        return checkAll;
    }

    private void callUpdateProfile() {
        // Invalid input sends nothing and leaves the button idle.
        if (!checkFormData()) return;

        btn_update.startLoading();

        OrgUserProfileUpdateReq orgUserProfileUpdateReq = new OrgUserProfileUpdateReq();
        orgUserProfileUpdateReq.new_password= input_new_pwd.getText();
        orgUserProfileUpdateReq.old_password = input_old_pwd.getText();
        mApiHelper.callUpdateProfile(orgUserProfileUpdateReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                // The token is refreshed only after the update succeeds, and the screen leaves
                // only when that refresh also succeeds.
                mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                    @Override
                    public void onSuccess(OrgLoginRes data) {
                        // Loading is not stopped here because the screen is being left.
                        navController.navigateUp();
                    }
                    @Override
                    public void onError(int code, String message) {
                        // Both error paths stop loading so the user can try again, and each shows
                        // the failing call's own code and message.
                        btn_update.stopLoading();
                        mMessageDialog.makeToast(code, message);
                    }
                });
            }
            @Override
            public void onError(int code, String message) {
                btn_update.stopLoading();
                mMessageDialog.makeToast(code, message);
            }
        });
    }
}
