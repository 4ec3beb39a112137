/*
 * Loads the user's notification settings and builds one toggle row for each category marked for
 * display. orginalSetting holds the loaded list as the baseline, and each row's CheckButton
 * carries its category number as its tag. Changing a toggle compares every row with that baseline
 * to show or hide the save button. Saving collects the categories whose toggles are on, sends
 * them, and navigates up on success.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationSettingReq;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationSettingRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.CheckButton;

import java.util.ArrayList;
import java.util.List;

public class NotificationsSettingFragment extends BaseFragment {
    private LinearLayout layout_setting;
    private CTAButton btn_save;

    /**
     * Replaced as a whole by the server response in callSetting, including entries that get no
     * row.
     */
    private List<OrgNotificationSettingRes> orginalSetting = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_notifications_setting, container, false);

        layout_setting = mRootView.findViewById(R.id.layout_setting);

        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                callUpd();
            }
        });

        setLayoutMargin(R.id.scrollView, 2);

        callSetting();
        return mRootView;
    }

    // Shows the save button only when a toggle differs from the loaded settings
    private void compareSetting() {
        // Starts as true so that with no rows the save button stays hidden.
        boolean isSame = true;
        for (int i = 0; i < layout_setting.getChildCount(); i++) {
            View row = layout_setting.getChildAt(i);
            CheckButton cb_enable = row.findViewById(R.id.cb_enable);
            // The tag was set from an int and is stored boxed; the cast unboxes it back to the
            // category number.
            int nsCate = (int) cb_enable.getTag();

            // A row matches only if the baseline has the same category with the same enabled
            // state. For example, category 3 loaded as enabled and toggled off finds no match, so
            // the loop stops and the save button appears.
            isSame = orginalSetting.stream().anyMatch(o -> o.notification_category == nsCate && o.is_enabled == cb_enable.isChecked());
            if (!isSame) break;
        }
        if (isSame) btn_save.setVisibility(View.GONE);
        else btn_save.setVisibility(View.VISIBLE);
    }

    private void callSetting() {
        // Clears old rows before the request, so the list shows only rows built from this
        // response.
        layout_setting.removeAllViews();

        mApiHelper.callNotificationSetting(new APIHepler.OnCallCompletedListener<List<OrgNotificationSettingRes>>() {
            @Override
            public void onSuccess(List<OrgNotificationSettingRes> response) {
                orginalSetting = response;
                for (OrgNotificationSettingRes res : response) {
                    // Entries that are not displayed get no row, so they are never compared or
                    // sent on save.
                    if (!res.is_display) continue;

                    // Inflated with no parent, and added to layout_setting at the end of each
                    // pass.
                    View viewRow = LayoutInflater.from(mContext).inflate(R.layout.view_notification_setting, null);
                    LinearLayout layout_main = viewRow.findViewById(R.id.layout_main);
                    TextView txt_permission = viewRow.findViewById(R.id.txt_permission);
                    TextView txt_desc = viewRow.findViewById(R.id.txt_desc);
                    CheckButton cb_enable = viewRow.findViewById(R.id.cb_enable);

                    txt_permission.setText(mConversionUtil.getNotificationCategory(res.notification_category));
                    txt_desc.setText(mConversionUtil.getNotificationDesc(res.notification_category));
                    cb_enable.setChecked(res.is_enabled);
                    // The tag links the row back to its category for compareSetting and callUpd.
                    cb_enable.setTag(res.notification_category);

                    // The description is visible only while the category is enabled, both here and
                    // in the toggle listener.
                    if (res.is_enabled) txt_desc.setVisibility(View.VISIBLE);
                    else txt_desc.setVisibility(View.GONE);

                    cb_enable.setOnCbCheckChangedListener(new CheckButton.OnCbCheckChangedListener() {
                        @Override
                        public void onCheckChanged(CheckButton cb) {
                            // Animates the description showing or hiding inside the row.
                            TransitionManager.beginDelayedTransition(layout_main);

                            if (cb.isChecked()) txt_desc.setVisibility(View.VISIBLE);
                            else txt_desc.setVisibility(View.GONE);
                            compareSetting();
                        }
                    });
                    layout_setting.addView(viewRow);
                }
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    private void callUpd() {
        OrgNotificationSettingReq request = new OrgNotificationSettingReq();
        request.lst_notification_category = new ArrayList<>();

        // Only rows whose toggles are on are added, and disabled categories are left out rather
        // than sent as false. For example, rows for categories 1 on, 2 off and 4 on produce [1,
        // 4].
        for (int i = 0; i < layout_setting.getChildCount(); i++) {
            View row = layout_setting.getChildAt(i);
            CheckButton cb_enable = row.findViewById(R.id.cb_enable);
            boolean adnChecked = cb_enable.isChecked();
            if (adnChecked) {
                int nsCate = (int) cb_enable.getTag();
                request.lst_notification_category.add(nsCate);
            }
        }

        btn_save.startLoading();

        mApiHelper.callUpdNotificationSetting(request, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object response) {
                btn_save.stopLoading();
                // Success leaves this screen, while an error keeps it open with the toggles as set
                // and shows a toast.
                NotificationsSettingFragment.this.navController.navigateUp();
            }

            @Override
            public void onError(int code, String msg) {
                btn_save.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }
}
