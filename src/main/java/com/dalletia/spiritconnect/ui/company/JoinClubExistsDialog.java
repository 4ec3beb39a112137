package com.dalletia.spiritconnect.ui.company;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.BaseDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;

/**
 * Bottom sheet telling the user that they already work for the chosen club. The NavController
 * argument is not kept.
 */
public class JoinClubExistsDialog extends BaseDialog {
    private String mOrgId;

    public JoinClubExistsDialog(Context context, NavController nav, String orgId) {
        super(context, R.layout.dialog_join_club);
        mOrgId = orgId;

        LinearLayout layout_main = findViewById(R.id.layout_main);
        // On tablets the sheet is narrowed by two grid columns on each side. On phones the
        // layout's own margins stay.
        mGeneralUtil.setTabletLayoutMargin(layout_main, 2);

        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> dismiss());

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText(R.string.join_club_exists_title);

        CTAButton btn_request = findViewById(R.id.btn_request);
        // The layout is shared with JoinClubRequestDialog. The request button is hidden because
        // there is nothing to ask for.
        btn_request.setVisibility(View.GONE);
    }

    /**
     * Shows the sheet once the club is loaded. On a failure APIHepler shows its own alert and the
     * sheet stays hidden.
     */
    public void showAfetrGetCompInfo() {
        // The texts are filled before show(), so the sheet never appears with empty club fields.
        mApiHelper.callCompanyInfo(mOrgId, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes info) {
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
}
