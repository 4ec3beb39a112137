/*
 * Login screen that signs a user in with a typed account and password, with Google, or with
 * Facebook, and then opens the main screen. The two provider flows collect a provider user id and
 * token, and all three paths end in callLoginService, which posts those values together with
 * device details to the organisation login API and acts on the response code. mLoginType records
 * which flow was started last, so onActivityResult hands results to the Facebook callback manager
 * only during a Facebook login. onCreate registers the Google result launcher and the Facebook
 * callback before the buttons are wired, then asks for any ungranted runtime permissions.
 */
package com.dalletia.spiritconnect.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginReq;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.values.AccountType;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.AccountButton;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private String TAG = "act_login";
    private AccountButton imgbt_login_fb, imgbt_login_google;
    private InputField input_account, input_pwd;
    private CTAButton btn_sign_in;
    private Button btn_forget_pwd;
    private TextView txt_no_account;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to results
     * carrying this same value.
     */
    private int Check_Permission_Code = 1000;
    //facebook
    CallbackManager mCallbackManager;
    //Google
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Registered in initGoogle during onCreate, because an activity result launcher has to be
     * registered before the activity is started; googleSignIn only launches it.
     */
    private ActivityResultLauncher<Intent> mActivityResultLauncher;
    /**
     * Starts as NORMAL and is overwritten by whichever sign-in flow the user starts.
     */
    private String mLoginType = AccountType.NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setLayoutMargin(R.id.layout_for_margin, 2);

        // The init calls run before checkPermission, so the permission dialog appears over a fully
        // wired form.
        initGoogle();
        initFacebook();
        initForm();
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so returning from sign-up or forgot-password also fades this
        // screen in.
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the Facebook flow returns through this legacy callback; the Google flow comes back
        // through mActivityResultLauncher instead.
        if (mLoginType == AccountType.FACEBOOK){
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //check app permissions and request the ungranted ones
    private void checkPermission() {
        // Every permission below is checked on each launch, and only the denied ones are
        // requested.
        ArrayList<String> permissionList = new ArrayList<>();
        //required permissions
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);

        ArrayList<String> permissionListNotOk = new ArrayList<>();
        //check permission
        if (permissionList.size() > 0) {
            for (int i = 0; i < permissionList.size(); i++) {
                if (checkSelfPermission(permissionList.get(i)) == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG, "PERMISSION_DENIED=>" + permissionList.get(i));
                    permissionListNotOk.add(permissionList.get(i));
                }
            }
        }
        Log.d(TAG, "ungrantedPermissions size:" + permissionListNotOk.size());
        // When all five permissions are already granted, no system dialog is shown and only the
        // log line is written.
        if (permissionListNotOk.size() != 0) {
            ActivityCompat.requestPermissions(this,
                    permissionListNotOk.toArray(new String[permissionListNotOk.size()]),
                    Check_Permission_Code);
        } else {
            Log.d(TAG, "All Permission OK");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Check_Permission_Code) {
            // The alert appears at most once: the loop returns on the first denial, so results of
            // [GRANTED, DENIED, DENIED] give one alert. An empty result array, as when the request
            // is interrupted, shows nothing.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    mMessageDialog.createAlert(getResources().getString(R.string.permission_title), "");
                    return;
                }
            }
        }
    }

    private void initForm() {
        input_account = findViewById(R.id.input_account);
        input_pwd = findViewById(R.id.input_pwd);

        // Typing in either field restores the sign-in button, which clears the error look set for
        // response code 1000.
        input_account.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField inputField) {
                resetLoginButton();
            }
        });
        // Finishing the account field moves focus to the password field, and finishing the
        // password field submits the form through loginByNormal.
        input_account.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String value) {
                input_pwd.requestInputFocus();
            }
        });

        input_pwd.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField inputField) {
                resetLoginButton();
            }
        });
        input_pwd.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String value) {
                loginByNormal();
            }
        });

        btn_sign_in = findViewById(R.id.btn_sign_in);
        btn_sign_in.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                Log.d(TAG, "btn_sign_in");
                loginByNormal();
            }
        });

        imgbt_login_fb = findViewById(R.id.imgbt_login_fb);
        imgbt_login_fb.setOnClickListener(new AccountButton.OnClickListener() {
            @Override
            public void onClick(AccountButton btn) {
                facebookSignIn();
            }
        });

        imgbt_login_google = findViewById(R.id.imgbt_login_google);
        imgbt_login_google.setOnClickListener(new AccountButton.OnClickListener() {
            @Override
            public void onClick(AccountButton btn) {
                googleSignIn();
            }
        });

        btn_forget_pwd = findViewById(R.id.btn_forget_pwd);
        btn_forget_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        txt_no_account = findViewById(R.id.txt_no_account);
        // Makes the sign-up part of the no-account text clickable, with its underline removed,
        // opening SignUpActivity.
        mGeneralUtil.addTextViewClickEvent(txt_no_account, R.string.no_account, R.string.sing_up, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, SignUpActivity.class);
                startActivity(intent);
            }
        });
    }

    private boolean checkFormData() {
        // Old errors are cleared first, so fixed fields lose their message on the next attempt.
        input_account.clearError();
        input_pwd.clearError();

        boolean result = true;
        // Both fields are checked independently, so two empty fields show two errors at once and
        // the method returns false if either is empty.
        if (input_account.isEmpty()) {
            input_account.setError(getString(R.string.form_email_msg_enter));
            result = false;
        }
        if (input_pwd.isEmpty()) {
            input_pwd.setError(getString(R.string.form_pwd_msg_enter));
            result = false;
        }

        return result;
    }

    private void resetLoginButton(){
        //reset sign in button
        btn_sign_in.setBtnMode(0).setBtnText(getString(R.string.sign_in)).setDisplayMode(0).resetLayout();
    }

    private void loginByNormal() {
        // Set before validation, so a later onActivityResult no longer forwards to the Facebook
        // callback manager, even when the form is rejected.
        mLoginType = AccountType.NORMAL;
        if (!checkFormData()) return;
        callLoginService(AccountType.NORMAL, input_account.getText(), input_pwd.getText());
    }

    /**
     * The meaning of account and pwd depends on loginType: typed account and password for NORMAL,
     * Google account id and ID token for GOOGLE, and Graph user id and access token for FACEBOOK.
     */
    private void callLoginService(String loginType, String account, String pwd){
        //reset sign in button
        resetLoginButton();

        mMessageDialog.startLoading();
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse apiData) {
                // Loading is stopped before any branch, so every outcome, including a failed
                // request, dismisses the spinner started by the caller.
                mMessageDialog.stopLoading();
                // A false Result means the request itself failed, and its Msg is shown as is;
                // otherwise Content is parsed as a GeneralResponse wrapping OrgLoginRes.
                if (apiData.Result) {
                    Type userType = new TypeToken<GeneralResponse<OrgLoginRes>>() {}.getType();

                    GeneralResponse<OrgLoginRes> generalObject = new Gson().fromJson(apiData.Content, userType);
                    OrgLoginRes result = generalObject.result;
                    if (generalObject.code == 200) {
                        // All stored values are cleared before the new auth and refresh token are
                        // saved, so nothing from a previous session is kept.
                        mSharedUtil.clearAll();
                        //success login
                        mSharedUtil.setAuth(result);
                        mSharedUtil.setRefreshToken(result.refresh_token);

                        //change page
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }

                    else if (generalObject.code == 1002) {
                        //have to verify email
                        Intent intent = new Intent(mContext, SignUpVerificationActivity.class);
                        // For Google and Facebook logins the email extra holds the provider user
                        // id, because that is what was passed in as account. This screen stays
                        // open underneath.
                        intent.putExtra("user_uuid", result.user_uuid);
                        intent.putExtra("email", account);
                        startActivity(intent);
                    }

                    else if (generalObject.code == 1000) {
                        //display error button mode
                        btn_sign_in.setBtnMode(3)
                                .setBtnText(mApiHelper.getCodeMsg(generalObject.code, generalObject.message))
                                .setIconLfet(R.drawable.ic_code_error)
                                .setDisplayMode(2).resetLayout();
                    }

                    else {
                        mMessageDialog.alert(mApiHelper.getCodeMsg(generalObject.code, generalObject.message));
                    }
                } else {
                    mMessageDialog.alert(apiData.Msg);
                }
            }
        });

        // The request body is built after the callback, and the task is started only at the end,
        // so the callback cannot run before the body is filled.
        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        OrgLoginReq query = new OrgLoginReq();
        query.account = account;
        query.password = pwd;
        query.device_id = deviceUtil.getId();
        query.device_model = deviceUtil.getSystemModel();
        query.device_os_name = deviceUtil.getOSName();
        query.device_os_version = deviceUtil.getOSVersion();
        query.device_platform = "Android";
        query.lang = deviceUtil.getSystemLang();
        // The sign-in type is sent as the mode, which tells the API how to read the account and
        // password fields.
        query.mode =  loginType; //login api mode
        // Sends the push token saved in shared storage, so the server can link it to this login.
        query.push_notification_token = mSharedUtil.getFCMToken();
        query.timezone = deviceUtil.getTimeZone();

        String api = LocalSetting.getApiHost() + "/api/org/login";
        Log.e("=====Login", "api:" + api);
        // The body is the Gson JSON of query, posted to the host from LocalSetting plus the login
        // path, on a new cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", new Gson().toJson(query));
    }

    private void initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // The callback also runs when the user backs out, and handleGoogleSignInResult turns that
        // case into an ApiException.
        mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        handleGoogleSignInResult(task);
                    }
                });
    }

    private void googleSignIn() {
        // The loading dialog opened here is closed either in handleGoogleSignInResult on failure
        // or in callLoginService's callback once the API answers.
        mMessageDialog.startLoading();
        mLoginType = AccountType.GOOGLE;
        //google sign-in
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivityResultLauncher.launch(signInIntent);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws the ApiException held by a failed task, so the success path below
            // runs only with a signed-in account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully
            Log.d(TAG, "ID:" + account.getId());

            String uid = account.getId();
            String uToken = account.getIdToken();
            // The Google account id and ID token become the account and password of the login
            // request.
            callLoginService(AccountType.GOOGLE, uid, uToken);
        } catch (ApiException e) {
            mMessageDialog.stopLoading();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // Status 12501 is treated as a user cancellation and shows the same cancel message as
            // the Facebook flow; any other code shows the status and message.
            if (e.getStatusCode() != 12501) {
                mMessageDialog.alert(e.getStatus() + "," + e.getMessage());
            } else {
                mMessageDialog.alert(getResources().getString(R.string.fb_msg_login_cancel));
            }
        }
    }

    private void initFacebook() {
        // The app id is set before sdkInitialize so the SDK starts with this app's id.
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());

        mCallbackManager = CallbackManager.Factory.create();
        // The callback is registered once on the shared LoginManager and receives results that
        // onActivityResult forwards through mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess");
                        getUserProfileToSignIn(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel");
                        mMessageDialog.stopLoading();
                        mMessageDialog.alert(getResources().getString(R.string.fb_msg_login_cancel));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError");
                        mMessageDialog.stopLoading();
                        mMessageDialog.alert(exception.getMessage());
                    }
                });
    }

    // 點擊該 app 的登入按鈕請使用以下程式碼
    private void facebookSignIn() {
        // mLoginType is switched to FACEBOOK before login starts, so the result returning through
        // onActivityResult is forwarded to the callback manager.
        mMessageDialog.startLoading();
        mLoginType = AccountType.FACEBOOK;
        // Asks for the public_profile and email read permissions; the outcome arrives in the
        // callback registered in initFacebook.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void getUserProfileToSignIn(AccessToken currentAccessToken) {
        currentAccessToken.getToken();
        // Requests the current user's profile, and only its id is used, together with the access
        // token, as the login credentials.
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // Any failure here, including a null json when the Graph call fails, only
                        // stops the loading and writes a log entry.
                        try {
                            String uid = json.getString("id");
                            String token = currentAccessToken.getToken();
                            Log.d(TAG, json.toString());

                            callLoginService(AccountType.FACEBOOK, uid, token);
                        } catch (Exception e) {
                            mMessageDialog.stopLoading();
                            Log.d(TAG, "getUserProfile error:" + e.getMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the Graph response to these four profile fields.
        parameters.putString("fields", "id,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
