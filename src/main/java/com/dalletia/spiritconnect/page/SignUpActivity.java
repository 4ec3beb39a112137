/*
 * Runs the registration screen. A user signs up by typing a name, email and password, or by taking
 * identity data from Google or Facebook; each path fills an OrgAccountRegistrationReq and hands it
 * to callSignUpService. That method POSTs the request as JSON to the sign-up endpoint and then
 * opens verification, login or the main screen according to the returned status. The shared field
 * mAccountType records which path started last, which decides where results are routed and where a
 * successful signup leads. The form stays disabled until the policy checkbox is ticked.
 */
package com.dalletia.spiritconnect.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgAccountRegistrationReq;
import com.dalletia.spiritconnect.data.apiModels.OrgAccountRegistrationRes;
import com.dalletia.spiritconnect.data.values.AccountType;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.AccountButton;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.CheckButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.utils.DeviceUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 註冊頁
 */
public class SignUpActivity extends BaseActivity {
    /**
     * 當前頁log識別 tag
     */
    private String TAG="act_signup";

    /**
     * Assigned in initGoogle and launched by the Google button to open the account picker; its
     * result is passed straight to handleGoogleSignInResult.
     */
    private ActivityResultLauncher<Intent> mActivityResultLauncher;


    private InputField input_first_name;
    private InputField input_last_name;
    private InputField input_email;
    private InputField input_pwd;
    private CTAButton btn_sign_up;
    private AccountButton imgbt_login_fb;
    private AccountButton imgbt_login_google;
    /**
     * Holds this activity so the anonymous button listener can pass an Activity to LoginManager.
     */
    private Activity mActivity;

    /**
     * The sign-up path in use. Each social button handler sets it, and singUpByNormal resets it to
     * NORMAL. onActivityResult reads it, and so does the status 1 branch in callSignUpService.
     */
    private String mAccountType= AccountType.NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getWindow().setStatusBarColor(Color.parseColor("#20111111"));
        getWindow().setNavigationBarColor(Color.parseColor("#20111111"));//底下工具列顏色
        setLayoutMargin(R.id.layout_for_margin, 2);
        mActivity=this;
        // This runs inside onCreate because registerForActivityResult must be called before the
        // activity reaches STARTED; registering later throws IllegalStateException.
        initGoogle();


