/*
 * Wraps the organization back end's HTTP API for the app. Each call method builds a URL from
 * LocalSetting.getApiHost() plus a fixed path, and either serializes its request object to a JSON
 * body with Gson or turns it into a query string with getQueryString. It then hands the URL, HTTP
 * verb and body to a new APITask (UplodFileTask for attachments). When the task finishes, the
 * anonymous APICallBack parses result.Content into a GeneralResponse envelope and branches on its
 * code. Code 200 passes the envelope's result to the caller's OnCallCompletedListener; other codes
 * and task failures either go to onError or, in a few methods, to the shared MessageDialog through
 * getCodeMsg. Calls run independently, and callRefreshToken is the only method that starts another
 * call (callDeviceService) and writes the received auth into SharedUtil.
 */
package com.dalletia.spiritconnect.service.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dalletia.spiritconnect.data.apiModels.ConfirmForgetPasswordReq;
import com.dalletia.spiritconnect.data.apiModels.ForgotPasswordReq;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.MachineIdReq;
import com.dalletia.spiritconnect.data.apiModels.MachineLogParam;
import com.dalletia.spiritconnect.data.apiModels.MemberMessageInfoRes;
import com.dalletia.spiritconnect.data.apiModels.MemberMessageParam;
import com.dalletia.spiritconnect.data.apiModels.MemberParam;
import com.dalletia.spiritconnect.data.apiModels.MessagesParam;
import com.dalletia.spiritconnect.data.apiModels.MyOrgParam;
import com.dalletia.spiritconnect.data.apiModels.OrgAddEmployeeReq;
import com.dalletia.spiritconnect.data.apiModels.OrgAddMemberReq;
import com.dalletia.spiritconnect.data.apiModels.OrgAssignPermissionReq;
import com.dalletia.spiritconnect.data.apiModels.OrgCheckClassNameAvailableRes;
import com.dalletia.spiritconnect.data.apiModels.OrgClassDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgClassIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateClassReq;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateMainOrgReq;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateMainOrgRes;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateSubOrgReq;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeJobProfileRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeJoinOrgReq;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeParam;
import com.dalletia.spiritconnect.data.apiModels.OrgFileInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgGetMachineNameRes;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupDataRes;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupTrainingWorkoutDataReq;
import com.dalletia.spiritconnect.data.apiModels.OrgIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginReq;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineLogMessageRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineMaintainedAnalyticsRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineMaintainedInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineMaintainedLogReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineWarningCountRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberCountRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberGroupInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberIdRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberInfoHeadRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberMachineInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberMessageHeadRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMessageInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMessagesMarkToReadReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMyJobInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationReq;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationSettingReq;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationSettingRes;
import com.dalletia.spiritconnect.data.apiModels.OrgRegisterMachineReq;
import com.dalletia.spiritconnect.data.apiModels.OrgRemoveEmployeeReq;
import com.dalletia.spiritconnect.data.apiModels.OrgRemoveMachineFromClassReq;
import com.dalletia.spiritconnect.data.apiModels.OrgSearchSubOrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUnreadMessageCountRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateBranchReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateClassInfoReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateEmployeeRolePermissionReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateMachineProfileReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateOrgReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUserProfileUpdateReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRequestCountRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRequestRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRes;
import com.dalletia.spiritconnect.data.apiModels.RefreshAccessTokenReq;
import com.dalletia.spiritconnect.data.apiModels.ResendConfirmCodeReq;
import com.dalletia.spiritconnect.data.apiModels.SubCompaniesParam;
import com.dalletia.spiritconnect.data.apiModels.UserConfirmReq;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.utils.DeviceUtil;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Create one instance per Context and call any method directly; no setup call is needed first.
 * Every method returns at once, and its outcome arrives later through the listener passed in.
 * Every callback checks the listener for null, so null may be passed when the caller only needs
 * the side effect, as callRefreshToken does with callDeviceService.
 */
public class APIHepler {

    /**
     * Log tag used when getQueryString swallows a reflection error; the device calls log under
     * their own tag instead.
     */
    String TAG = "apiHelper";
    private Activity mActivity;
    /**
     * Built once in the constructor and shared by the methods that report failures to the user
     * themselves rather than through onError: callForgotPassword, callCompanyInfo,
     * callUpdateCompany, callDeleteCompany and callUpdateBranch. In those methods the listener
     * hears only about success.
     */
    private MessageDialog mMessageDialog;

    private SharedUtil mSharedUtil;
    private Context mContext;


