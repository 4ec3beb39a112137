/*
 * Shows the signed-in user's profile and lets them rename themselves, open the avatar and password
 * screens, or delete the account. mUserData, the auth record read from mSharedUtil, is the
 * baseline both for filling the form and for deciding whether the save button is shown. Saving
 * checks both name fields, sends the update, refreshes the token, then rereads mUserData and binds
 * the form again, which hides the save button. Deletion first asks for the organisations the user
 * owns, and shows the delete confirmation only when that list is empty or the lookup fails. A
 * confirmed delete clears stored data and restarts the app at SplashActivity.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MyOrgParam;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupDataRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUserProfileUpdateReq;
import com.dalletia.spiritconnect.data.values.AccountType;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.UploadImage;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;

import java.util.List;

public class MyProfileFragment extends BaseFragment {
    private String TAG = "f_my_profile";

    private FlatButton btn_save;
    private UploadImage upload_avatar;
    private TextView txt_name;
    private TextView txt_email;
    private InputField input_first_name;
    private InputField input_last_name;
    private FlatButton btn_change_pwd;
    private LinearLayout layout_pwd;
    private FlatButton btn_del_account;
    private OrgLoginRes mUserData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that onCreateView can fill the avatar, password section and form from it;
        // onStart reads it again each time the fragment becomes visible.
        mUserData = mSharedUtil.getAuth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning to this fragment reuses the view built the first time, so the listeners are
        // not attached again and the view fields keep pointing at the same widgets.
        if (null != mRootView) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        btn_save = mRootView.findViewById(R.id.btn_save);
        // Stays hidden until accessToolbar finds that a name differs from mUserData.
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                callUpdateProfile();
            }
        });

        upload_avatar = mRootView.findViewById(R.id.upload_avatar);
        upload_avatar.setOnClickListener(new UploadImage.OnClickListener() {
            @Override
            public void onClick(UploadImage btn) {
                navController.navigate(R.id.action_to_profile_image);
            }
        });
        // onStart sets the avatar again, so a photo changed on the profile image screen shows on
        // return.
        upload_avatar.setImageResource(mUserData.photo_url, mUserData.default_photo_name);

        txt_name = mRootView.findViewById(R.id.txt_name);
        txt_email = mRootView.findViewById(R.id.txt_email);

        input_first_name = mRootView.findViewById(R.id.input_first_name);
        input_first_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField input) {
                // Each text change checks the save button again, so it appears as soon as a name
                // differs and hides again if the edit is undone.
                accessToolbar();
            }
        });
        input_first_name.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField input, String text) {
                // The keyboard action on the first name moves to the last name, while the same
                // action on the last name submits the form.
                input_last_name.requestInputFocus();
            }
        });

        input_last_name = mRootView.findViewById(R.id.input_last_name);
        input_last_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField input) {
                accessToolbar();
            }
        });
        input_last_name.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField input, String text) {
                callUpdateProfile();
            }
        });

        btn_change_pwd = mRootView.findViewById(R.id.btn_change_pwd);
        btn_change_pwd.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                navController.navigate(R.id.action_to_change_pwd);
            }
        });
        layout_pwd = mRootView.findViewById(R.id.layout_pwd);
        Log.d(TAG, "mUserData.login_type:" + mUserData.login_type);
        // The password section is shown only for AccountType.NORMAL logins, and every other login
        // type hides it.
        if (mUserData.login_type.equals(AccountType.NORMAL)) {
            layout_pwd.setVisibility(View.VISIBLE);
        } else {
            layout_pwd.setVisibility(View.GONE);
        }

        btn_del_account = mRootView.findViewById(R.id.btn_del_account);
        btn_del_account.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                checkIsOwnerThenShowConfirmMsg();
            }
        });

        // The inputs are set to exactly the values in mUserData, so checkDataIsChange is false
        // right after binding.
        bindFormData();

        // On a tablet the back control is hidden; on a phone the bottom menu is hidden instead.
        if (mGeneralUtil.isTablet()) hideBack(mRootView);
        else hideBottomMenu();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // mUserData is read again here as well as in onCreate, because onCreateView skips setup
        // when the view is reused and would otherwise show a stale avatar.
        mUserData = mSharedUtil.getAuth();
        upload_avatar.setImageResource(mUserData.photo_url, mUserData.default_photo_name);
    }

    private void bindFormData() {
        btn_save.setVisibility(View.GONE);
        // The header joins the two names with a space; for example, "Ann" and "Lee" become "Ann
        // Lee".
        txt_name.setText(mUserData.first_name + " " + mUserData.last_name);
        txt_email.setText(mUserData.email);
        input_first_name.setText(mUserData.first_name);
        input_last_name.setText(mUserData.last_name);
    }

    /**
     * Both fields are checked without stopping at the first failure, so both errors can show at
     * once. Old errors are cleared first, so a field that has been fixed loses its message.
     */
    private boolean checkFormData() {
        input_first_name.clearError();
        input_last_name.clearError();

        boolean result = true;
        if (input_first_name.isEmpty()) {
            input_first_name.setError(getResources().getString(R.string.form_first_msg_enter));
            result = false;
        }

        if (input_last_name.isEmpty()) {
            input_last_name.setError(getResources().getString(R.string.form_last_msg_enter));
            result = false;
        }

        return result;
    }

    /**
     * Returns true if either input differs from the cached value. For example, changing first name
     * "Ann" to "Anna" gives true, and typing "Ann" back gives false, which hides the save button.
     */
    private boolean checkDataIsChange() {
        return !input_first_name.getText().equals(mUserData.first_name) || !input_last_name.getText().equals(mUserData.last_name);
    }

    private void accessToolbar() {
        if (checkDataIsChange()) {
            btn_save.setVisibility(View.VISIBLE);
        } else {
            btn_save.setVisibility(View.GONE);
        }
    }

    /**
     * With is_my_owner set, callMyOrgs returns the organisations the user owns. A non-empty list
     * only shows an alert, so an owner cannot delete the account here. An empty list or a failed
     * call both lead to the confirmation dialog.
     */
    private void checkIsOwnerThenShowConfirmMsg() {
        MyOrgParam myOrgParam = new MyOrgParam();
        myOrgParam.is_my_owner = true;
        mApiHelper.callMyOrgs(myOrgParam, new APIHepler.OnCallCompletedListener<List<OrgGroupDataRes>>() {
            @Override
            public void onSuccess(List<OrgGroupDataRes> res) {
                if (res.size() > 0) {
                    mMessageDialog.alert(MyProfileFragment.this.getString(R.string.profile_delete_is_owner_msg));
                } else {
                    showDelConfirm();
                }
            }

            @Override
            public void onError(int code, String msg) {
                showDelConfirm();
            }
        });
    }

    private void showDelConfirm() {
        mMessageDialog.confirm(
                getString(R.string.profile_delete_account_title),
                getString(R.string.profile_delete_account_msg),
                getString(R.string.delete), new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        callDelAccount();
                    }
                });
    }

    private void callUpdateProfile() {
        // Returns before the loading indicator starts, so a failed check leaves nothing to stop.
        if (!checkFormData()) return;

        mMessageDialog.startLoading();

        OrgUserProfileUpdateReq fData = new OrgUserProfileUpdateReq();
        fData.first_name = input_first_name.getText();
        fData.last_name = input_last_name.getText();

        mApiHelper.callUpdateProfile(fData, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                // The token is refreshed only after the update succeeds. Each of the three
                // outcomes stops the loading indicator, and only full success rereads mUserData
                // and binds the form again.
                mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                    @Override
                    public void onSuccess(OrgLoginRes res) {
                        mMessageDialog.stopLoading();
                        mUserData = mSharedUtil.getAuth();
                        bindFormData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        mMessageDialog.stopLoading();
                        mMessageDialog.makeToast(code, message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, message);
            }
        });
    }

    private void callDelAccount() {
        mApiHelper.callDeleteAccount(new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                // Stored data is cleared before the restart. finishAffinity closes this activity
                // and the ones below it in the task, so back cannot return to the deleted
                // account's screens. A failed delete only shows a toast.
                mSharedUtil.clearAll();
                Intent intent = new Intent(MyProfileFragment.this.getContext(), SplashActivity.class);
                MyProfileFragment.this.getActivity().startActivity(intent);
                MyProfileFragment.this.getActivity().finishAffinity();
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.makeToast(code, message);
            }
        });
    }
}
