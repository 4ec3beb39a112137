/*
 * Second reset step: the user enters a confirmation code across six one-character InputFields and
 * chooses a new password. Key and editor-action listeners move focus forward through the boxes and
 * then on to the password field, and delete moves focus back. checkFormData validates the form.
 * callConfirmPwd joins the boxes into one code and sends it with the account taken from the
 * intent, then routes any error code to the matching field. A clickable "resend" text asks the
 * server to send the code again.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.ConfirmForgetPasswordReq;
import com.dalletia.spiritconnect.data.apiModels.ForgotPasswordReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;

public class ForgetPwdResetActivity extends BaseActivity {

    private String TAG = "act_forgetpwd_verify";

    private LinearLayout layout_input;

    private InputField input_1;
    private InputField input_2;
    private InputField input_3;
    private InputField input_4;
    private InputField input_5;
    private InputField input_6;

    private InputField input_pwd;

    private TextView txt_verify_error;

    private CTAButton btn_save;


    // 取得鍵盤
    private InputMethodManager imm = null;

    /**
     * Filled from the "account" intent extra. It is used both to confirm the reset and to resend
     * the code.
     */
    private String mAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_reset);
        // 依螢幕大小設定版面間距
        setLayoutMargin(R.id.layout_for_margin, 2);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mAccount = getIntent().getStringExtra("account");

        initForm();
    }

    private void initForm() {

        layout_input = findViewById(R.id.layout_input);

        input_1 = findViewById(R.id.input_1);
        input_2 = findViewById(R.id.input_2);
        input_3 = findViewById(R.id.input_3);
        input_4 = findViewById(R.id.input_4);
        input_5 = findViewById(R.id.input_5);
        input_6 = findViewById(R.id.input_6);

        txt_verify_error = findViewById(R.id.txt_verify_error);
        txt_verify_error.setVisibility(View.GONE);

        // Focus starts on the first code box.
        input_1.requestFocus();
        // Every child of layout_input is cast to InputField, so the layout must hold only these
        // boxes, in code order.
        for (int i = 0; i < layout_input.getChildCount(); i++) {
            InputField textView = (InputField) layout_input.getChildAt(i);
            // Selecting all on focus lets a typed character replace the box's existing one.
            textView.setSelectAllOnFocus(true);
            textView.setOnInputKeyListener(new InputField.OnInputKeyListener() {
                @Override
                public void onKey(InputField inputField, int keyCode, KeyEvent keyEvent) {

                    // Delete is handled only on ACTION_DOWN, so one press acts once. In boxes 2 to
                    // 6 it clears that box and moves focus back one. There is no case for input_1,
                    // so delete there does nothing extra.
                    if (keyCode == KeyEvent.KEYCODE_DEL) { // 按下back
                        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                            return;
                        }
                        switch (inputField.getId()) {
                            case R.id.input_2:
                                Log.d(TAG, "KEYCODE_DEL input_2");
                                input_2.setText("");
                                input_1.requestInputFocus();
                                break;
                            case R.id.input_3:
                                Log.d(TAG, "KEYCODE_DEL input_3");
                                input_3.setText("");
                                input_2.requestInputFocus();
                                break;
                            case R.id.input_4:
                                Log.d(TAG, "KEYCODE_DEL input_4");
                                input_4.setText("");
                                input_3.requestInputFocus();
                                break;
                            case R.id.input_5:
                                Log.d(TAG, "KEYCODE_DEL input_5");
                                input_5.setText("");
                                input_4.requestInputFocus();
                                break;
                            case R.id.input_6:
                                Log.d(TAG, "KEYCODE_DEL input_6");
                                input_6.setText("");
                                input_5.requestInputFocus();
                                break;
                        }

                    } else {
                        // Any other key advances on release. For example, typing in input_3 moves
                        // focus to input_4, and input_6 moves on to the password field. input_pwd
                        // is assigned below the loop, but it is set before any key event can
                        // arrive.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) { // 放開
                            switch (inputField.getId()) {
                                case R.id.input_1:
                                    input_2.requestInputFocus();
                                    break;
                                case R.id.input_2:
                                    input_3.requestInputFocus();
                                    break;
                                case R.id.input_3:
                                    input_4.requestInputFocus();
                                    break;
                                case R.id.input_4:
                                    input_5.requestInputFocus();
                                    break;
                                case R.id.input_5:
                                    input_6.requestInputFocus();
                                    break;
                                case R.id.input_6:
                                    input_pwd.requestInputFocus();
                                    break;
                            }
                        }
                    }
                }
            });

            // Each box shares the same editor-action chain as the password field.
            textView.setOnEditorActionListener(setInputEditorAction());

        }
        setResendTxt();

        input_pwd = findViewById(R.id.input_pwd);

        input_pwd.setOnEditorActionListener(setInputEditorAction());

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                if (checkFormData()) {
                    callConfirmPwd();
                }
            }
        });
    }

    /**
     * The code check stops at the first empty box and shows a single message. The password check
     * runs regardless, so both errors can appear together. Earlier errors are cleared first.
     */
    private boolean checkFormData() {
        boolean isGo = true;
        txt_verify_error.setVisibility(View.GONE);

        input_pwd.clearError();
        for (int i = 0; i < layout_input.getChildCount(); i++) {
            InputField input = (InputField) layout_input.getChildAt(i);
            if (input.getText().isEmpty()) {
                isGo = false;
                txt_verify_error.setVisibility(View.VISIBLE);
                txt_verify_error.setText(getResources().getString(R.string.fp_reset_form_code_enter_msg));
                break;
            }
        }

        if (input_pwd.getText().isEmpty()) {
            isGo = false;
            input_pwd.setError(getResources().getString(R.string.form_pwd_msg_enter));
        } else if (!input_pwd.isPasswordFormat()) {
            isGo = false;
            input_pwd.setError(getResources().getString(R.string.form_pwd_msg_novaild));
        }

        return isGo;
    }


    // 設定動作
    private InputField.OnEditorActionListener setInputEditorAction() {
        return new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String text) {

                switch (inputField.getId()) {
                    case R.id.input_1:
                        input_2.requestInputFocus();
                        break;
                    case R.id.input_2:
                        input_3.requestInputFocus();
                        break;
                    case R.id.input_3:
                        input_4.requestInputFocus();
                        break;
                    case R.id.input_4:
                        input_5.requestInputFocus();
                        break;
                    case R.id.input_5:
                        input_6.requestInputFocus();
                        break;
                    case R.id.input_6:
                        input_pwd.requestInputFocus();
                        break;
                    case R.id.input_pwd:
                        if (checkFormData()) {
                            callConfirmPwd();
                        }
                        break;
                }
            }
        };
    }

    private void setResendTxt() {
        TextView txtView = findViewById(R.id.txt_no_receive);

        mGeneralUtil.addTextViewClickEvent(txtView, R.string.signup_v_didnt_receive, R.string.signup_v_rensend, new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the span's default styling but drops the underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View tv) {
                resendVerificationCode();
            }
        });
    }

    /**
     * Sends the stored account to the forgot-password call again. Success and error are both
     * reported in an alert with an empty title.
     */
    private void resendVerificationCode() {

        ForgotPasswordReq obj = new ForgotPasswordReq();
        obj.account = mAccount;

        mApiHelper.callForgotPassword(obj, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object resModel) {
                mMessageDialog.createAlert("", getString(R.string.signup_v_has_send)).show();
            }

            @Override
            public void onError(int code, String messages) {
                mMessageDialog.createAlert("", mApiHelper.getCodeMsg(code, messages)).show();
            }
        });
    }

    private void callConfirmPwd() {
        btn_save.startLoading();
        String code = "";
        // Joins the boxes in layout order, e.g. 4, 8, 1, 5, 9, 2 becomes "481592".
        for (int i = 0; i < layout_input.getChildCount(); i++) {
            InputField input = (InputField) layout_input.getChildAt(i);
            code += input.getText().toString();
        }

        ConfirmForgetPasswordReq obj = new ConfirmForgetPasswordReq();
        obj.account = mAccount;
        obj.confirmation_code = code;
        obj.new_password = input_pwd.getText();

        mApiHelper.callConfirmForgetPwd(obj, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object resModel) {
                btn_save.stopLoading();
                new ProcessDoneDialog(mContext, 3, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog alert) {
                        gotoLogin();
                        return false;
                    }
                }).show();
            }

            @Override
            public void onError(int code, String messages) {
                // 依錯誤碼將訊息顯示於對應欄位
                switch (code) {
                    case 1005:
                        input_pwd.setError(mApiHelper.getCodeMsg(code, messages));
                        break;
                    case 1007:
                    case 1008:
                        txt_verify_error.setVisibility(View.VISIBLE);
                        txt_verify_error.setText(mApiHelper.getCodeMsg(code, messages));
                        break;
                    default:
                        mMessageDialog.makeToast(code, messages);
                }
                btn_save.stopLoading();
            }
        });

    }

}
