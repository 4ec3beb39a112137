/*
 * Starts a password reset. It checks the e-mail entered, then POSTs it as JSON to the
 * forgot-password endpoint through an APITask run on a background executor. When the server
 * answers with code 200, it opens ForgetPwdResetActivity and passes the account as the "account"
 * extra.
 */
package com.dalletia.spiritconnect.page;

import android.content.Intent;
import android.os.Bundle;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.ForgotPasswordReq;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.google.gson.Gson;

import java.util.concurrent.Executors;

public class ForgetPwdActivity extends BaseActivity {

    private InputField input_email;
    private CTAButton btn_get_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // 依螢幕大小設定版面間距
        setLayoutMargin(R.id.layout_for_margin, 2);

        initForm();
    }

    private void initForm() {
        input_email = findViewById(R.id.input_email);

        btn_get_code = findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                if (checkFormData()) {
                    getCode();
                }
            }
        });
    }

    /**
     * Checks emptiness before format, so only one of the two errors can show at a time. The
     * field's earlier error is cleared first.
     */
    private boolean checkFormData() {
        boolean isGo = true;

        input_email.clearError();

        if (input_email.getText().isEmpty()) {
            isGo = false;
            input_email.setError(getResources().getString(R.string.form_email_msg_enter));
        } else if (!input_email.isEmailFormat()) {
            isGo = false;
            input_email.setError(getResources().getString(R.string.form_email_msg_novaild));
        }

        return isGo;
    }

    private void getCode() {
        // Loading is stopped as the first step of the callback, so every outcome ends it.
        btn_get_code.startLoading();
        APITask apiTask = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse response) {
                btn_get_code.stopLoading();
                // Result being false means the request itself did not succeed. Its Msg is shown
                // under a generic alert title.
                if (response.Result) {
                    GeneralResponse res = new Gson().fromJson(response.Content, GeneralResponse.class);
                    if (res.code == 200) {
                        Intent intent = new Intent(mContext, ForgetPwdResetActivity.class);
                        intent.putExtra("account", input_email.getText().toString());
                        startActivity(intent);
                    } else if (res.code == 1001) {
                        input_email.setError(mApiHelper.getCodeMsg(res.code, res.message));
                    } else {
                        mMessageDialog.makeToast(res.code, res.message);
                    }
                } else {
                    mMessageDialog.makeToast(getResources().getString(R.string.msg_alert_title_common), response.Msg);
                }
            }
        });

        ForgotPasswordReq obj = new ForgotPasswordReq();
        obj.account = input_email.getText().toString();

        Gson gson = new Gson();
        // The body is the request serialised by Gson, so it carries the typed address under the
        // field name account.
        String jsonAccount = gson.toJson(obj);

        String host = LocalSetting.getApiHost();
        String urlEmail = host + "/api/org/account/forgot-password";

        // A new cached thread pool is created for each call. The URL, method and body are passed
        // to the task as its arguments.
        apiTask.executeOnExecutor(Executors.newCachedThreadPool(), urlEmail, "POST", jsonAccount);
    }
}
