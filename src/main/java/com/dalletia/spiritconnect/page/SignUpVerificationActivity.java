/*
 * Runs the sign-up confirmation screen, where the user types a code one character per field and
 * can ask for it to be sent again. onCreate takes the user's uuid and email from the launching
 * Intent, and initForm binds the six InputField views, hides the error text and attaches key
 * listeners and the resend link. The listeners move focus forward on each key release and back on
 * delete, and a release in the last field calls confirmCode. confirmCode detaches the listeners
 * and posts the joined code. Success leads to the login page; failure restores the listeners,
 * clears the fields and shows the error text.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.ResendConfirmCodeReq;
import com.dalletia.spiritconnect.data.apiModels.UserConfirmReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;

/**
 * Sign Up Verification Page
 */
public class SignUpVerificationActivity extends BaseActivity {
    private String TAG = "act_verify";
    /**
     * Both are replaced in onCreate by the Intent extras, and getStringExtra yields null for an
     * absent extra, which is then sent as is in both requests.
     */
    private String user_uuid="",user_email="";
    private LinearLayout layout_input;
    /**
     * Referenced directly for focus moves, while the loops reach the same views as children of
     * layout_input, so every child of that layout must be an InputField or the cast throws
     * ClassCastException.
     */
    private InputField input_1, input_2, input_3, input_4, input_5, input_6;
    /**
     * Shown only in the onError branch of confirmCode; within this class it is hidden only in
     * initForm, so after one failure it stays visible through later attempts.
     */
    private TextView txt_send_error;
    //***************************************************************************

    /**
     * Activity 建構子
     *
     * @param savedInstanceState Activity onCreate事件傳入的Bundle物件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_verification);
        setLayoutMargin(R.id.layout_for_margin, 2);
        //取得user_uuid以及email
        Intent intent = getIntent();
        // The uuid goes out as user_uuid in the confirm request and as user_id in the resend
        // request.
        user_uuid=intent.getStringExtra("user_uuid");
        user_email=intent.getStringExtra("email");
        Log.d(TAG, "user_uuid=>" + user_uuid+" ,user_email=>"+user_email);
        //設定表單
        initForm();
    }

    //***************************************************************************

    /**
     * 初始化表單
     */
    private void initForm() {
        //設定輸入欄位
        layout_input = findViewById(R.id.layout_input);
        input_1 = findViewById(R.id.input_1);
        input_2 = findViewById(R.id.input_2);
        input_3 = findViewById(R.id.input_3);
        input_4 = findViewById(R.id.input_4);
        input_5 = findViewById(R.id.input_5);
        input_6 = findViewById(R.id.input_6);
        //設定重新發送錯誤訊息
        txt_send_error=findViewById(R.id.txt_send_error);
        txt_send_error.setVisibility(View.GONE);
        //edit 1 focus
        input_1.requestFocus();
        //設定輸入欄位事件
        setInputChangeListener();
        //設定重新發送
        setResendTxt();

    }

    //***************************************************************************

