/*
 * Shows an organisation's employees as a grid of selectable character buttons so some can be
 * picked for one permission, while a subclass does the actual grant in grantAccessClick. The view
 * is built once in onCreateView. After that, onViewCreated and each search submit fetch employees
 * through the API helper, and bindData rebuilds the grid from the result. Employees listed in the
 * arguments as already assigned get no button. Clicks update mCurrentSelectedIds, which drives the
 * badge count and whether the clear and grant buttons are shown, while the grant button builds its
 * list from the buttons' current modes.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterData;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

/** 權限分派 */
public abstract class PermissionAssignFragment extends BaseFragment {

    private FlatButton btn_clear_all;
    private TextView txt_badge;
    private TextView txt_desc;
    private InputField input_search;
    private GridLayout gridlayout_staff;
    /**
     * Public, and shown only while mCurrentSelectedIds is non-empty after a click; clearAllSelect
     * hides it again.
     */
    public CTAButton btn_grant_access;
    private ImageView img_not_found;

    private String TAG = "f_permission_assign";
    /**
     * Argument key for the ids of employees who already hold the permission; onCreate reads the
     * list under it.
     */
    public static String Bundle_staff_list = "staff_list";
    /**
     * Read by initView to name the permission in the description, so it must hold its final value
     * before onCreateView runs.
     */
    public int mPermissionCode = 0;
    public String org_id = "";
    /**
     * Replaced in onCreate by the list from the arguments; bindData skips any employee whose
     * employee_id is in it.
     */
    public ArrayList<String> mAlreadyAssignIds = new ArrayList<>();
    /**
     * Ids picked in the current grid; its size is the badge number, and both bindData and
     * clearAllSelect start it afresh.
     */
    public ArrayList<String> mCurrentSelectedIds = new ArrayList<>();

    /**
     * Last employee list received, kept as returned, including entries the grid skips.
     */
    public List<OrgEmployeeInfoRes> mEmployeeInfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The org id scopes every employee request made by callEmployees.
        org_id = getArguments().getString("org_id");
        mAlreadyAssignIds = getArguments().getStringArrayList(Bundle_staff_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Reuses the view already built, so the lookups, listeners and initView below run only
        // once for that view.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_permission_assign, container, false);

        btn_clear_all = mRootView.findViewById(R.id.btn_clear_all);
        txt_badge = mRootView.findViewById(R.id.txt_badge);
        txt_desc = mRootView.findViewById(R.id.txt_desc);
        input_search = mRootView.findViewById(R.id.input_search);
        gridlayout_staff = mRootView.findViewById(R.id.gridlayout_staff);
        // Six columns on tablets, four otherwise.
        gridlayout_staff.setColumnCount(mGeneralUtil.isTablet() ? 6 : 4);

        btn_grant_access = mRootView.findViewById(R.id.btn_grant_access);

        img_not_found = mRootView.findViewById(R.id.img_not_found);

        initView();

        setLayoutMargin(R.id.layout_for_margin, 2);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideBottomMenu();
        // An empty keyword asks for the list without a filter; later searches come from the input
        // field's editor action.
        callEmployees("");
    }

