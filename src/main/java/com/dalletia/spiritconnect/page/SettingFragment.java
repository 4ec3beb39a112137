package com.dalletia.spiritconnect.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.MyOrgParam;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupDataRes;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUnreadMessageCountRes;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.utils.DeviceUtil;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.Executors;

public class SettingFragment extends BaseFragment {

    private LinearLayout layout_profile, layout_notification, layout_sign_out, layout_job, layout_my_comp, layout_comp_list, layout_creat_comp, layout_main;
    private LinearLayout layout_terms, layout_policy, layout_support;
    private CircleImageView img_my_avatar;
    private ImageView img_comp_dropdown;
    private TextView txt_notification_badge, txt_version;

    private String TAG = "f_setting";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        layout_main = mRootView.findViewById(R.id.layout_main);

        setVersion();
        setProfile();
        setNotification();
        setCompAndJob();
        setUsePolicy();
        setSignOut();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindComplist();
        activeSettingMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        callUnreadMsgCount();
    }

    private void setVersion(){
        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        txt_version = mRootView.findViewById(R.id.txt_version);
        deviceUtil.details();

        String version = deviceUtil.GetCurrentVersionName();
        final String code = String.valueOf(deviceUtil.GetCurrentVersionCode());
        String os = deviceUtil.getOSName();
        final String versionStr = String.format("v.%s_%s_%s", version, code, os);
        txt_version.setText(versionStr);
    }

    private void setProfile(){
        img_my_avatar = mRootView.findViewById(R.id.img_my_avatar);

        OrgLoginRes org = mSharedUtil.getAuth();
        WidgetUtil.setAvatar(mContext, img_my_avatar, org.photo_url, org.default_photo_name);

        layout_profile = mRootView.findViewById(R.id.layout_profile);
        layout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_to_my_profile);
            }
        });
    }

    private void setNotification(){
        layout_notification = mRootView.findViewById(R.id.layout_notification);
        layout_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "go to notification");
                txt_notification_badge.setVisibility(View.GONE);
                navController.navigate(R.id.action_to_notifications);
            }
        });

        txt_notification_badge = mRootView.findViewById(R.id.txt_notification_badge);
        txt_notification_badge.setVisibility(View.GONE);
    }

    private void setCompAndJob(){
        layout_job = mRootView.findViewById(R.id.layout_job);
        layout_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_to_my_jobs);
            }
        });

        layout_my_comp = mRootView.findViewById(R.id.layout_my_comp);
        img_comp_dropdown = mRootView.findViewById(R.id.img_comp_dropdown);
        layout_comp_list = mRootView.findViewById(R.id.layout_comp_list);
        layout_comp_list.setVisibility(View.GONE);
        layout_my_comp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(layout_main);
                boolean doShow = layout_comp_list.getVisibility() == View.VISIBLE ? true : false;
                if (doShow) {
                    layout_comp_list.setVisibility(View.GONE);
                    img_comp_dropdown.setImageResource(R.drawable.ic_dropdown_down);
                } else {
                    layout_comp_list.setVisibility(View.VISIBLE);
                    img_comp_dropdown.setImageResource(R.drawable.ic_dropdown_up);
                }
            }
        });

        layout_creat_comp = mRootView.findViewById(R.id.layout_creat_comp);
        layout_creat_comp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_to_comp_create);
            }
        });


    }

    private void bindComplist(){
        Log.d(TAG, "bindComplist");
        layout_comp_list.removeAllViews();

        MyOrgParam param = new MyOrgParam();
        param.is_my_owner = true;
        mApiHelper.callMyOrgs(param, new APIHepler.OnCallCompletedListener<List<OrgGroupDataRes>>() {
            @Override
            public void onSuccess(List<OrgGroupDataRes> data) {
                for(OrgGroupDataRes comp : data) {
                    Button btn = WidgetUtil.createTextButton(mContext, R.color.Gray_04);
                    btn.setPadding(mGeneralUtil.convertDpToPixel(36), mGeneralUtil.convertDpToPixel(10), 0, mGeneralUtil.convertDpToPixel(10));
                    btn.setGravity(Gravity.LEFT);
                    btn.setText(comp.main_org_name);
                    btn.setTag(comp.main_org_id);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Button btn = (Button) v;
                            Bundle bundle = new Bundle();
                            bundle.putString("org_id", btn.getTag().toString());
                            navController.navigate(R.id.action_to_my_comp, bundle);
                        }
                    });
                    layout_comp_list.addView(btn);
                }
            }

            @Override
            public void onError(int code, String msg) {}
        });
    }

    private void setUsePolicy(){
        layout_terms = mRootView.findViewById(R.id.layout_terms);
        layout_policy = mRootView.findViewById(R.id.layout_policy);
        layout_support = mRootView.findViewById(R.id.layout_support);

        layout_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://docs.google.com/viewer?url=" + getContext().getString(R.string.url_termOfUse);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        layout_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://docs.google.com/viewer?url=" + getContext().getString(R.string.url_privacyPolicy);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        layout_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgLoginRes auth = mSharedUtil.getAuth();
                String url = getContext().getString(R.string.url_support) + "?access_token=" + auth.access_token;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private void setSignOut(){
        layout_sign_out = mRootView.findViewById(R.id.layout_sign_out);
        layout_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APITask task = new APITask(mContext, new APICallBack() {
                    @Override
                    public void onTaskComplete(APIResponse result) {
                        if (result.Result) {
                            GeneralResponse res = new Gson().fromJson(result.Content, GeneralResponse.class);
                            if (res.code == 200) {
                                mSharedUtil.clearAll();
                                Intent intent = new Intent(getContext(), SplashActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finishAffinity();
                            } else {
                                mMessageDialog.createAlert(getResources().getString(R.string.msg_alert_title_common),
                                        mApiHelper.getCodeMsg(res.code, res.message)).show();
                            }
                        } else {
                            mMessageDialog.createAlert(getResources().getString(R.string.msg_alert_title_common),
                                    result.Msg).show();
                        }

                    }
                });

                String api = LocalSetting.getApiHost() + "/api/org/logout";
                task.executeOnExecutor(Executors.newCachedThreadPool()
                        , new String[]{api, "POST", ""});
            }
        });
    }

    private void callUnreadMsgCount() {
        Log.d(TAG, "updUnreadMsgCount");
        mApiHelper.callUnreadMessageCount(new APIHepler.OnCallCompletedListener<OrgUnreadMessageCountRes>() {
            @Override
            public void onSuccess(OrgUnreadMessageCountRes data) {
                if (data.unread_message_count > 0) {
                    txt_notification_badge.setVisibility(View.VISIBLE);
                    txt_notification_badge.setText(String.valueOf(data.unread_message_count));
                } else {
                    txt_notification_badge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code, String msg) {
                txt_notification_badge.setVisibility(View.GONE);
            }
        });
    }
}
