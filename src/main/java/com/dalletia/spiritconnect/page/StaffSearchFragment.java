/*
 * Searches the current club's staff by keyword and lists the matches. Tapping a row opens
 * StaffAuthEditDialog for that employee. A successful update or removal re-runs getStaffInfos,
 * which reuses the stored keyword, so the refreshed list matches the last search. The org id is
 * read once in onCreate, and the search runs only when the input field reports an editor action.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeParam;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.staff.StaffAuthEditDialog;
import com.dalletia.spiritconnect.ui.staff.StaffRowRecycleAdapter;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;

import java.util.List;

public class StaffSearchFragment extends BaseFragment {

    private String TAG = "f_staff_search";

    private RecyclerView rv_data;
    private InputField input_search;
    private ImageView img_not_found;

    /**
     * Read once in onCreate. A club change after that is not picked up by this instance.
     */
    private String org_uuid = "";
    /**
     * Holds the last accepted search text, so the dialog callbacks can repeat that search.
     */
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HomeSatffFragment", "onCreate");

        org_uuid = mSharedUtil.getCurrentClubId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //防止畫面重疊
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_staff_search, container, false);

        input_search = mRootView.findViewById(R.id.input_search);
        img_not_found = mRootView.findViewById(R.id.img_not_found);
        rv_data = mRootView.findViewById(R.id.rv_data);

        rv_data.setLayoutManager(new CustomLinearLayoutManager(mContext, false));

        initInputListener();

        setLayoutMargin(R.id.layout_for_margin, 2);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomMenu();
    }

    private void initInputListener() {
        // An empty listener, so the search does not run while typing; it runs only on the editor
        // action below.
        input_search.setOnTextChangedListener(new InputField.OnTextChangedListener() {
            @Override
            public void onTextChanged(InputField inputField) {

            }
        });
        input_search.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField inputField, String msg) {

                // A single character is rejected with a hint. Empty input and anything of two or
                // more characters are searched, so "a" shows the hint and "ab" searches.
                if (msg.length() == 1) {
                    input_search.setMsg(getResources().getString(R.string.search_letter_limit));
                } else {
                    keyword = msg;
                    getStaffInfos();
                }
            }
        });
    }

    private void getStaffInfos() {

        // Removes the hint left by a rejected one-letter search before the new request goes out.
        input_search.clearMsg();

        APIHepler.OnCallCompletedListener<List<OrgEmployeeInfoRes>> listener = new APIHepler.OnCallCompletedListener<List<OrgEmployeeInfoRes>>() {
            @Override
            public void onSuccess(List<OrgEmployeeInfoRes> data) {

                // A new adapter is built for each result, and each row's tap opens its own dialog.
                StaffRowRecycleAdapter staffRowRecycleAdapter = new StaffRowRecycleAdapter(mContext, data, new StaffRowRecycleAdapter.OnClickListener() {
                    @Override
                    public void onClick(OrgEmployeeInfoRes item) {

                        // The dialog gets the employee id and whether that row is the current
                        // user.
                        StaffAuthEditDialog dialog = new StaffAuthEditDialog(mContext, item.employee_id, item.is_self);
                        dialog.setOnEditListener(new StaffAuthEditDialog.OnEditListener() {
                            @Override
                            public void onUpdSuccess() {
                                getStaffInfos();
                            }

                            @Override
                            public void onRemoveSuccess() {
                                getStaffInfos();
                            }
                        });
                        dialog.show();
                    }
                });
                rv_data.setAdapter(staffRowRecycleAdapter);
                img_not_found.setVisibility(View.GONE);
                rv_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code, String message) {
                // A 404 means no matches: the list is hidden and the not-found image is shown. Any
                // other error only toasts and leaves the current list on screen.
                if (code == 404) {
                    rv_data.setVisibility(View.GONE);
                    img_not_found.setVisibility(View.VISIBLE);
                } else {
                    mMessageDialog.makeToast(code, message);
                }
            }
        };

        OrgEmployeeParam param = new OrgEmployeeParam();
        param.org_id = org_uuid;
        param.search_keyword = keyword;

        mApiHelper.callGetEmployees(param, listener);
    }


}
