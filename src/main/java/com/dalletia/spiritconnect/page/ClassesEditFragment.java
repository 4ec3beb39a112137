/*
 * Edits the name, color and machine amount of an existing class. The class id comes from the
 * arguments. Each time the view is created, callDeatil loads the class detail, fills the form and
 * keeps the detail. Saving needs that detail and a non-empty name. getUpdParam copies the detail's
 * other settings into the update request and lays the three form values over them. On success the
 * previous page is flagged through its saved state handle before navigating back.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgClassDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateClassInfoReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.classes.ClassColorPicker;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.machine.MachineSizePicker;

public class ClassesEditFragment extends BaseFragment {
    /**
     * Argument key that carries the id of the class to edit.
     */
    public static String Bundle_Class_ID = "Class_ID";


    private InputField input_name;
    private ClassColorPicker picker_class_color;
    private MachineSizePicker picker_machine_size;
    private FlatButton btn_save;

    private String mClass_id = "";
    /**
     * Null until the detail call succeeds.
     */
    private OrgClassDetailInfoRes mDetail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClass_id = getArguments().getString(Bundle_Class_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view skips the setup below, but onViewCreated still runs, so the
        // detail is reloaded on every view creation.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_classes_edit, container, false);


        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                // Both conditions must hold. With no detail yet the click does nothing; with an
                // empty name an error is shown on the field.
                if (mDetail != null && checkForm()) {
                    callUpd();
                }
            }
        });

        input_name = mRootView.findViewById(R.id.input_name);
        picker_class_color = mRootView.findViewById(R.id.picker_class_color);
        picker_machine_size = mRootView.findViewById(R.id.picker_machine_size);

        setLayoutMargin(R.id.scrollView, 2);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callDeatil();
    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomMenu();
    }

    /**
     * The only rule is that the name is not empty. The error is cleared first so that a corrected
     * name loses the old message.
     */
    private boolean checkForm() {
        boolean status = true;
        input_name.clearError();
        if (input_name.isEmpty()){
            status = false;
            input_name.setError(getString(R.string.classes_form_name_msg_enter));
        }
        return status;
    }

    private void callDeatil() {
        mMessageDialog.startLoading();
        mApiHelper.callClassDetail(mCurrentClubId, mClass_id, new APIHepler.OnCallCompletedListener<OrgClassDetailInfoRes>() {
            @Override
            public void onSuccess(OrgClassDetailInfoRes result) {
                // mDetail must be set before save, since getUpdParam copies from it; a save before
                // the load finishes is ignored.
                mDetail = result;

                input_name.setText(result.class_name);
                // Converts the stored hex color to the picker's color resource so that color is
                // preselected.
                picker_class_color.setDefaultColor(mConversionUtil.getClassColorResourceByHex(result.background_color));
                picker_machine_size.setSize(result.machine_amount);

                mMessageDialog.stopLoading();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(statusCode, errorMessage);
            }
        });
    }

    private void callUpd() {
        mMessageDialog.startLoading();
        // The loading state is held until the update call returns, whether it succeeds or fails.
        mApiHelper.callClassUpdate(getUpdParam(), new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object result) {
                mMessageDialog.stopLoading();

                // Tell back page data changed
                navController.getPreviousBackStackEntry()
                        .getSavedStateHandle()
                        .set(ClassesProfileFragment.LiveDataKey_Back_From_Edit, true);
                // The flag is set before navigating up, so it is already in the previous entry's
                // saved state when that page shows again.
                navController.navigateUp();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(statusCode, errorMessage);
            }
        });
    }

    /**
     * Builds the request from the loaded detail so that leaderboard content, color mapping and the
     * speed, power and heart rate ranges go back unchanged.
     */
    private OrgUpdateClassInfoReq getUpdParam() {
        OrgUpdateClassInfoReq request = new OrgUpdateClassInfoReq();

        request.background_color = mDetail.background_color;
        request.class_id = mDetail.class_id;
        request.org_id = mDetail.org_id;
        request.lst_leaderboard_content = mDetail.lst_leaderboard_content;
        request.color_mapping = mDetail.color_mapping;

        request.speed_low_range = mDetail.speed_low_range;
        request.speed_middle_range = mDetail.speed_middle_range;
        request.speed_high_range = mDetail.speed_high_range;

        request.power_low_range = mDetail.power_low_range;
        request.power_middle_range = mDetail.power_middle_range;
        request.power_high_range = mDetail.power_high_range;

        request.heart_rate_low_range = mDetail.heart_rate_low_range;
        request.heart_rate_middle_range = mDetail.heart_rate_middle_range;
        request.heart_rate_high_range = mDetail.heart_rate_high_range;

        // The form values are applied last, so the picker's hex value replaces the
        // background_color copied from the detail.
        request.class_name = input_name.getText();
        request.background_color = picker_class_color.selectedColorHex();
        request.machine_amount = picker_machine_size.getSize();

        return request;
    }
}
