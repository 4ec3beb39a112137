/*
 * Shows a person who is already a club member in a bottom sheet and offers three actions: closing,
 * handing the user to the listener to start a message, or removing them from the club. Removal is
 * guarded by a confirmation from the inherited message dialog. Confirming sends a remove request
 * with the member id and current club id and shows loading on that dialog. Only on success does it
 * close this sheet and report onRemoveDone.
 */
package com.dalletia.spiritconnect.ui.member;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMemberIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.BaseDialog;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;

public class MemberExistsDialog extends BaseDialog {
    private String TAG = "dialog_member_exists";

    private OnActionListener onActionListener = null;
    private LinearLayout layout_main;
    private ImageButton btn_close;
    private CTAButton btn_goto_message;
    private FlatButton btn_remove;
    private TextView txt_name, txt_mail;

    private OrgUserRes mUser;
    private MyCircleImageView img_avatar;

    public interface OnActionListener {
        void onDismiss();

        void onRemoveDone(OrgUserRes user);

        void onSendMessage(OrgUserRes user);
    }


    public MemberExistsDialog(Context context, NavController nav, OrgUserRes user, OnActionListener listener) {
        super(context, R.layout.bottom_sheet_member_exist);
        // Set before initView, which reads the user immediately; the listener may be null.
        this.mUser = user;
        this.onActionListener = listener;

        initView();
    }

    private void initView() {
        layout_main = findViewById(R.id.layout_main);

        // Tablet layouts get adjusted margins and a bordered background.
        mGeneralUtil.setTabletLayoutMargin(layout_main, 2);
        if (mGeneralUtil.isTablet())
            layout_main.setBackground(mContext.getResources().getDrawable(R.drawable.bg_r24_border_gray10, null));


        img_avatar = findViewById(R.id.img_avatar);
        txt_name = findViewById(R.id.txt_name);
        txt_mail = findViewById(R.id.txt_mail);


        img_avatar.loadUrl(mUser.photo_url);
        txt_name.setText(mUser.first_name + " " + mUser.last_name);
        txt_mail.setText(mUser.email);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(v -> {
            dismiss();
            if (onActionListener != null)
                onActionListener.onDismiss();
        });

        btn_goto_message = findViewById(R.id.btn_goto_message);
        // Only dismisses and hands the user to the listener; opening the conversation is up to the
        // listener.
        btn_goto_message.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                dismiss();
                if (onActionListener != null)
                    onActionListener.onSendMessage(mUser);
            }
        });

        btn_remove = findViewById(R.id.btn_remove);
        btn_remove.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                // Nothing is sent until the confirmation's OK button is pressed.
                mMessageDialog.confirm(
                        mContext.getString(R.string.member_remove_confirm_title),
                        mContext.getString(R.string.member_remove_confirm_desc),
                        mContext.getString(R.string.remove), new MessageDialog.OnOkClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // Loading is shown on the confirmation dialog, not on this sheet;
                                // both callbacks stop it.
                                mMessageDialog.startLoading();

                                OrgMemberIdReq req = new OrgMemberIdReq();
                                // The request names the membership by member_id within the current
                                // club, not by the person's user id.
                                req.member_id = mUser.member_id;
                                req.org_id = mShareUtil.getCurrentClubId();

                                // The listener has no type argument, so the success data arrives
                                // as a plain Object and is not read.
                                mApiHelper.callMemberRemove(req, new APIHepler.OnCallCompletedListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        mMessageDialog.stopLoading();
                                        dismiss();

                                        if (onActionListener != null)
                                            onActionListener.onRemoveDone(mUser);
                                    }

                                    // On failure this sheet stays open and the error code and
                                    // message go to a toast.
                                    @Override
                                    public void onError(int code, String message) {
                                        mMessageDialog.stopLoading();
                                        mMessageDialog.makeToast(code, message);
                                    }
                                });
                            }
                        });
            }
        });
    }

}
