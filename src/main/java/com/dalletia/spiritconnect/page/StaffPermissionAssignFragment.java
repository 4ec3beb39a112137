/*
 * Grants one permission to a chosen set of employees, building on PermissionAssignFragment for the
 * layout and the employee selection. onCreate copies the permission code from the fragment
 * arguments into the inherited mPermissionCode, which grantAccessClick later sends.
 * grantAccessClick sends a single assign request for the current club and keeps the grant button
 * in its loading state until the response arrives. Success returns to the previous screen; an
 * error keeps the screen and its selection and shows a toast.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalletia.spiritconnect.data.apiModels.OrgAssignPermissionReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.character.CharacterData;

import java.util.List;
import java.util.stream.Collectors;

public class StaffPermissionAssignFragment extends PermissionAssignFragment {

    private String TAG = "f_permission_assign";
    /**
     * Argument key the caller must use for the permission code when navigating here.
     */
    public static String Bundle_Pemission_Code = "permission_code";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");

        // The fragment must be created with an argument bundle; if getArguments() returns null,
        // this line throws.
        mPermissionCode = getArguments().getInt(Bundle_Pemission_Code);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");

        return super.onCreateView(inflater,container,savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void grantAccessClick(List<CharacterData> characterDataList) {

        btn_grant_access.startLoading();
        OrgAssignPermissionReq param = new OrgAssignPermissionReq();
        param.action_code = 1; // grant access
        param.org_id = mSharedUtil.getCurrentClubId();
        param.permission_code = mPermissionCode;
        // Only the character_id of each selected entry is sent, in the order of the given list.
        param.lst_employee_id = characterDataList.stream().map(character -> character.character_id).collect(Collectors.toList());

        mApiHelper.callAssignPermission(param, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object result) {
                btn_grant_access.stopLoading();
                // The loading state is cleared before leaving, on both the success and error
                // paths.
                navController.navigateUp();
            }

            @Override
            public void onError(int errorCode, String message) {
                btn_grant_access.stopLoading();
                mMessageDialog.makeToast(errorCode,message);
            }
        });
    }
}
