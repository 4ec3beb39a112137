/*
 * Lets the user pick one class of the current club and add the machine named in the fragment
 * arguments to it. onCreate reads "machine_id", and onCreateView loads the club's classes into a
 * grid whose adapter reports selection changes; the assign button is visible only while a class is
 * selected. Pressing it fetches the selected class's details, copies them into an update request
 * whose added-machine list holds only this machine, and sends that request. On success a done
 * dialog sets "Update_Machine" on the previous back stack entry and navigates up.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgClassDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateClassInfoReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.classes.ClassAssignRequestAdapter;
import com.dalletia.spiritconnect.ui.company.MyGridView;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;

import java.util.ArrayList;
import java.util.List;

public class MachineAssignClassFragment extends BaseFragment {

  private ImageView img_not_found;
  private CTAButton btn_assign;
  private MyGridView gird_view;
  /**
   * Chooses two grid columns on a tablet and one otherwise, and is also passed to the adapter.
   */
  private boolean mIsTablet = false;

  private String machine_id = "";
  /**
   * Holds the last class id reported by the adapter; joinClass reads it.
   */
  private String m_sel_class_id = "";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mIsTablet = mGeneralUtil.isTablet();
    // Requires arguments; getArguments returning null would throw here.
    machine_id = getArguments().getString("machine_id");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    //prevent loading when back
    if (mRootView != null) return mRootView;
    mRootView = inflater.inflate(R.layout.fragment_machine_assign_class, container, false);

    gird_view = mRootView.findViewById(R.id.gird_view);
    gird_view.setNumColumns(mIsTablet ? 2 : 1);

    btn_assign = mRootView.findViewById(R.id.btn_assign);
    // Stays hidden until the adapter reports a selected class.
    btn_assign.setVisibility(View.GONE);
    btn_assign.setOnClickListener(new CTAButton.OnClickListener() {
      @Override
      public void OnClick(CTAButton ctaButton) {

        joinClass();
      }
    });

    img_not_found = mRootView.findViewById(R.id.img_not_found);
    callClassList();

    return mRootView;
  }

  private void callClassList() {


    mApiHelper.callClassrooms(mCurrentClubId, new APIHepler.OnCallCompletedListener<List<OrgClassHeadInfoRes>>() {
      @Override
      public void onSuccess(List<OrgClassHeadInfoRes> res) {
        // The not-found image is hidden only when at least one class arrives; an empty list leaves
        // it as the layout set it.
        if (res.size()> 0 ) img_not_found.setVisibility(View.GONE);
        ClassAssignRequestAdapter adapter = new ClassAssignRequestAdapter(mContext, res, mIsTablet);
        adapter.setOnSelectedListener(new ClassAssignRequestAdapter.OnSelectedListener() {
          @Override
          public void onSelect(boolean isSelected, String class_id) {
            if (isSelected)
              btn_assign.setVisibility(View.VISIBLE);
            else
              btn_assign.setVisibility(View.GONE);

            // The id is stored on deselection too, but the button is hidden then, so joinClass
            // can't be reached.
            m_sel_class_id = class_id;
          }
        });
        gird_view.setAdapter(adapter);
      }

      @Override
      public void onError(int code, String error_msg) {
        // no class
        if (code != 404) {
          // A 404 means the club has no classes, so no toast is shown for it.
          mMessageDialog.makeToast(code, error_msg);
        }
      }
    });
  }



  private void joinClass() {
    // Every success and error path below calls stopLoading.
    btn_assign.startLoading();
    mApiHelper.callClassDetail(mCurrentClubId, m_sel_class_id, new APIHepler.OnCallCompletedListener<OrgClassDetailInfoRes>() {

      @Override
      public void onSuccess(OrgClassDetailInfoRes response) {
        // The current details are fetched first so the update request sends the class's existing
        // settings back along with the new machine.
        mApiHelper.callClassUpdate(getUpdParam(response), new APIHepler.OnCallCompletedListener() {
          @Override
          public void onSuccess(Object response) {
            btn_assign.stopLoading();
            new ProcessDoneDialog(mContext, 12, new ProcessDoneDialog.OnDisplayDoneListener() {
              @Override
              public boolean displayDone(Dialog dialog) {
                //刷新需要的 動作
                navController.getPreviousBackStackEntry().getSavedStateHandle().set("Update_Machine", true);
                // The flag is set on the previous entry before leaving, so the screen returned to
                // can see it and refresh.
                navController.navigateUp();
                return true;
              }
            }).show();
          }

          @Override
          public void onError(int code, String error_msg) {
            btn_assign.stopLoading();
            mMessageDialog.makeToast(code, error_msg);
          }
        });
      }

      @Override
      public void onError(int code, String error_msg) {
        btn_assign.stopLoading();
        mMessageDialog.makeToast(code, error_msg);
      }
    });

  }
  /**
   * Copies the class fields one by one into the request; the only new data is the one-element
   * machine list.
   */
  private OrgUpdateClassInfoReq getUpdParam(OrgClassDetailInfoRes c) {
    OrgUpdateClassInfoReq param = new OrgUpdateClassInfoReq();
    param.background_color = c.background_color;
    param.class_id = c.class_id;
    param.class_name = c.class_name;
    param.machine_amount = c.machine_amount;
    param.org_id = c.org_id;
    param.lst_leaderboard_content = c.lst_leaderboard_content;
    param.speed_low_range = c.speed_low_range;
    param.speed_middle_range = c.speed_middle_range;
    param.speed_high_range = c.speed_high_range;
    param.power_low_range = c.power_low_range;
    param.power_middle_range = c.power_middle_range;
    param.power_high_range = c.power_high_range;
    param.heart_rate_low_range = c.heart_rate_low_range;
    param.heart_rate_middle_range = c.heart_rate_middle_range;
    param.heart_rate_high_range = (c.heart_rate_high_range);
    List<String> stringList = new ArrayList<>();
    stringList.add(machine_id);
    param.lst_added_machine_uuid = stringList;

    return param;
  }

}