    /**
     * 設定輸入欄位監聽事件
     */
    private void setInputChangeListener() {

        // Attaches a fresh anonymous listener to each child, and onError in confirmCode calls this
        // again to restore the listeners that confirmCode removed before its request.
        for (int i = 0; i < layout_input.getChildCount(); i++) {
            //設定點擊後全選
            InputField input = (InputField) layout_input.getChildAt(i);
            input.setSelectAllOnFocus(true);

            input.setOnInputKeyListener(new InputField.OnInputKeyListener() {
                @Override
                public void onKey(InputField inputField, int i, KeyEvent keyEvent) {
                    //判斷按下退格鍵
                    if (i == KeyEvent.KEYCODE_DEL) {
                        // Delete acts only on key down, so one press clears one field and steps
                        // back once, while its release ends here.
                        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                            return;
                        }
                        switch (inputField.getId()) {
                            // Delete in the first field does nothing, as there is no earlier field
                            // to move to.
                            case R.id.input_1:
                                break;
                            case R.id.input_2:
                                Log.d(TAG, "KEYCODE_DEL input_2");
                                // Clears the current field, then moves focus back one; for
                                // example, delete in input_3 empties it and focuses input_2, whose
                                // character stays until another delete.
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
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        //其他按鍵放開後跳到下一個欄位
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
                                //confirm code
                                confirmCode();
                                break;
                        }
                    }


                }
            });
        }
    }

    //***************************************************************************

    /**
     * 取消監聽
     */
    private void cancelInputChangeListener() {
        // Removing the key and text listeners while the request runs stops further keys from
        // moving focus or calling confirmCode a second time.
        for (int i = 0; i < layout_input.getChildCount(); i++) {
            InputField input = (InputField) layout_input.getChildAt(i);
            input.setSelectAllOnFocus(true);
            input.setOnTextChangedListener(null);
            input.setOnInputKeyListener(null);
        }
    }

    //***************************************************************************

    /**
     * 驗證點擊完成後呼叫的驗證碼
     */
    private void confirmCode() {
        //cancel input change
        cancelInputChangeListener();
        //start loading
        mMessageDialog.startLoading();

        //get post data
        String code = "";
        // Joins the children's text in layout order, so the layout order fixes the order of
        // characters; fields holding 1 to 6 in turn give "123456".
        for (int i = 0; i < layout_input.getChildCount(); i++) {
            InputField input = (InputField) layout_input.getChildAt(i);

            //設定confirm code req
            code += input.getText();
        }
        //呼叫API 驗證碼驗證
        UserConfirmReq confirmReq = new UserConfirmReq();
        confirmReq.confirmation_code = code;
        confirmReq.user_uuid = user_uuid;
        // Both callbacks stop the loading indicator first, and until one of them runs the fields
        // have no listeners.
        mApiHelper.callConfirmedCode(confirmReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object obj) {
                mMessageDialog.stopLoading();
                //成功後顯示成功圖案並導向至登入頁面
                new ProcessDoneDialog(mContext, 4, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog processDoneDialog) {
                        // Navigation waits until the done dialog reports its display has finished.
                        gotoLogin();
                        return false;
                    }
                }).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mMessageDialog.stopLoading();
                //失敗後要回復監聽事件
                setInputChangeListener();
                //驗證失敗後把每個欄位清除
                reenterConfirmCode();
                //顯示錯誤訊息
                txt_send_error.setVisibility(View.VISIBLE);
            }
        });
    }

    //***************************************************************************

    /**
     * 設定重新發送
     */
    private void setResendTxt() {
        //設定重新發送文字
        TextView txt_no_receive=findViewById(R.id.txt_no_receive);
        // The utility builds the no-receive text with a clickable resend part. The span's
        // updateDrawState removes the default link underline, and a tap calls resendConfirmCode.
        mGeneralUtil.addTextViewClickEvent(txt_no_receive, R.string.signup_v_didnt_receive, R.string.signup_v_rensend, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                    @Override
                    public void onClick(View widget) {
                        resendConfirmCode();
                    }
                });

    }

    //***************************************************************************

    /**
     * 重新發送一次驗證信
     */
    private void resendConfirmCode(){
        //start loading
        mMessageDialog.startLoading();
        // api call send confirmed code again
        ResendConfirmCodeReq resendReq = new ResendConfirmCodeReq();
        resendReq.email = user_email;
        resendReq.user_id = user_uuid;
        mApiHelper.callResendConfirmedCode(resendReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object obj) {
                mMessageDialog.stopLoading();
                // Success only shows a confirmation alert; the fields and any shown error text
                // stay as they are.
                mMessageDialog.alert(getString(R.string.signup_v_has_send));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mMessageDialog.stopLoading();
                // A failed resend reports its code and message in a toast and leaves the form
                // unchanged.
                mMessageDialog.makeToast(errorCode,errorMsg);
            }
        });
    }

    //***************************************************************************

    /**
     * 驗證失敗後要讓使用者重新輸入驗證碼
     */
    private void reenterConfirmCode(){
        // Each field is emptied and loses focus, and focus then returns to the first field so
        // typing restarts from the start.
        for(int i=0; i < layout_input.getChildCount(); i++) {
            InputField input = (InputField) layout_input.getChildAt(i);
            input.setText("");
            input.clearFocus();
        }
        input_1.requestFocus();
    }
}
