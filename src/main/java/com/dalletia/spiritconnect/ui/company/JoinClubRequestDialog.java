package com.dalletia.spiritconnect.ui.company;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeJoinOrgReq;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.BaseDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessMode;

/**
 * Bottom sheet showing a club the user does not work for yet, with a button that sends a request
 * to join it as staff. After the request is sent the sheet closes and the "request sent" screen
 * shows. The NavController argument is not kept.
 */
public class JoinClubRequestDialog extends BaseDialog {
    /**
     * Role asked for: staff. An administrator of the club can change it when approving.
     */
    private static final int Role_Staff = 4;

    private String mOrgId;
    private OrgInfoRes mOrgInfo;
    private CTAButton btn_request;

    public interface OnDismissListener {
        void onDismiss();
    }

    public JoinClubRequestDialog(Context context, NavController nav, String orgId) {
        super(context, R.layout.dialog_join_club);
        mOrgId = orgId;

        LinearLayout layout_main = findViewById(R.id.layout_main);
        mGeneralUtil.setTabletLayoutMargin(layout_main, 2);

        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> dismiss());

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText(R.string.join_club_request_title);

        btn_request = findViewById(R.id.btn_request);
        btn_request.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                callJoin();
            }
        });
    }

    /**
     * Called whenever the sheet closes: by the close button or after the request was sent.
     */
    public void setOnDismissListener(JoinClubRequestDialog.OnDismissListener listener) {
        // This replaces any dismiss listener set before. Only the last one is called.
        super.setOnDismissListener(dialog -> listener.onDismiss());
    }

    /**
     * Shows the sheet once the club is loaded. On a failure APIHepler shows its own alert and the
     * sheet stays hidden.
     */
    public void showAfetrGetCompInfo() {
        mApiHelper.callCompanyInfo(mOrgId, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes info) {
                // This is stored before show(). callJoin runs only from the button of a shown
                // sheet, so it always finds mOrgInfo set.
                mOrgInfo = info;
                ((TextView) findViewById(R.id.txt_club_name)).setText(info.name);
                ((TextView) findViewById(R.id.txt_club_desc)).setText(info.main_org_name + ", " + info.city);
                show();
            }

            @Override
            public void onError(int code, String message) {
                mMessageDialog.makeToast(code, message);
            }
        });
    }

    private void callJoin() {
        // Loading stops on both success and error, so the button never stays spinning.
        btn_request.startLoading();

        OrgEmployeeJoinOrgReq req = new OrgEmployeeJoinOrgReq();
        req.org_id = mOrgId;
        // The company's self-defined id comes from the loaded club info, not from the org id.
        req.org_self_define_id = mOrgInfo.main_org_self_define_id;
        req.role = Role_Staff;

        mApiHelper.callJoinOrg(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                btn_request.stopLoading();
                // Dismissing fires the dismiss listener before the "request sent" screen shows.
                dismiss();
                new ProcessDoneDialog(mContext, ProcessMode.Request_Join_club, null).show();
            }

            @Override
            public void onError(int code, String message) {
                // The sheet stays open so the user can try again.
                btn_request.stopLoading();
                mMessageDialog.makeToast(code, message);
            }
        });
    }
}
