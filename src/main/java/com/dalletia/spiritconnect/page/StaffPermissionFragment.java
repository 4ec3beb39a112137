/*
 * Shows how many staff hold each permission as a pie chart with a legend, and lists the staff
 * grouped by permission code. onViewCreated starts two independent requests: the count request
 * fills the chart and legend, and the profile request is sent as a raw GET, parsed with Gson, and
 * builds one CharacterGroup per code. Each legend entry and each group carries its permission code
 * as its view tag, which is how a tapped legend finds the group to scroll to. Removing members
 * from a group posts an assignment request. The add button instead navigates to the assign screen
 * with the code and the group's current member ids.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.EmployeeInfo;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgAssignPermissionReq;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeJobProfileRes;
import com.dalletia.spiritconnect.data.apiModels.PermissionAmount;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.APITask;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterData;
import com.dalletia.spiritconnect.ui.character.CharacterGroup;
import com.dalletia.spiritconnect.ui.component.LegendView;
import com.dalletia.spiritconnect.ui.component.chart.PieChartView;
import com.dalletia.spiritconnect.ui.component.chart.PieDataSet;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public class StaffPermissionFragment extends BaseFragment {

    private String TAG = "f_staff_role";

    /**
     * Used both for the scroll-to-top button set up in onCreateView and for scrolling to a group
     * when its legend is tapped.
     */
    private ScrollView scrollView;

    private PieChartView piechart_permission;
    private TextView txt_permission_num;
    private GridLayout grid_permission_legend;

    /**
     * Holds one CharacterGroup per permission code, each tagged with that code. Groups are added
     * in the order the profile map's keys are iterated.
     */
    private LinearLayout layout_staff_group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        //防止畫面重疊
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_staff_permission, container, false);

        scrollView = mRootView.findViewById(R.id.scrollView);
        initScrollViewWithTopButton(scrollView);

        piechart_permission = mRootView.findViewById(R.id.piechart_permission);
        txt_permission_num = mRootView.findViewById(R.id.txt_permission_num);
        grid_permission_legend = mRootView.findViewById(R.id.grid_permission_legend);
        layout_staff_group = mRootView.findViewById(R.id.layout_staff_group);

        setLayoutMargin(R.id.layout_for_margin, 1);

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Both requests run independently and neither waits for the other. onViewCreated also runs
        // when onCreateView hands back the cached mRootView, so each call empties its own
        // container before refilling it.
        callPermissionCount();
        callPermissionProfile();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    /**
     * Builds one legend entry for a permission code and its staff count. The name, drawable and
     * colour come from mConversionUtil, so the entry matches the pie slice for the same code.
     */
    private void bindLegend(int permission_code, int num) {
        LegendView legendView = new LegendView(mContext);
        legendView.setColorDrawable(mConversionUtil.getPermissionDrawable(permission_code));
        legendView.setNum(num);
        legendView.setType(mConversionUtil.getPermission(permission_code));
        legendView.setLayoutParams(WidgetUtil.getGridLayout());
        legendView.setTag(permission_code);
        legendView.setOnClickListener(new LegendView.OnLegendClickListener() {
            @Override
            public void onClick(LegendView legend) {
                // The search runs in a posted Runnable, so it happens after any pending layout
                // pass and getBottom reads laid-out positions.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {

                        View locationView = null;
                        // Walks the groups and compares tags as strings; both tags are the same
                        // int code, boxed when setTag is called.
                        for (int i = 0; i < layout_staff_group.getChildCount(); i++) {
                            locationView = layout_staff_group.getChildAt(i);
                            if (locationView.getTag().toString().equals(legend.getTag().toString())) {
                                break;
                            }

                        }

                        if (locationView != null)
                            scrollView.smoothScrollTo(0, locationView.getBottom());
                    }
                });

            }
        });
        grid_permission_legend.addView(legendView);
    }

    /**
     * Creates the group view for one permission code from already converted member data and wires
     * its add and edit callbacks.
     */
    private void bindPermissionGroup(int permission_code, List<CharacterData> data) {
        CharacterGroup group = new CharacterGroup(mContext);
        group.setData(permission_code, mConversionUtil.getPermission(permission_code), data);
        group.setOnItemClickListener(new CharacterGroup.OnItemClickListener() {
            @Override
            public void onItemClick(CharacterButton button) {

                // Only a button in add mode reacts here; taps on member buttons are ignored by
                // this listener.
                if (button.getMode() == CharacterButton.Mode_Add) {

                    Log.d(TAG, "go to assign");

                    // The org id key is a plain string, while the code and member-id keys use
                    // constants from StaffPermissionAssignFragment. getDataIds supplies the ids
                    // currently shown in this group.
                    Bundle bundle = new Bundle();
                    bundle.putString("org_id", mSharedUtil.getCurrentClubId());
                    bundle.putInt(StaffPermissionAssignFragment.Bundle_Pemission_Code, permission_code);
                    bundle.putStringArrayList(StaffPermissionAssignFragment.Bundle_staff_list, group.getDataIds());
                    navController.navigate(R.id.action_to_staff_permission_assign, bundle);
                }
            }
        });

        /** 權限代碼 4 不開放編輯 */
        if (permission_code == 4) {
            group.setEditEnabled(false);
        } else {
            group.setOnEditListener(new CharacterGroup.OnEditListener() {
                @Override
                public boolean onEditDone(CharacterGroup group, List<CharacterData> list_remove, List<CharacterData> list_exists) {

                    Log.d(TAG, "onEditDone,remove num:" + list_remove.size());

                    // Returning false while the assign call runs; the list is rebuilt from the
                    // server when it succeeds. With nothing removed, true is returned and no call is
                    // made; list_exists is never sent.
                    if (list_remove.size() > 0) {
                        callAssignPermission(group.getPermissionCode(), list_remove);
                        return false;
                    }
                    return true;
                }
            });
        }

        // Must match the tag set in bindLegend, or legend taps cannot find this group.
        group.setTag(permission_code);
        layout_staff_group.addView(group);
    }

    /**
     * 取得編制人員數量
     */
    private void callPermissionCount() {
        // The legend is built here from the count response, so it is cleared here too.
        grid_permission_legend.removeAllViews();
        // onSuccess adds one legend entry and one pie slice per PermissionAmount, in the same
        // order. For example, counts {code 1: 3, code 2: 5} give two legends and two slices sized
        // 3 and 5. Errors are only shown as a toast, so the chart keeps whatever it had.
        APIHepler.OnCallCompletedListener<OrgEmployeeJobProfileRes> listener = new APIHepler.OnCallCompletedListener<OrgEmployeeJobProfileRes>() {
            @Override
            public void onSuccess(OrgEmployeeJobProfileRes data) {

                List<PieDataSet> list_pie_set = new ArrayList<>();

                for (PermissionAmount item : data.lst_permission_count) {
                    bindLegend(item.permission_code, item.count);
                    list_pie_set.add(new PieDataSet(item.count, mConversionUtil.getPermissionColor(item.permission_code)));
                }

                // The chart gets the whole list in one call, after the loop.
                piechart_permission.setData(list_pie_set);
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.makeToast(code, message);
            }
        };
        mApiHelper.callEmployeesPermissionCount(mCurrentClubId, listener);
    }

    /**
     * 取得Profile
     */
    private void callPermissionProfile() {

        // Clears old groups so a reload after an assignment does not duplicate them.
        layout_staff_group.removeAllViews();

        // Result false means the request itself failed, and its Msg is shown. Result true still
        // needs the body's code to be 200 before the map is read.
        APICallBack callBack = new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse apiResponse) {
                if (apiResponse.Result) {

                    Gson gson = new Gson();
                    // The result is typed as a JsonObject so the keyed map can be walked by hand
                    // instead of being bound to a model class.
                    Type callBackType = new TypeToken<GeneralResponse<JsonObject>>() {
                    }.getType();

                    // The raw GeneralResponse type leaves result untyped, which is why it is cast
                    // to JsonObject below.
                    GeneralResponse response = gson.fromJson(apiResponse.Content, callBackType);

                    if (response.code == 200) {

                        JsonObject obj = (JsonObject) response.result;

                        // Each key is a permission code written as a string, and each value is an
                        // array of employees. For example, {"1":[a,b],"4":[c]} yields two groups
                        // and shows "2" as the group count.
                        JsonObject infoMap = obj.getAsJsonObject("map_employee_info");
                        Iterator<String> key = infoMap.keySet().iterator();

                        //這是組別數
                        txt_permission_num.setText(infoMap.keySet().size() + "");

                        while (key.hasNext()) {

                            String codeString = key.next();

                            JsonArray infoArr = infoMap.getAsJsonArray(codeString);

                            List<EmployeeInfo> employeeInfos = new Gson().fromJson(infoArr, new TypeToken<List<EmployeeInfo>>() {
                            }.getType());
                            // Integer.parseInt throws NumberFormatException if a key is not a
                            // decimal integer.
                            int code = Integer.parseInt(codeString);

                            List<CharacterData> list = new ArrayList<>();
                            for (EmployeeInfo item : employeeInfos) {
                                CharacterData data = new CharacterData();
                                data.photo_url = item.photo_url;
                                data.default_photo_name = item.default_photo_name;
                                data.character_id = item.employee_id;
                                // Joined with one space. Java string concatenation writes a null
                                // part as the text "null".
                                data.full_name = item.first_name + " " + item.last_name;
                                data.is_self = item.is_self;
                                data.user_role = item.role;
                                list.add(data);
                            }

                            bindPermissionGroup(code, list);
                        }

                    } else {
                        mMessageDialog.makeToast(response.code, response.message);
                    }
                } else {
                    mMessageDialog.makeToast(apiResponse.Msg);
                }
            }
        };

        APITask api = new APITask(mContext, callBack);
        // The org id is appended to the query string as it is, without URL encoding.
        String path = LocalSetting.getApiHost() + "/api/org/employee-job/permission/profiles" + "?org_id=" + mSharedUtil.getCurrentClubId();
        // Each call creates a new cached thread pool to run the task.
        api.executeOnExecutor(Executors.newCachedThreadPool(), path, "GET", "");
    }

    /**
     * 指派權限
     */
    private void callAssignPermission(int permission_code, List<CharacterData> list_remove) {
        // On success the counts and the whole profile are fetched again so the chart, legend and
        // groups show the new assignment.
        APICallBack callBack = new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse apiResponse) {
                if (apiResponse.Result) {

                    Gson gson = new Gson();
                    // A raw GeneralResponse is enough here, because only code and message are
                    // read.
                    Type callBackType = new TypeToken<GeneralResponse>() {
                    }.getType();

                    GeneralResponse response = gson.fromJson(apiResponse.Content, callBackType);

                    if (response.code == 200) {
                        callPermissionCount();
                        callPermissionProfile();
                    } else {
                        mMessageDialog.makeToast(response.code, response.message);
                    }
                } else {
                    mMessageDialog.makeToast(apiResponse.Msg);
                }
            }
        };

        OrgAssignPermissionReq payload = new OrgAssignPermissionReq();
        // The request is sent with action code 0, which takes the permission from the listed staff.
        payload.action_code = 0;
        payload.org_id = mSharedUtil.getCurrentClubId();
        payload.permission_code = permission_code;

        // Only the removed members' ids are sent.
        payload.lst_employee_id = new ArrayList<>();
        for (CharacterData data : list_remove) {
            payload.lst_employee_id.add(data.character_id);
        }

        APITask api = new APITask(mContext, callBack);
        String path = LocalSetting.getApiHost() + "/api/org/employee-job/assign-permission";

        Gson gson = new Gson();
        // The payload is serialised with Gson and sent as the POST body.
        api.executeOnExecutor(Executors.newCachedThreadPool(), path, "POST", gson.toJson(payload));
    }


}