        initFacebook();
        // initForm must come before checkPolicy, because setSingUpFormEnabled dereferences the
        // inputs and buttons assigned here.
        initForm();
        initPolicy();
        initTxtHaveAccount();
        // Must stay last: it disables the form fields and buttons that initForm has just wired up.
        checkPolicy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the fade-in also plays when the user returns from the policy
        // viewer or the account picker.
        overridePendingTransition(R.anim.fade_in,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook login screen returns through this legacy callback, so its result is handed
        // to mCallbackManager only when the Facebook button started the flow. The Google result
        // arrives through mActivityResultLauncher, and the normal path launches no activity.
        if(mAccountType==AccountType.FACEBOOK)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化輸入表單
     */
    private void initForm(){
        input_first_name= findViewById(R.id.input_first_name);
        input_last_name= findViewById(R.id.input_last_name);
        input_email= findViewById(R.id.input_email);
        input_pwd= findViewById(R.id.input_pwd);
        // The factory returns a new listener for each field, and each listener decides what to do
        // from the view id of the field that raised it.
        input_first_name.setOnEditorActionListener(setInputEditorAction());
        input_last_name.setOnEditorActionListener(setInputEditorAction());
        input_email.setOnEditorActionListener(setInputEditorAction());
        input_pwd.setOnEditorActionListener(setInputEditorAction());



        btn_sign_up=findViewById(R.id.btn_sign_up);
        btn_sign_up.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                singUpByNormal();
            }
        });

        imgbt_login_fb = findViewById(R.id.imgbt_login_fb);
        imgbt_login_fb.setOnClickListener(new AccountButton.OnClickListener() {
            @Override
            public void onClick(AccountButton btn) {
                Log.d(TAG,"Fb Login");
                // This loading indicator stays up until the Facebook callbacks, a profile read
                // failure, or the API completion in callSignUpService stops it.
                mMessageDialog.startLoading();
                mAccountType=AccountType.FACEBOOK;
                // The email permission is requested so the Graph /me request in
                // getUserProfileToSignUp can read the email field. The login result reaches the
                // callback registered in initFacebook through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile","email"));
            }
        });

        imgbt_login_google=findViewById(R.id.imgbt_login_google);
        imgbt_login_google.setOnClickListener(new AccountButton.OnClickListener() {
            @Override
            public void onClick(AccountButton btn) {
                mMessageDialog.startLoading();
                mAccountType=AccountType.GOOGLE;
                //選擇google帳號頁
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The chosen account comes back to the callback registered in initGoogle, not to
                // onActivityResult.
                mActivityResultLauncher.launch(signInIntent);
            }
        });

    }

    /**
     * 初始化使用條款
     */
    private void initPolicy(){
        TextView txt_policy=findViewById(R.id.txt_policy);
        String str_terms_of_use=getResources().getString(R.string.sign_up_policy_terms_of_use);
        String str_privacy_policy=getResources().getString(R.string.sign_up_policy_privacy_policy);
        String str_policy=getResources().getString(R.string.sign_up_agree_policy);
        SpannableStringBuilder span_prompt = new SpannableStringBuilder(str_policy);

        // indexOf finds the first occurrence of the terms text and lastIndexOf the last occurrence
        // of the privacy text. Both texts must appear inside sign_up_agree_policy for every
        // locale; a -1 here would make setSpan throw.
        int i_start_terms_of_use=str_policy.indexOf(str_terms_of_use);
        int i_start_privacy_policy=str_policy.lastIndexOf(str_privacy_policy);


        //使用者服務條款 事件
        span_prompt.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super keeps the default link underline, and only the colour is overridden.
                ds.setColor(getResources().getColor( R.color.White,null));
            }
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click terms_of_use");
                // The document URL from resources is appended without encoding as the viewer's url
                // query value.
                String url= "http://docs.google.com/viewer?url="+ getString( R.string.url_termOfUse);//View in Google docs
                Intent it=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
            }
        }, i_start_terms_of_use, i_start_terms_of_use+str_terms_of_use.length(), 0);
        //隱私權政策 事件
        span_prompt.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor( R.color.White,null));
            }
            @Override
            public void onClick(View view) {
                Log.d(TAG, "click privacy_policy");
                String url= "http://docs.google.com/viewer?url="+ getString( R.string.url_privacyPolicy);//View in Google docs
                Intent it=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
            }
        }, i_start_privacy_policy, i_start_privacy_policy+str_privacy_policy.length(), 0);


        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        txt_policy.setMovementMethod(LinkMovementMethod.getInstance());
        txt_policy.setText(span_prompt);
    }

    /**
     * 設定輸入表單的事件
     */
    private InputField.OnEditorActionListener setInputEditorAction(){
        return new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String text) {

                // The keyboard action moves focus from first name to last name to email to
                // password. The action on the password field submits the form.
                switch (inputField.getId()){
                    case R.id.input_first_name:
                        input_last_name.requestInputFocus();
                        break;
                    case R.id.input_last_name:
                        input_email.requestInputFocus();
                        break;
                    case R.id.input_email:
                        input_pwd.requestInputFocus();
                        break;
                    case R.id.input_pwd:
                        // Submitting from the keyboard runs the same validation and request as the
                        // sign-up button.
                        singUpByNormal();
                        break;
                    default:break;
                }

            }
        };
    }

    /**
     * 設定註冊表單是否可填寫
     * @param isEnable 是否可填寫
     */
    private void setSingUpFormEnabled(boolean isEnable){
        LinearLayout layout_sing_up=findViewById(R.id.layout_sing_up);
        if(isEnable){
            // Enabling calls initForm again, which looks up the views and reattaches the three
            // click listeners that the disable branch removed.
            initForm();
            layout_sing_up.animate().alpha(1).setDuration(400);
        }
        else{
            // Clearing the listeners makes the buttons do nothing while the form is faded, so no
            // sign-up can start before the policy is accepted.
            imgbt_login_fb.setOnClickListener((AccountButton.OnClickListener) null);
            imgbt_login_google.setOnClickListener((AccountButton.OnClickListener) null);
            btn_sign_up.setOnClickListener((CTAButton.OnClickListener) null);
            layout_sing_up.animate().alpha(0.3f).setDuration(400);
        }

        // The inputs are enabled or disabled in both branches, after the listeners and the fade
        // have been handled.
        input_first_name.setEnabled(isEnable);
        input_last_name.setEnabled(isEnable);
        input_pwd.setEnabled(isEnable);
        input_email.setEnabled(isEnable);
    }

    /**
     * 初始化已有帳號文字
     */
    private void initTxtHaveAccount(){
        TextView txt_have_account=findViewById(R.id.txt_have_account);
        // Tapping the link opens LoginActivity and finishes this screen, so Back does not return
        // to the sign-up form.
        mGeneralUtil.addTextViewClickEvent(txt_have_account, R.string.sign_up_have_account,
                R.string.sign_up_goto_signin, new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);//true則有底線
                    }
                    @Override
                    public void onClick(View view) {
                        Intent it=new Intent();
                        it.setClass(mContext,LoginActivity.class);
                        startActivity(it);
                        finish();
                    }
                }
        );
    }

    /**
     * 檢查表單資料是否合法
     */
    private boolean checkFormData(){
        // Every field is checked instead of stopping at the first failure, so all errors show at
        // once; old errors are cleared first so fixed fields lose their message.
        boolean isValid=true;
        input_first_name.clearError();
        input_last_name.clearError();
        input_email.clearError();
        input_pwd.clearError();

        if(input_first_name.isEmpty()){
            isValid=false;
            input_first_name.setError(getResources().getString(R.string.form_first_msg_enter));
        }

        if(input_last_name.isEmpty()){
            isValid=false;
            input_last_name.setError(getResources().getString(R.string.form_last_msg_enter));
        }

        // The format check runs only when the field is not empty, so each field shows at most one
        // message. For example, an empty email gets the enter message, and "abc" gets the
        // invalid-format message.
        if(input_email.isEmpty()){
            isValid=false;
            input_email.setError(getResources().getString(R.string.form_email_msg_enter));
        }
        else{
            if (!input_email.isEmailFormat()){
                isValid=false;
                input_email.setError(getResources().getString(R.string.form_email_msg_novaild));
            }
        }

        // The password uses the same pattern: an empty value gets the enter message, and a
        // non-empty value that fails isPasswordFormat gets the invalid message.
        if(input_pwd.isEmpty()){
            isValid=false;
            input_pwd.setError(getResources().getString(R.string.form_pwd_msg_enter));
        }
        else{
            if (!input_pwd.isPasswordFormat()){
                isValid=false;
                input_pwd.setError(getResources().getString(R.string.form_pwd_msg_novaild));
            }
        }
        return isValid;
    }

    /**
     * 檢查使用條款勾選
     */
    private void checkPolicy(){
        // The form starts disabled. Each later tick or untick of the checkbox enables or disables
        // it through the listener below.
        setSingUpFormEnabled(false);
        CheckButton cb_check=findViewById(R.id.cb_policy);
        cb_check.setOnCbCheckChangedListener(new CheckButton.OnCbCheckChangedListener() {
            @Override
            public void onCheckChanged(CheckButton cb) {
                setSingUpFormEnabled(cb.isChecked());
            }
        });
    }


    /**
     * 呼叫註冊API,再依狀態,改" 頁面導向"or顯示提示
     */
    private void callSignUpService(OrgAccountRegistrationReq req){
        // The loading indicator is started here too, so it also shows for the normal path; on the
        // social paths it was already started by the button handler.
        mMessageDialog.startLoading();
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse response) {
                mMessageDialog.stopLoading();
                // Result false means the call itself failed, and response.Msg is shown. Otherwise
                // the body is parsed and its code is checked.
                if (response.Result) {
                    Type type = new TypeToken<GeneralResponse<OrgAccountRegistrationRes>>() {}.getType();
                    GeneralResponse<OrgAccountRegistrationRes> responseDto = new Gson().fromJson(response.Content, type);


                    // Both 200 and 1002 are handled as success. Any other code is turned into a
                    // message by mApiHelper.getCodeMsg.
                    if (responseDto.code == 200 || responseDto.code == 1002) {
                        OrgAccountRegistrationRes result=responseDto.result;

                        // Status 0 means the account still needs verification. The verification
                        // page receives the user_uuid from the response and the email taken from
                        // req.email, not req.account; for Google and Facebook, req.account holds
                        // the provider id.
                        if(result.status==0){
                            //導向signUp_verification頁面,需傳user_uuid與email
                            Intent it=new Intent(mContext, SignUpVerificationActivity.class);
                            it.putExtra("user_uuid",result.user_uuid);
                            it.putExtra("email",req.email);
                            startActivity(it);

                            finish();
                        }
                        else if(result.status==1){
                            // For status 1, a Google or Facebook signup shows ProcessDoneDialog
                            // and then goes to login. A normal signup opens MainActivity directly.
                            // A status other than 0 or 1 leaves the screen as it is, with loading
                            // already stopped.
                            if(mAccountType==AccountType.FACEBOOK ||
                                    mAccountType==AccountType.GOOGLE ){
                                ProcessDoneDialog d=new ProcessDoneDialog(mContext, 4, new ProcessDoneDialog.OnDisplayDoneListener() {
                                    @Override
                                    public boolean displayDone(Dialog dialog) {
                                        gotoLogin();
                                        return false;
                                    }
                                });
                                d.show();

                            }
                            else{
                                Intent it=new Intent(mContext,MainActivity.class);
                                startActivity(it);
                                finish();
                            }
                        }
                    } else {
                        mMessageDialog.createAlert(
                                getResources().getString(R.string.msg_alert_title_common),
                                mApiHelper.getCodeMsg(responseDto.code,responseDto.message))
                                .show();
                    }
                } else {//Api呼喚失敗
                    mMessageDialog.createAlert(getResources().getString(R.string.msg_alert_title_common),response.Msg).show();
                }
            }
        });
        // Language and timezone are added here for every path, after the callback is built and
        // before the request is serialised.
        DeviceUtil deviceUtil=new DeviceUtil(mContext);
        req.lang=deviceUtil.getSystemLang();
        req.timezone=deviceUtil.getTimeZone();

        String url = LocalSetting.getApiHost() + "/api/org/account/sign-up";
        // A new cached thread pool is created for each call. The request body is the Gson JSON of
        // req, including lang and timezone.
        task.executeOnExecutor(Executors.newCachedThreadPool(), url, "POST", new Gson().toJson(req));
    }
    /**
     * 一般註冊
     */
    private void singUpByNormal(){
        // Resetting the path here makes a status 1 result open MainActivity, even if a social
        // attempt was made earlier.
        mAccountType=AccountType.NORMAL;
        if(!checkFormData())
            return;

        OrgAccountRegistrationReq req=new OrgAccountRegistrationReq();
        // For a normal signup the email serves as both the account and the contact email.
        req.account=input_email.getText();
        req.email=input_email.getText();
        req.first_name=input_first_name.getText();
        req.last_name=input_last_name.getText();
        req.password=input_pwd.getText();
        req.register_type=AccountType.NORMAL;

        callSignUpService(req);

    }
    //======================end 表單==========================

    //=========================Google Login==================================
    /** google登入的物件 */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * 初始化google登入
     */
    private void initGoogle(){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient= GoogleSignIn.getClient(this, gso);

        // The callback ignores the result code. A cancelled picker yields a failed task, which
        // handleGoogleSignInResult reports through ApiException.
        mActivityResultLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // 2.當取得資料後的動作,從Google登入畫面回來
                // There are no request codes
                Intent data = result.getData();
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            }
        });
    }

    /**
     * 1.呼叫API去註冊google account
     * @param completedTask google登入結果
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The catch stops
            // loading and logs the status code, but shows no alert.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);

            Log.d(TAG,"ID:"+acct.getId());
            Log.d(TAG,"getGivenName=>"+acct.getGivenName()+",getFamilyName=>"+acct.getFamilyName()+",getDisplayName=>"+acct.getDisplayName());

            // The Google id becomes the account, and the ID token requested in initGoogle becomes
            // the password.
            String personId = acct.getId();//帳號
            String personGivenName = acct.getGivenName();
            String personFamilyName = acct.getFamilyName();
            // 沒有姓氏時以名字代替
            if(personFamilyName==null || personFamilyName.isEmpty())
                personFamilyName=personGivenName;
            // If the user has no family name, the given name has already been copied into it
            // above. For example, given "Ana" with no family name sends "Ana" as both names.
            String personEmail = acct.getEmail();
            String personIdToken = acct.getIdToken();//密碼

            OrgAccountRegistrationReq req=new OrgAccountRegistrationReq();
            req.account=personId;
            req.email=personEmail;
            req.first_name=personGivenName;
            req.last_name=personFamilyName;
            // This is non-null only because initGoogle calls requestIdToken with the web client
            // id.
            req.password=personIdToken;
            req.register_type=AccountType.GOOGLE;

            callSignUpService(req);

        } catch (ApiException e) {
            mMessageDialog.stopLoading();
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    //========================End Google Login==================================

    //=========================Facebook Login==================================
    //透過Facebook登入後的,api物件
    CallbackManager mCallbackManager;

    private void initFacebook(){
        // The application id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this.getApplication());

        // The same CallbackManager receives results from onActivityResult. Without it, the
        // callbacks registered here are never reached.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG,"onSuccess");
                        // Loading stays active through the Graph request and is stopped by
                        // callSignUpService or the error catch.
                        getUserProfileToSignUp(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG,"onCancel");
                        // Cancelling stops loading and shows an alert, and the form stays usable
                        // for another attempt.
                        mMessageDialog.stopLoading();
                        mMessageDialog.createAlert(getResources().getString(R.string.msg_alert_title_common),
                                getResources().getString(R.string.fb_msg_login_cancel)).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG,"onError");
                        mMessageDialog.stopLoading();
                        mMessageDialog.createAlert(getResources().getString(R.string.msg_alert_title_common),
                                exception.getMessage()).show();
                    }
                });
    }

    /**
     * 取得FB使用者資料,註冊
     * @param accessToken FB登入憑證
     */
    private void getUserProfileToSignUp(AccessToken accessToken) {
        // The access token string is read before the async call and is sent as the password.
        String token=accessToken.getToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws when a field is absent, for example email when that
                            // permission was not granted. A null object also throws. Both are
                            // caught below, which stops loading and only logs.
                            String id = object.getString("id");
                            String first_name = object.getString("first_name");
                            String last_name = object.getString("last_name");
                            String email = object.getString("email");
                            String password=token;

                            OrgAccountRegistrationReq req=new OrgAccountRegistrationReq();
                            req.account=id;
                            req.email=email;
                            req.first_name=first_name;
                            req.last_name=last_name;
                            req.password=password;
                            req.register_type=AccountType.FACEBOOK;

                            callSignUpService(req);
                        }catch(Exception e){
                            mMessageDialog.stopLoading();
                            Log.d(TAG,"getUserProfile error:"+e.getMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter limits the /me response to the four values read in the callback.
        parameters.putString("fields", "id,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    //========================End Facebook Login==================================
}
