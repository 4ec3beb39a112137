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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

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
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * 登入後的設定選單（tablet）
 *
 */
public class SettingTabletFragment extends BaseFragment {
    private String TAG = "f_tablet_setting";
    public static final String Bundle_Key_Fragment_ID = "Fragment_ID";
    private LinearLayout layout_main;
    private int fragment_id = 0; //nav id of the sub fragment to show first
    private FrameLayout fragment_layout;
    private CircleImageView img_my_avatar;
    private LinearLayout layout_profile;
    private LinearLayout layout_notification;
    private TextView txt_notification_badge;
    private LinearLayout layout_job;
    private LinearLayout layout_my_comp;
    private ImageView img_comp_dropdown;
    private LinearLayout layout_creat_comp;
    private LinearLayout layout_comp_list;
    private LinearLayout layout_terms;
    private LinearLayout layout_policy;
    private LinearLayout layout_support;
    private LinearLayout layout_sign_out;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // With no arguments or no key, 0 matches no case, so the profile pane is shown.
            fragment_id = getArguments().getInt(Bundle_Key_Fragment_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 避免 mRootView 已經被 inflated over
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_setting_tablet, container, false);

        layout_main = mRootView.findViewById(R.id.layout_main);
        //sub fragment窗格
        fragment_layout = mRootView.findViewById(R.id.fragment_layout);

        int fragmentId = fragment_id;
        switch (fragmentId){
            case R.id.nav_my_jobs:
                loadFragment(new MyJobsFragment());
                break;
            case R.id.nav_notifications:
                // badge is hidden in setNotification()
                loadFragment(new NotificationsFragment());
                break;
            default:
                loadFragment(new MyProfileFragment());
        }

