/*
 * Shows the person read from a QR code in a bottom sheet and lets the user approve adding them to
 * the current club. The constructor stores the code data and listener before initView, which fills
 * in the avatar, name and email and wires the buttons. Approving sends an add-member request built
 * from the code and the club id from mShareUtil. Only a successful reply closes the sheet and
 * reports back through the listener.
 */
package com.dalletia.spiritconnect.ui.member;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MyQRCode;
import com.dalletia.spiritconnect.data.apiModels.OrgAddMemberReq;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberIdRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.BaseDialog;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;

public class MemberAddDialog extends BaseDialog {
    private String TAG = "dialog_member_add";

    private OnActionListener onActionListener = null;
    private LinearLayout layout_main;
    private ImageButton btn_close;
    private CTAButton btn_approve;
    private TextView txt_name, txt_mail;

    private MyQRCode mQRCode;
    private MyCircleImageView img_avatar;

    public interface OnActionListener {
        void onDismiss();

        void onApproveDone(MyQRCode data);
    }


    public MemberAddDialog(Context context, MyQRCode data, OnActionListener listener) {
        super(context, R.layout.bottom_sheet_member_add);
        // Both must be set before initView, which reads the code data at once; the listener may be
        // null.
        this.mQRCode = data;
        this.onActionListener = listener;

        initView();
    }

    private void initView() {
        layout_main = findViewById(R.id.layout_main);

        // On tablets the sheet gets adjusted margins and its own bordered background.
        mGeneralUtil.setTabletLayoutMargin(layout_main, 2);
        if (mGeneralUtil.isTablet())
            layout_main.setBackground(mContext.getResources().getDrawable(R.drawable.bg_r24_border_gray10, null));


        img_avatar = findViewById(R.id.img_avatar);
        txt_name = findViewById(R.id.txt_name);
        txt_mail = findViewById(R.id.txt_mail);


        img_avatar.loadUrl(mQRCode.photoUrl);
        // A null name part shows up as the text null, as Java string concatenation does.
        txt_name.setText(mQRCode.firstName + " " + mQRCode.lastName);
        txt_mail.setText(mQRCode.email);

        btn_close = findViewById(R.id.btn_close);
        btn_approve = findViewById(R.id.btn_approve);

        // Dismisses first, then notifies, so the listener sees the sheet already closed.
        btn_close.setOnClickListener(v -> {
            dismiss();
            if (onActionListener != null)
                onActionListener.onDismiss();
        });

        btn_approve.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                // The button shows loading until the call returns; both callbacks stop it.
                btn_approve.startLoading();

                OrgAddMemberReq req = new OrgAddMemberReq();
                req.first_name = mQRCode.firstName;
                req.last_name = mQRCode.lastName;
                req.user_id = mQRCode.userId;
                req.org_id = mShareUtil.getCurrentClubId();

                mApiHelper.callMemberAdd(req, new APIHepler.OnCallCompletedListener<OrgMemberIdRes>() {
                    @Override
                    public void onSuccess(OrgMemberIdRes res) {
                        btn_approve.stopLoading();
                        dismiss();
                        if (onActionListener != null)
                            onActionListener.onApproveDone(mQRCode);
                    }

                    // On failure the sheet stays open with the button usable again, so the user
                    // can retry after the toast.
                    @Override
                    public void onError(int code, String message) {
                        btn_approve.stopLoading();
                        mMessageDialog.makeToast(code, message);
                    }
                });
            }
        });
    }

}
