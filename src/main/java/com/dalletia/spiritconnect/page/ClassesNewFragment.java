/*
 * First step of creating a class: it collects the name, transmission method, color and machine
 * amount. Each edit to the name asks the server whether the name is free and shows an error if it
 * is taken. Next checks that the name is not empty and repeats the server check. Only when the
 * name is reported available is the request serialized to JSON and passed to the
 * machine-assignment page.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgCheckClassNameAvailableRes;
import com.dalletia.spiritconnect.data.apiModels.OrgCreateClassReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.classes.ClassColorPicker;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.machine.MachineSizePicker;
import com.google.gson.Gson;

public class ClassesNewFragment extends BaseFragment {
    private String TAG = "f_class_new";

    private InputField input_name;
    private RadioGroup rg_method;
    private ClassColorPicker picker_class_color;
    private MachineSizePicker picker_machine_size;
    private CTAButton btn_next;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_classes_new, container, false);

        input_name = mRootView.findViewById(R.id.input_name);
        input_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField field) {
                // Check only: passing false means typing a free name never navigates.
                checkClassName(false);
            }
        });
        rg_method = mRootView.findViewById(R.id.rg_method);
        picker_class_color = mRootView.findViewById(R.id.picker_class_color);
        picker_machine_size = mRootView.findViewById(R.id.picker_machine_size);

        btn_next = mRootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                // Empty names are rejected locally before any server call.
                if (checkForm()) {
                    checkClassName(true);
                }
            }
        });

        setLayoutMargin(R.id.scrollView, 2);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomMenu();
    }

    private boolean checkForm() {
        boolean status = true;
        input_name.clearError();
        if (input_name.isEmpty()){
            status = false;
            input_name.setError(getString(R.string.classes_form_name_msg_enter));
        }

        return status;
    }

    private void gotoAssignMachine() {
        OrgCreateClassReq param = new OrgCreateClassReq();
        param.org_id = mCurrentClubId;
        param.class_name = input_name.getText();
        // The method value is the integer in the checked radio button's tag, so each button in
        // rg_method must carry a numeric tag.
        param.transmission_method = Integer.parseInt(mRootView.findViewById(rg_method.getCheckedRadioButtonId()).getTag().toString());
        param.background_color = picker_class_color.selectedColorHex();
        param.machine_amount = picker_machine_size.getSize();

        // Serialized with Gson because the next page decodes it with Gson from the same bundle
        // key.
        String paramString = new Gson().toJson(param);
        Log.d(TAG, paramString);

        Bundle bundle = new Bundle();
        bundle.putString(ClassesAssignMachineFragment.Bundle_CreateClass_Param, paramString);
        navController.navigate(R.id.nav_classes_assign_machine, bundle);
    }

    private void checkClassName(boolean isGoToAssignMachine) {
        // Clears any earlier error at once, before the asynchronous answer comes back.
        input_name.clearError();
        mApiHelper.callCheckClassNameAvailable(mCurrentClubId, input_name.getText(), new APIHepler.OnCallCompletedListener<OrgCheckClassNameAvailableRes>() {
            @Override
            public void onSuccess(OrgCheckClassNameAvailableRes result) {
                // A taken name sets the error and blocks navigation. An available name navigates
                // only when the call came from Next.
                if (!result.is_available) {
                    input_name.setError(getString(R.string.classes_form_name_msg_already_taken));
                } else {
                    if (isGoToAssignMachine) {
                        gotoAssignMachine();
                    }
                }

            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // Failures are only logged: the field shows no error and Next does not go on.
                Log.d(TAG, "CheckClassNameAvailable error=>" + statusCode + "," + errorMessage);
            }
        });
    }
}