    /**
     * The context is kept because later steps need it: each task is created with it, getCodeMsg
     * looks up string resources through it, and the device and token calls build DeviceUtil and
     * SharedUtil from it. The dialog is created here, so alerts from every call on this instance
     * appear through the same dialog object.
     */
    public APIHepler(Context context) {
        this.mContext = context;
        mSharedUtil = new SharedUtil(mContext);
        mMessageDialog = new MessageDialog(mContext);
    }

    /**
     * Result contract shared by all call methods. onSuccess receives the envelope's result field,
     * typed by the listener's type argument; for methods that take a raw listener it is whatever
     * Gson built for an untyped field. If a code-200 body has no result field, Gson leaves it null
     * and onSuccess gets null. onError receives either the server's code and message, or -1 with
     * the task's own message when the request itself failed.
     */
    public interface OnCallCompletedListener<T> {

        void onSuccess(T data);

        void onError(int errorCode, String message);

    }

    /**
     * POSTs the request to the forgot-password endpoint. Unlike the neighbouring account calls,
     * failures never reach the listener: a non-200 code becomes an alert text through getCodeMsg,
     * and a failed task shows result.Msg directly. A caller that waits for an outcome therefore
     * only hears about success.
     */
    public void callForgotPassword(ForgotPasswordReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                // A new Gson is made per callback; it has default settings, so field names in the
                // JSON must match the Java field names exactly.
                Gson gson = new Gson();

                // Result is false when APITask reports the request as failed; in that case Content
                // is not parsed at all and only Msg is used.
                if (result.Result) {


                    // The anonymous subclass captures the type for Gson. With the raw
                    // GeneralResponse used here, the result field has no concrete type, so Gson
                    // fills it with its generic tree types (maps, lists, doubles, strings,
                    // booleans) and the listener gets those rather than a model class.
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    // Content is a JSON object here: APITask fails a call whose 2xx body is not
                    // one, so response.code below can be read.
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    // Only 200 counts as success here. Any other code is turned into user text:
                    // for example code 1504 shows the string resource api_response_1504 if the app
                    // defines it, otherwise the server's message, otherwise the text "1504".
                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        mMessageDialog.alert(getCodeMsg(response.code, response.message));
                    }

                } else {
                    // The task's own message is shown as is; it does not go through getCodeMsg, so
                    // no resource lookup applies to transport failures.
                    mMessageDialog.alert(result.Msg);
                }

            }
        });

        // The host is read at call time, so a host changed in LocalSetting applies to the next
        // call without rebuilding this helper.
        String api = LocalSetting.getApiHost() + "/api/org/account/forgot-password";

        // Gson's default serializer leaves out null fields, so any request field left unset is
        // absent from the body rather than sent as null.
        String param_string = new Gson().toJson(param);

        //執行函式
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    /**
     * POSTs to the resend-confirmed-code endpoint and reports every outcome through the listener
     * instead of the dialog, so the caller decides what the user sees.
     */
    public void callResendConfirmedCode(ResendConfirmCodeReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    // The envelope's own code decides success, not the HTTP status; a 2xx reply
                    // carrying another code still ends in onError.
                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            // The server's code and message are passed through untranslated;
                            // callers that want localized text can feed them to getCodeMsg
                            // themselves.
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        // -1 stands for a request that failed before a server envelope could be
                        // read, which lets callers tell transport failures apart from server
                        // codes.
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/account/resend-confirmed-code";
        String param_string = new Gson().toJson(param);
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }


    /**
     * POSTs a UserConfirmReq to the confirmed-code endpoint; same envelope handling as
     * callResendConfirmedCode, with every outcome going to the listener.
     */
    public void callConfirmedCode(UserConfirmReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/account/confirmed-code";

        String param_string = new Gson().toJson(param);
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    /**
     * POSTs the ConfirmForgetPasswordReq to confirm-forgot-password. Unlike callForgotPassword,
     * errors here go to onError, so the screen calling this must show them itself.
     */
    public void callConfirmForgetPwd(ConfirmForgetPasswordReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/account/confirm-forgot-password";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);

    }

    /**
     * GETs one company by id and types the result as OrgInfoRes. Failures are shown in the dialog
     * and are not passed to the listener, so a caller waiting for data gets no callback when the
     * lookup fails.
     */
    public void callCompanyInfo(String orgId, OnCallCompletedListener<OrgInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    // Because the TypeToken carries OrgInfoRes as its type argument, Gson builds a
                    // real OrgInfoRes for the result field instead of a generic map.
                    Type arrayType = new TypeToken<GeneralResponse<OrgInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else if (response.code == 1504) {
                        mMessageDialog.alert(getCodeMsg(response.code, response.message));
                    } else {
                        mMessageDialog.alert(getCodeMsg(response.code, response.message));
                    }
                } else {
                    mMessageDialog.alert(result.Msg);
                }

            }
        });

        // orgId is appended without URL encoding, so it must already be a value that needs no
        // escaping in a query string; a null orgId becomes the text "null".
        String api = LocalSetting.getApiHost() + "/api/org/company?org_id=" + orgId;

        // GET requests pass an empty string as the body argument.
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }


    /**
     * POSTs a new main company; the created company's data comes back typed as
     * OrgCreateMainOrgRes, and every failure goes to onError.
     */
    public void callCreateCompany(OrgCreateMainOrgReq param, OnCallCompletedListener<OrgCreateMainOrgRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgCreateMainOrgRes>>() {
                    }.getType();
                    GeneralResponse<OrgCreateMainOrgRes> response = gson.fromJson(result.Content, arrayType);


                    // Only an envelope code of 200 delivers the created record; callers should not
                    // assume anything was created on any other path.
                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/company";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api,
                "POST", param_string);
    }

    /**
     * POSTs a sub-company; the reply is parsed with the same OrgCreateMainOrgRes type as
     * callCreateCompany, so both creation calls hand the listener the same shape.
     */
    public void callCreateSubCompany(OrgCreateSubOrgReq param, OnCallCompletedListener<OrgCreateMainOrgRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgCreateMainOrgRes>>() {
                    }.getType();
                    GeneralResponse<OrgCreateMainOrgRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/sub-company";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);

    }

    /**
     * PUTs the updated company to the same path that callCreateCompany POSTs to; the verb selects
     * the operation. Failures are shown in the dialog and the listener is not called for them.
     */
    public void callUpdateCompany(OrgUpdateOrgReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        // The alert text comes from getCodeMsg, so adding a string resource named
                        // api_response_<code> changes what the user sees for that code.
                        mMessageDialog.alert(getCodeMsg(response.code, response.message));
                        //API中有發現問題，顯示錯誤對話盒
                    }

                } else {
                    mMessageDialog.alert(result.Msg);
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/company";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }

    /**
     * Deletes a company by sending OrgIdReq as a JSON body on a DELETE request to the same company
     * path used for create and update. Errors are shown in the dialog, not passed to the listener.
     */
    public void callDeleteCompany(OrgIdReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        mMessageDialog.alert(getCodeMsg(response.code, response.message));
                    }
                } else {
                    mMessageDialog.alert(result.Msg);
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/company";

        String param_string = new Gson().toJson(param);

        // The org id travels in the DELETE body, not in the URL, so the request object must be
        // serialized even for this verb.
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);
    }

    /**
     * PUTs branch changes to the branch endpoint; like callUpdateCompany, success goes to the
     * listener and failures only to the dialog.
     */
    public void callUpdateBranch(OrgUpdateBranchReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        mMessageDialog.alert(getCodeMsg(response.code, response.message));
                    }
                } else {
                    mMessageDialog.alert(result.Msg);
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/branch";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);

    }

    /**
     * GETs the sub-company search result; the filter object is turned into URL parameters by
     * getQueryString rather than sent as a body.
     */
    public void callSubCompanies(SubCompaniesParam param, OnCallCompletedListener<OrgSearchSubOrgInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();


                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgSearchSubOrgInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgSearchSubOrgInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        // getQueryString returns either an empty string or text starting with "?", so appending it
        // to the path is valid in both cases; for example a filter with only org_id = "7" set
        // gives "/api/org/sub-companies?org_id=7".
        String api = getQueryString(param);

        api = LocalSetting.getApiHost() + "/api/org/sub-companies" + api;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }


    //region EMPLOYEE
    public void callGetEmployees(OrgEmployeeParam param, OnCallCompletedListener<List<OrgEmployeeInfoRes>> listener) {
        // GETs the employee list for the filter in param; the payload is typed as a list of
        // OrgEmployeeInfoRes.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    // A nested TypeToken is needed for list results: without it Gson would fill
                    // the list with maps instead of OrgEmployeeInfoRes objects.
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgEmployeeInfoRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgEmployeeInfoRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        // Unset or empty filter fields are skipped by getQueryString, so an all-empty filter
        // requests the bare endpoint with no parameters.
        String api = getQueryString(param);

        api = LocalSetting.getApiHost() + "/api/org/employees" + api;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * POSTs a new employee. The listener receives onSuccess for both 200 and 3008, so it cannot
     * tell which of the two codes the server returned.
     */
    public void callAddEmployee(OrgAddEmployeeReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200 || response.code == 3008) {
                        //3008 邀請成功
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    /**
     * Removes an employee with a JSON body on DELETE; as in callAddEmployee, code 3008 is also
     * routed to onSuccess alongside 200.
     */
    public void callDelEmployee(OrgRemoveEmployeeReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();
                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200 || response.code == 3008) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);
    }
    //endregion


    //region EMPLOYEE-JOB
    public void callEmployeesPermissionCount(String orgId, OnCallCompletedListener<OrgEmployeeJobProfileRes> listener) {
        // GETs the per-permission employee counts for one organization, with orgId appended
        // unencoded to the query.
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgEmployeeJobProfileRes>>() {
                    }.getType();
                    GeneralResponse<OrgEmployeeJobProfileRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee-job/permission-count?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs the number of pending user requests; this path sits under /api/org/user rather than the
     * employee-job paths used by its neighbours.
     */
    public void callEmployeesRequestCount(String orgId, OnCallCompletedListener<OrgUserRequestCountRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgUserRequestCountRes>>() {
                    }.getType();
                    GeneralResponse<OrgUserRequestCountRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/user/request-count?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * GETs the pending user requests themselves as a list of OrgUserRequestRes; pairs with
     * callEmployeesRequestCount, which fetches only their count from the same path family.
     */
    public void callGetEmployeesRequests(String orgId, OnCallCompletedListener<List<OrgUserRequestRes>> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<List<OrgUserRequestRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgUserRequestRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/user/requests?org_id=" + orgId;
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * GETs the organizations tied to the caller's jobs, filtered by the fields of MyOrgParam; the
     * parsed list holds OrgGroupDataRes items.
     */
    public void callMyOrgs(MyOrgParam param, OnCallCompletedListener<List<OrgGroupDataRes>> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<List<OrgGroupDataRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgGroupDataRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        // The query string is appended inline; if MyOrgParam has no non-empty public fields, the
        // bare path is requested.
        String api = LocalSetting.getApiHost() + "/api/org/employee-job/my-orgs" + getQueryString(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }


    /**
     * GETs the job list with no parameters at all: nothing from the request side identifies whose
     * jobs are returned beyond what APITask itself sends.
     */
    public void callMyJobs(OnCallCompletedListener<List<OrgMyJobInfoRes>> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMyJobInfoRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMyJobInfoRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee-job/my-jobs";

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * POSTs a join request built by the caller; any non-200 code, including ones the server may
     * use for a pending or refused join, arrives in onError.
     */
    public void callJoinOrg(OrgEmployeeJoinOrgReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee-job/join-org";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    /**
     * Unlike most calls, this one takes a plain org_id and builds the request object itself, then
     * sends it as the body of a DELETE.
     */
    public void callQuitJob(String org_id, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);
                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        // Wrapping the id in OrgIdReq makes the body a JSON object with an org_id field rather
        // than a bare string.
        OrgIdReq param = new OrgIdReq();
        param.org_id = org_id;

        String api = LocalSetting.getApiHost() + "/api/org/employee-job/quit-job";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);
    }

    /**
     * PUTs changed role permissions for an employee to the role-permission endpoint; all outcomes
     * go through the listener.
     */
    public void callUpdJobPermission(OrgUpdateEmployeeRolePermissionReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee-job/role-permission";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }

    /**
     * POSTs a permission assignment; unlike callUpdJobPermission it uses POST on a different path,
     * so the two are separate operations on the server side.
     */
    public void callAssignPermission(OrgAssignPermissionReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/employee-job/assign-permission";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }



    //endregion


    //region USER
    public void callUpdateProfile(OrgUserProfileUpdateReq param, OnCallCompletedListener listener) {

        // PUTs the edited user profile; the raw listener means a success payload, if any, arrives
        // as Gson's generic types.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/user/profile";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }

    /**
     * Stores the chosen organization on the server; the body is built by hand instead of from a
     * request class.
     */
    public void callUpdateSelectedClub(String org_id, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/user/selected-org";

        // Gson is used only to quote and escape the id, so an org_id of 42 yields {"org_id":"42"}.
        // String.valueOf turns a null id into the text "null", which is then sent as the string
        // "null", not JSON null.
        String param_string = "{\"org_id\":" + new Gson().toJson(String.valueOf(org_id)) + "}";

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }

    /**
     * Sends a DELETE to the account endpoint with no request data; the caller's identity has to
     * come from whatever APITask attaches to the request.
     */
    public void callDeleteAccount(OnCallCompletedListener listener) {

        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });


        String api = LocalSetting.getApiHost() + "/api/org/account";

        // An empty body string is passed, matching the GET calls.
        String param_string = "";

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);

    }
    //endregion

    //region MESSAGE
    public void callMessages(MessagesParam param, OnCallCompletedListener<OrgMessageInfoRes> listener) {
        // GETs the caller's messages; filters come from MessagesParam through getQueryString, and
        // the result is a single OrgMessageInfoRes object rather than a list.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMessageInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgMessageInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = getQueryString(param);

        api = LocalSetting.getApiHost() + "/api/org/me/messages" + api;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * PUTs the ids to mark as read and parses the reply as OrgMessageInfoRes, the same type
     * callMessages returns, so a caller can refresh its view from the reply.
     */
    public void callMessagesMarkRead(OrgMessagesMarkToReadReq param, OnCallCompletedListener<OrgMessageInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMessageInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgMessageInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/me/messages/mark-read";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }
    //endregion


    //region NOTIFICATION
    public void callNotificationSetting(OnCallCompletedListener<List<OrgNotificationSettingRes>> listener) {
        // GETs the notification settings as a list of OrgNotificationSettingRes.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgNotificationSettingRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgNotificationSettingRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/me/notification/setting";

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * PUTs new settings to the same path callNotificationSetting reads with GET; only the verb
     * differs between reading and writing.
     */
    public void callUpdNotificationSetting(OrgNotificationSettingReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/me/notification/setting";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }
    //endregion


    //region UNREAD MessageCount
    public void callUnreadMessageCount(OnCallCompletedListener<OrgUnreadMessageCountRes> listener) {
        // GETs the unread message count for the caller; no parameters are sent.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgUnreadMessageCountRes>>() {
                    }.getType();
                    GeneralResponse<OrgUnreadMessageCountRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/me/unread-message-count";

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }
    //endregion

    //region MACHINE
    public void callMachineQuery(OrgMachineParam param, OnCallCompletedListener<List<OrgMachineHeadInfoRes>> listener) {
        // GETs the machine list for the filter in OrgMachineParam, with each item typed as
        // OrgMachineHeadInfoRes.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMachineHeadInfoRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMachineHeadInfoRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = getQueryString(param);

        api = LocalSetting.getApiHost() + "/api/org/machines" + api;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs usage counts from the machine maintenance analytics endpoint for one organization; the
     * result is OrgMachineMaintainedAnalyticsRes.
     */
    public void callMachineUsageCount(String orgId, OnCallCompletedListener<OrgMachineMaintainedAnalyticsRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMachineMaintainedAnalyticsRes>>() {
                    }.getType();
                    GeneralResponse<OrgMachineMaintainedAnalyticsRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine/maintenance/usages-count?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * Looks up one machine by organization and MAC address and returns an OrgGetMachineNameRes.
     */
    public void callMachineInfo(String orgId, String mac_address, OnCallCompletedListener<OrgGetMachineNameRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgGetMachineNameRes>>() {
                    }.getType();
                    GeneralResponse<OrgGetMachineNameRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        // Both values are concatenated without Uri.encode, so they must already be query-ready; a
        // null argument becomes the text "null".
        String api = LocalSetting.getApiHost() + "/api/org/machine-info?org_id=" + orgId + "&mac_address=" + mac_address;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs one machine's detail profile by org and machine id, returning OrgMachineDetailInfoRes.
     */
    public void callMachineProfile(String orgId, String machineId, OnCallCompletedListener<OrgMachineDetailInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMachineDetailInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgMachineDetailInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine/profile?org_id=" + orgId + "&machine_id=" + machineId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * PUTs profile changes to the same path callMachineProfile reads with GET.
     */
    public void callMachineProfileUpdate(OrgUpdateMachineProfileReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine/profile";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }

    /**
     * POSTs a machine registration; the created machine's record comes back typed as
     * OrgMachineInfoRes.
     */
    public void callMachineRegister(OrgRegisterMachineReq param, OnCallCompletedListener<OrgMachineInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgMachineInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgMachineInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine/register";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);

    }

    /**
     * Removes a machine by sending MachineIdReq as a JSON body on DELETE to the machine path.
     */
    public void callMachineRemove(MachineIdReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);
    }


    /**
     * GETs machine log entries; the filter object becomes query parameters and the result is a
     * list of OrgMachineLogMessageRes.
     */
    public void callMachineLogQuery(MachineLogParam param, OnCallCompletedListener<List<OrgMachineLogMessageRes>> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();


                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMachineLogMessageRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMachineLogMessageRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        // Fields of MachineLogParam whose toString is empty are dropped, while numeric fields,
        // including 0, are always sent because "0" is not empty.
        String api = getQueryString(param);

        api = LocalSetting.getApiHost() + "/api/org/machine/logs" + api;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * POSTs a maintenance log entry to the singular log path, the write side of
     * callMachineLogQuery's plural path.
     */
    public void callMachineLogAdd(OrgMachineMaintainedLogReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });


        String api = LocalSetting.getApiHost() + "/api/org/machine/log";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);

    }

    /**
     * GETs maintenance log counts for one organization as OrgMachineMaintainedInfoRes.
     */
    public void callMachineLogCount(String orgId, OnCallCompletedListener<OrgMachineMaintainedInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMachineMaintainedInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgMachineMaintainedInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine/maintenance/log-count?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs the machine warning count for one organization as OrgMachineWarningCountRes.
     */
    public void callMachineWarningCount(String orgId, OnCallCompletedListener<OrgMachineWarningCountRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgMachineWarningCountRes>>() {
                    }.getType();
                    GeneralResponse<OrgMachineWarningCountRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/machine/warning-count?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }
    //endregion

    //region CLASS
    public void callCheckClassNameAvailable(String orgId, String className, OnCallCompletedListener<OrgCheckClassNameAvailableRes> listener) {
        // Asks the server whether a class name is free in an organization; the answer comes back
        // in OrgCheckClassNameAvailableRes, not as an error code.
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgCheckClassNameAvailableRes>>() {
                    }.getType();
                    GeneralResponse<OrgCheckClassNameAvailableRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        // Only className is escaped, since names may hold spaces or symbols: "Spin A&B" becomes
        // "Spin%20A%26B", so the & does not split the query. orgId is appended as is.
        String api = LocalSetting.getApiHost() + "/api/org/class/check-class-name-available?org_id=" + orgId + "&class_name=" + Uri.encode(className);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs the classroom list for one organization, each item typed as OrgClassHeadInfoRes.
     */
    public void callClassrooms(String orgId, OnCallCompletedListener<List<OrgClassHeadInfoRes>> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<List<OrgClassHeadInfoRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgClassHeadInfoRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/class/classrooms?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }


    /**
     * GETs one classroom's details by org and class id; both ids are appended unencoded.
     */
    public void callClassDetail(String orgId, String classId, OnCallCompletedListener<OrgClassDetailInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {

                    Type arrayType = new TypeToken<GeneralResponse<OrgClassDetailInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgClassDetailInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/class/classroom?org_id=" + orgId + "&class_id=" + classId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }


    /**
     * POSTs a new classroom; the reply is parsed as OrgClassDetailInfoRes, the same type
     * callClassDetail returns.
     */
    public void callClassAdd(OrgCreateClassReq param, OnCallCompletedListener<OrgClassDetailInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgClassDetailInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgClassDetailInfoRes> response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/class/classroom";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }


    /**
     * PUTs classroom changes to the same classroom path used for create, detail and delete; the
     * HTTP verb selects the operation.
     */
    public void callClassUpdate(OrgUpdateClassInfoReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/class/classroom";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }

    /**
     * Deletes a classroom by sending OrgClassIdReq as the body of a DELETE on the classroom path.
     */
    public void callClassRemove(OrgClassIdReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/class/classroom";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);

    }

    /**
     * Removes a machine from a class with a PUT, not a DELETE, on the class machine path.
     */
    public void callClassMachineRemove(OrgRemoveMachineFromClassReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/class/machine";

        String param_string = new Gson().toJson(param);
        // The request object carries which machine and class are affected; the server receives it
        // as the PUT body.
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);

    }
    //endregion

    //region LEADERBOARD
    public void callBoardMachines(String orgId, String classId, OnCallCompletedListener<List<OrgMemberMachineInfoRes>> listener) {
        // GETs the leaderboard's machine list for one classroom, with each entry typed as
        // OrgMemberMachineInfoRes.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMemberMachineInfoRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMemberMachineInfoRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        // orgId and classId are appended unencoded, like the other id-based GETs.
        String api = LocalSetting.getApiHost() + "/api/org/leaderboard/classroom/machines?org_id=" + orgId + "&class_id=" + classId;


        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * POSTs the class id to start a class session on the leaderboard endpoint; the listener
     * receives the raw success payload.
     */
    public void callStartClass(OrgClassIdReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();
                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/leaderboard/start-class";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    /**
     * POSTs the class id to end a class session; it mirrors callStartClass with the end-class
     * path.
     */
    public void callEndClass(OrgClassIdReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();
                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/leaderboard/end-class";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    /**
     * POSTs group-training workout data to the leaderboard workout endpoint; the raw listener gets
     * any success payload as Gson's generic types.
     */
    public void callBoardWorkout(OrgGroupTrainingWorkoutDataReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);


                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/leaderboard/workout";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }
    //endregion


    //region MEMBER
    public void callMembers(MemberParam param, OnCallCompletedListener<List<OrgMemberInfoHeadRes>> listener) {
        // GETs the member list filtered by MemberParam; the query string is built from the
        // object's non-empty public fields.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMemberInfoHeadRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMemberInfoHeadRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/members" + getQueryString(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * GETs one user by org and user id from /api/user, outside the /api/org paths the other calls
     * use.
     */
    public void callMember(String orgId, String userId, OnCallCompletedListener<OrgUserRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();
                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgUserRes>>() {
                    }.getType();
                    GeneralResponse<OrgUserRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        // This endpoint takes camelCase orgId and userId parameters, unlike the snake_case org_id
        // used elsewhere, so the names must stay as written.
        String api = LocalSetting.getApiHost() + "/api/user?orgId=" + orgId + "&userId=" + userId;


        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * GETs the member count for one organization as OrgMemberCountRes.
     */
    public void callMemberCount(String orgId, OnCallCompletedListener<OrgMemberCountRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMemberCountRes>>() {
                    }.getType();
                    GeneralResponse<OrgMemberCountRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/member-count?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs the member groups of one organization as a list of OrgMemberGroupInfoRes.
     */
    public void callMemberGroups(String orgId, OnCallCompletedListener<List<OrgMemberGroupInfoRes>> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMemberGroupInfoRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMemberGroupInfoRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/member/groups?org_id=" + orgId;

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }


    /**
     * POSTs a new member; on success the listener receives the new member's id wrapped in
     * OrgMemberIdRes.
     */
    public void callMemberAdd(OrgAddMemberReq param, OnCallCompletedListener<OrgMemberIdRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgMemberIdRes>>() {
                    }.getType();
                    GeneralResponse<OrgMemberIdRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/member";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);

    }


    /**
     * Removes a member by sending OrgMemberIdReq as a DELETE body to the same member path used for
     * adding.
     */
    public void callMemberRemove(OrgMemberIdReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();
                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/member";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "DELETE", param_string);
    }
    //endregion


    //region MEMBER-MESSAGE
    public void callMemberMessages(MemberMessageParam param, OnCallCompletedListener<List<OrgMemberMessageHeadRes>> listener) {
        // GETs the member message list for the MemberMessageParam filter; each entry is
        // OrgMemberMessageHeadRes.
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {

                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<List<OrgMemberMessageHeadRes>>>() {
                    }.getType();
                    GeneralResponse<List<OrgMemberMessageHeadRes>> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });


        String api = getQueryString(param);

        api = LocalSetting.getApiHost() + "/api/org/member/messages" + api;


        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");

    }

    /**
     * GETs one member message. The parameters come in the order message_id then orgId, which is
     * the reverse of most calls here, so callers must not swap them.
     */
    public void callGetMemberMessage(String message_id, String orgId, OnCallCompletedListener<MemberMessageInfoRes> listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<MemberMessageInfoRes>>() {
                    }.getType();
                    GeneralResponse<MemberMessageInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/member/message?message_id=" + message_id + "&org_id=" + orgId;


        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "GET", "");
    }

    /**
     * Uploads an attachment through UplodFileTask instead of APITask, passing the file path and
     * its bytes; the reply uses the same envelope, and on success the listener gets
     * OrgFileInfoRes.
     */
    public void callUploadAttach(String orgId, String filePath, byte[] fileByte, OnCallCompletedListener<OrgFileInfoRes> listener) {
        UplodFileTask task = new UplodFileTask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgFileInfoRes>>() {
                    }.getType();
                    GeneralResponse<OrgFileInfoRes> response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });


        String api = LocalSetting.getApiHost() + "/api/org/member/message/attach-file?org_id=" + orgId;

        // Unlike the JSON calls, no HTTP verb or JSON body is passed: the arguments are the URL,
        // the "attach_file" string, the path and the raw bytes, and orgId rides in the URL.
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "attach_file", filePath, fileByte);
    }

    /**
     * POSTs an OrgNotificationReq to the member message push-notification endpoint; outcomes go
     * through the listener.
     */
    public void callPushNotification(OrgNotificationReq param, OnCallCompletedListener listener) {
        APITask task = new APITask(mContext, new APICallBack() {

            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();
                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }

            }
        });

        String api = LocalSetting.getApiHost() + "/api/org/member/message/push-notification";

        String param_string = new Gson().toJson(param);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }

    //endregion

    public void callDeviceService(OnCallCompletedListener listener) {
        // Reports this device's details to the server with a PUT; the request is assembled from
        // DeviceUtil here instead of being passed in by the caller.
        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse>() {
                    }.getType();
                    GeneralResponse response = gson.fromJson(result.Content, arrayType);
                    // The envelope code is logged before branching, so device registration results
                    // show in the log even when the listener is null.
                    Log.w("=====device", "response:" + response.code);

                    if (response.code == 200) {
                        //Success
                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        // Each call creates a new DeviceUtil from the stored context, so the values sent reflect
        // the device state at call time.
        DeviceUtil deviceUtil = new DeviceUtil(mContext);

        OrgLoginReq param = new OrgLoginReq();
        param.device_id = deviceUtil.getId();
        param.device_model = deviceUtil.getSystemModel();
        param.device_os_name = deviceUtil.getOSName();
        param.device_os_version = deviceUtil.getOSVersion();
        // The platform is a fixed text value, while the other device fields are read from
        // DeviceUtil.
        param.device_platform = "Android";
        param.lang = deviceUtil.getSystemLang();
        param.timezone = deviceUtil.getTimeZone();
        String api = LocalSetting.getApiHost() + "/api/user/device";

        String param_string = new Gson().toJson(param);
        // The full URL and JSON body are written to the log at warning level on every device call.
        Log.w("=====device", "api:" + api);
        Log.w("=====device", "param:" + param_string);

        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "PUT", param_string);
    }


    /**
     * Exchanges the stored refresh token for new auth. It first fires callDeviceService with a
     * null listener and does not wait for it, so the two requests run independently and neither
     * outcome depends on the other.
     */
    public void callRefreshToken(OnCallCompletedListener<OrgLoginRes> listener) {

        // The device update is fire-and-forget: its errors are dropped because the listener is
        // null.
        callDeviceService(null);


        APITask task = new APITask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse result) {
                Gson gson = new Gson();

                if (result.Result) {
                    Type arrayType = new TypeToken<GeneralResponse<OrgLoginRes>>() {
                    }.getType();
                    GeneralResponse<OrgLoginRes> response = gson.fromJson(result.Content, arrayType);

                    // On success the new auth is written to SharedUtil before the listener runs,
                    // so code in onSuccess already reads the new tokens; on failure the stored
                    // auth is left as it was.
                    if (response.code == 200) {
                        //Success

                        new SharedUtil(mContext).setAuth(response.result);

                        if (listener != null) {
                            listener.onSuccess(response.result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(response.code, response.message);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, result.Msg);
                    }
                }
            }
        });

        RefreshAccessTokenReq param = new RefreshAccessTokenReq();
        // The refresh token is read from SharedUtil when the call starts, so a token saved by an
        // earlier refresh is the one sent.
        param.refresh_token = new SharedUtil(mContext).getRefreshToken();
        String api = LocalSetting.getApiHost() + "/api/org/refresh-access-token";

        String param_string = new Gson().toJson(param);
        task.executeOnExecutor(Executors.newCachedThreadPool(), api, "POST", param_string);
    }


    // Builds "?key=value&..." from the object's public fields, skipping null or empty values.
    public String getQueryString(Object param) {

        // Stays empty until the first value is added, which is how the loop decides between "?"
        // and "&".
        String requestParam = "";

        try {
            // getFields returns public fields only, inherited and static ones included, so a
            // public constant on the parameter class would also become a parameter. Java gives no
            // fixed order for this array, so parameter order is not guaranteed.
            Field[] arrayOfField = param.getClass().getFields();

            for (int i = 0; i < arrayOfField.length; i++) {

                String key = arrayOfField[i].getName();
                // Reads the field's current value; primitives come back boxed, so an int of 0
                // yields "0" and is sent.
                Object value = arrayOfField[i].get(param);

                String valueStr;
                if (value != null)
                    valueStr = value.toString();
                else continue;

                // Null and empty values are skipped, so an empty search text adds nothing to the
                // URL instead of "key=".
                if (valueStr == null || valueStr.isEmpty()) {
                    continue;
                }

                // For example org_id "5" then page 2 yields "?org_id=5" and then
                // "?org_id=5&page=2", if the fields arrive in that order.
                if (requestParam.isEmpty()) {
                    requestParam = requestParam + "?";
                } else {
                    requestParam = requestParam + "&";
                }

                // Only values are escaped with Uri.encode; keys are the Java field names as they
                // stand, so renaming a field renames the parameter sent.
                requestParam = requestParam + key + "=" + Uri.encode(valueStr);
            }

        } catch (Exception ex) {
            // Any exception, such as a null param, ends the loop and the string built so far is
            // returned, which may be empty, so the caller requests the bare path.
            Log.d(TAG, "getQueryString:" + ex.toString());
        }
        return requestParam;
    }


    /**
     * Picks the user-facing text for a server code. It looks for a string resource named
     * api_response_<code>; for code 1504 that is api_response_1504. A found resource wins over the
     * server's message, the message is used next, and if it is null or empty the code itself
     * becomes the text, e.g. "1504".
     */
    public String getCodeMsg(int code, String message) {
        String ret = "";
        // getIdentifier returns 0 when no resource has that name, which is why the check below is
        // greater than zero.
        int resId = mContext.getResources().getIdentifier("api_response_" + code, "string", mContext.getPackageName());
        if (resId > 0) {
            ret = mContext.getResources().getString(resId);
        } else {
            if (message != null && !message.isEmpty()) {
                ret = message;
            } else {
                // Concatenating with an empty string turns the int code into its decimal text.
                ret = code + "";
            }
        }
        return ret;
    }

}