    private void initView() {
        // The permission code is turned into a name and placed into the localized format string.
        String desc = String.format(getString(R.string.assign_staff_desc), mConversionUtil.getPermission(mPermissionCode));
        txt_desc.setText(desc);

        txt_badge.setVisibility(View.GONE);

        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField et, String keyword) {
                callEmployees(keyword);
            }
        });

        // The grid starts empty until the first request answers.
        gridlayout_staff.removeAllViews();


        btn_clear_all.setVisibility(View.GONE);
        btn_clear_all.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                clearAllSelect();
            }
        });

        btn_grant_access.setVisibility(View.GONE);
        btn_grant_access.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                List<CharacterData> selectedDataList = new ArrayList<>();
                // Collects the buttons in Mode_Select_on at click time, in grid order, rather than
                // reading mCurrentSelectedIds, so the subclass receives CharacterData objects.
                for(int i = 0; gridlayout_staff.getChildCount() > i; ++i) {
                    View v = gridlayout_staff.getChildAt(i);
                    if (v instanceof CharacterButton) {
                        CharacterButton gridBtn = (CharacterButton) v;
                        // 5: 已選取
                        if (gridBtn.getMode() == CharacterButton.Mode_Select_on)
                            selectedDataList.add(gridBtn.getData());
                    }
                }
                grantAccessClick(selectedDataList);
            }
        });

        img_not_found.setVisibility(View.GONE);
    }

    abstract public void grantAccessClick(List<CharacterData> selectedDataList);

    public void callEmployees(String search_keyword) {
        OrgEmployeeParam param = new OrgEmployeeParam();
        param.org_id = org_id;
        param.search_keyword = search_keyword;
        mApiHelper.callGetEmployees(param, new APIHepler.OnCallCompletedListener<List<OrgEmployeeInfoRes>>() {
            @Override
            public void onSuccess(List<OrgEmployeeInfoRes> data) {
                bindData(data);
            }

            @Override
            public void onError(int code, String msg) {
                // A 404 counts as no matching employees: binding an empty list clears the grid and
                // shows the not-found image. Other errors only show a toast and leave the grid as
                // it was.
                if (code == 404) {
                    bindData(new ArrayList<OrgEmployeeInfoRes>());
                } else {
                    mMessageDialog.makeToast(code, msg);
                }
            }
        });
    }

    public void bindData(List<OrgEmployeeInfoRes> employeeInfos) {
        this.mEmployeeInfos = employeeInfos;
        gridlayout_staff.removeAllViews();

        // The grid is rebuilt, so earlier selection ids no longer belong to any button and are
        // dropped.
        mCurrentSelectedIds = new ArrayList<>();
        // Entries with user_role 2 and ids in mAlreadyAssignIds never get a button, so they cannot
        // be selected here.
        for(OrgEmployeeInfoRes item : employeeInfos) {
            // 略過 user_role 為 2 的人員
            if (item.user_role == 2) continue;
            // 之前有被選過的不要再重複出現在選單裡
            if (mAlreadyAssignIds.indexOf(item.employee_id) > -1) continue;

            // 產生CharacterButton
            CharacterButton btn = new CharacterButton(mContext);
            CharacterData data = new CharacterData();
            data.photo_url = item.photo_url;
            data.default_photo_name = item.default_photo_name;
            data.user_role = item.user_role;
            // first_name and last_name are joined by one space, and employee_id becomes
            // character_id, the id used for selection.
            data.full_name = item.first_name + " " + item.last_name;
            data.character_id = item.employee_id;
            btn.setData(data);
            btn.setLayoutParams(WidgetUtil.getGridLayout());
            btn.setOnClickListener(new CharacterButton.OnClickListener() {
                @Override
                public void onClick(CharacterButton btn) {

                    // The mode read here decides the list change. From Mode_None the id is added,
                    // every button is set to Mode_Select_off, and this one is set to
                    // Mode_Select_on. From Mode_Select_off the id is removed, and from
                    // Mode_Select_on it is added. Only the Mode_None case sets modes here.
                    switch (btn.getMode()) {
                        case CharacterButton.Mode_None:
                            // 第一次選取: 其他按鈕變暗, 此按鈕設為已選取
                            mCurrentSelectedIds.add(btn.getData().character_id);
                            changeRoleMode(CharacterButton.Mode_Select_off);
                            btn.setMode(CharacterButton.Mode_Select_on);
                            break;

                        case CharacterButton.Mode_Select_off:
                            // 取消選取
                            mCurrentSelectedIds.remove(btn.getData().character_id);
                            break;

                        case CharacterButton.Mode_Select_on:
                            // 加選
                            mCurrentSelectedIds.add(btn.getData().character_id);
                            break;
                    }

                    // With one or more ids the badge shows the list size; for example, two adds
                    // give 2. When the list becomes empty, clearAllSelect hides the controls and
                    // resets every button to Mode_None.
                    if (mCurrentSelectedIds.size() > 0) {
                        txt_badge.setText(String.valueOf(mCurrentSelectedIds.size()));
                        btn_clear_all.setVisibility(View.VISIBLE);
                        txt_badge.setVisibility(View.VISIBLE);
                        btn_grant_access.setVisibility(View.VISIBLE);
                    } else clearAllSelect();
                }
            });

            gridlayout_staff.addView(btn);
        }

        // Counts the buttons actually added, so a non-empty response whose entries are all skipped
        // still shows the not-found image.
        if (gridlayout_staff.getChildCount() == 0) {
            img_not_found.setVisibility(View.VISIBLE);
        } else {
            img_not_found.setVisibility(View.GONE);
        }

        // Spacing is applied after all buttons are in the grid.
        WidgetUtil.setGridSpace(mContext, gridlayout_staff);
    }

    /**
     * Used by the clear button and when the last id is removed: hides the badge, clear and grant
     * controls, empties the selection and returns every button to Mode_None.
     */
    public void clearAllSelect() {
        btn_clear_all.setVisibility(View.GONE);
        txt_badge.setVisibility(View.GONE);
        btn_grant_access.setVisibility(View.GONE);

        mCurrentSelectedIds = new ArrayList<>();
        for(int i = 0; gridlayout_staff.getChildCount() > i; ++i) {
            View v = gridlayout_staff.getChildAt(i);
            if (v instanceof CharacterButton) {
                CharacterButton gridBtn = (CharacterButton) v;
                gridBtn.setMode(CharacterButton.Mode_None);
            }
        }
    }

    /**
     * Sets the same mode on every CharacterButton in the grid, including the one just clicked. The
     * Mode_None click path then sets that button to Mode_Select_on, so that call must come after
     * this one.
     */
    public void changeRoleMode(int cardCode) {
        for(int i = 0; gridlayout_staff.getChildCount() > i; ++i) {
            View v = gridlayout_staff.getChildAt(i);
            if (v instanceof CharacterButton) {
                CharacterButton gridBtn = (CharacterButton) v;
                gridBtn.setMode(cardCode);
            }
        }
    }



}