        setProfile();
        setNotification();
        setCompAndJob();
        setUsePolicy();
        setSignOut();
        setLayoutMargin(R.id.layout_for_margin, 1);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        bindComplist();
        showBottomMenu();
        activeSettingMenu();
        afterPopBack();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs in onResume so the badge refreshes each time the screen returns to the
        // foreground.
        callUnreadMsgCount();
    }

    //記錄當需要更新時checked
    private void afterPopBack()
    {
        //Get the current back stack entry from nav controller and the saved state handle associated with it
        SavedStateHandle savedStateHandle = navController.getCurrentBackStackEntry()
                                                         .getSavedStateHandle();

        // The default of false means getValue() is never null here when no result was posted.
        LiveData<Boolean> navResult = savedStateHandle.getLiveData("Update_My_Profile", false);

        if(navResult.getValue())
        {
            Log.d(TAG, "Update_My_Profile");
            // The flag is removed so the profile reloads once per result, not on every later
            // onStart.
            savedStateHandle.remove("Update_My_Profile");

            loadFragment(new MyProfileFragment());
        }
    }

    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace keeps only one sub fragment in the pane. A new selection drops the previous one.
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commit();
    }

    private void setProfile() {
        img_my_avatar = mRootView.findViewById(R.id.img_my_avatar);
        OrgLoginRes auth = mSharedUtil.getAuth();
        WidgetUtil.setAvatar(mContext, img_my_avatar, auth.photo_url, auth.default_photo_name);

        layout_profile = mRootView.findViewById(R.id.layout_profile);
        layout_profile.setOnClickListener( v -> {
            loadFragment(new MyProfileFragment());
        });
    }

    private void setNotification() {
        layout_notification = mRootView.findViewById(R.id.layout_notification);
        layout_notification.setOnClickListener(v -> {
            Log.d(TAG, "go to notification");
            navController.navigate(R.id.action_to_notifications);
        });

        txt_notification_badge = mRootView.findViewById(R.id.txt_notification_badge);
        // The badge starts hidden. callUnreadMsgCount() in onResume shows it only when the count
        // is above 0.
        txt_notification_badge.setVisibility(View.GONE);
    }

    private void setCompAndJob() {
        layout_job = mRootView.findViewById(R.id.layout_job);
        layout_job.setOnClickListener( v -> {
            loadFragment(new MyJobsFragment());
        });

        layout_my_comp = mRootView.findViewById(R.id.layout_my_comp);
        img_comp_dropdown = mRootView.findViewById(R.id.img_comp_dropdown);
        layout_comp_list = mRootView.findViewById(R.id.layout_comp_list);
        layout_comp_list.setVisibility(View.GONE);
        layout_my_comp.setOnClickListener(v -> {
            // Must run before the visibility change so the expand or collapse is animated inside
            // layout_main.
            TransitionManager.beginDelayedTransition(layout_main);
            // The arrow icon is set from the list's current visibility, so the two always match.
            boolean isVisible = layout_comp_list.getVisibility() == View.VISIBLE;
            if (isVisible) {
                layout_comp_list.setVisibility(View.GONE);
                img_comp_dropdown.setImageResource(R.drawable.ic_dropdown_down);
            } else {
                layout_comp_list.setVisibility(View.VISIBLE);
                img_comp_dropdown.setImageResource(R.drawable.ic_dropdown_up);
            }
        });

        layout_creat_comp = mRootView.findViewById(R.id.layout_creat_comp);
        layout_creat_comp.setOnClickListener(v -> {
            navController.navigate(R.id.nav_comp_create);
        });
    }

    private void bindComplist()
    {
        // Runs on every onStart, so the old buttons are cleared first to keep the list from
        // repeating. This depends on onCreateView having already set layout_comp_list.
        layout_comp_list.removeAllViews();
        MyOrgParam param = new MyOrgParam();
        // Only orgs the signed-in user owns are requested.
        param.is_my_owner = true;
        mApiHelper.callMyOrgs(param, new APIHepler.OnCallCompletedListener<List<OrgGroupDataRes>>(){
            @Override
            public void onSuccess(List<OrgGroupDataRes> orgGroupDataRes) {
                for (OrgGroupDataRes r: orgGroupDataRes)
                {
                    Button button = WidgetUtil.createTextButton(mContext, R.color.Gray_04);
                    button.setPadding(
                            mGeneralUtil.convertDpToPixel(36)
                            , mGeneralUtil.convertDpToPixel(10)
                            , 0
                            , mGeneralUtil.convertDpToPixel(10));
                    button.setGravity(Gravity.LEFT);

                    button.setText(r.main_org_name);
                    // The tag carries the org id so the shared click handler can read it back and
                    // pass it as "org_id".
                    button.setTag(r.main_org_id);
                    button.setOnClickListener(b -> {
                        Button btn = (Button)b;
                        Bundle bundle = new Bundle();
                        bundle.putString("org_id", btn.getTag().toString());
                        navController.navigate(R.id.nav_company, bundle);
                    });
                    layout_comp_list.addView(button);
                }
            }

            // On failure the list stays empty, because it was cleared before the call.
            @Override
            public void onError(int code, String errorMsg) {

            }
        });
    }

    private void setUsePolicy() {
        layout_terms = mRootView.findViewById(R.id.layout_terms);
        layout_policy = mRootView.findViewById(R.id.layout_policy);
        layout_support = mRootView.findViewById(R.id.layout_support);

        layout_terms.setOnClickListener( v -> {
            // The document URL is passed to the viewer as a query value. It is appended as is,
            // without encoding.
            String pdfUrl = "http://docs.google.com/viewer?url=" + getContext().getString(R.string.url_termOfUse);
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(pdfUrl));
            startActivity(intent);
        });
        layout_policy.setOnClickListener( v -> {
            String pdfUrl = "http://docs.google.com/viewer?url=" + getContext().getString(R.string.url_privacyPolicy);
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(pdfUrl));
            startActivity(intent);
        });

        layout_support.setOnClickListener( v -> {
            OrgLoginRes auth = mSharedUtil.getAuth();
            Intent intent = new Intent(Intent.ACTION_VIEW
                    ,Uri.parse(getContext().getString(R.string.url_support) + "?access_token=" + auth.access_token));
            startActivity(intent);
        });

    }

    private void setSignOut() {
        layout_sign_out = mRootView.findViewById(R.id.layout_sign_out);
        layout_sign_out.setOnClickListener( v -> {
            APITask task = new APITask(mContext, new APICallBack() {
                @Override
                public void onTaskComplete(APIResponse apiResponse) {
                    if (apiResponse.Result) {
                        Gson gson = new Gson();
                        GeneralResponse generalResponse = gson.fromJson(apiResponse.Content, GeneralResponse.class);
                        // Local auth data is cleared only on code 200. Any other code leaves the
                        // user signed in and shows the mapped message.
                        if (generalResponse.code == 200) {
                            mSharedUtil.clearAll();
                            Intent intent = new Intent(getContext(), SplashActivity.class);
                            getActivity().startActivity(intent);
                            // finishAffinity closes every activity in this task, so Back cannot
                            // return to signed-in screens after the splash screen starts.
                            getActivity().finishAffinity();
                        } else {
                            mMessageDialog.createAlert(
                                    getResources().getString(R.string.msg_alert_title_common),
                                    mApiHelper.getCodeMsg(generalResponse.code, generalResponse.message)).show();
                        }
                    } else {
                        // A transport failure shows the raw message from the task, not a server
                        // code.
                        mMessageDialog.createAlert(
                                getResources().getString(R.string.msg_alert_title_common),
                                apiResponse.Msg).show();
                    }
                }
            });
            String url = LocalSetting.getApiHost() + "/api/org/logout";
            // A new cached thread pool is created on each sign-out tap.
            task.executeOnExecutor(Executors.newCachedThreadPool(), url, "POST", "");
        });

    }

    private void callUnreadMsgCount() {
        Log.d(TAG, "updUnreadMsgCount");
        mApiHelper.callUnreadMessageCount(new APIHepler.OnCallCompletedListener<OrgUnreadMessageCountRes>() {
            @Override
            public void onSuccess(OrgUnreadMessageCountRes orgUnreadMessageCountRes) {
                // Zero, negative counts and errors all hide the badge, so a stale number is not
                // left showing.
                if (orgUnreadMessageCountRes.unread_message_count > 0) {
                    txt_notification_badge.setVisibility(View.VISIBLE);
                    txt_notification_badge.setText(orgUnreadMessageCountRes.unread_message_count + "");
                } else {
                    txt_notification_badge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                txt_notification_badge.setVisibility(View.GONE);
            }
        });
    }

}
