/*
 * Shows one member message fetched by id. onCreate reads the message id and an optional org id
 * from the arguments and falls back to the current club when no org id is given. onCreateView
 * blanks the fields and starts the request once. On success the fields are filled with the title,
 * date, recipients, category icon and colour, sender, body and read-only attachment views; on
 * error an alert is shown and the page is popped.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AttachFileInfo;
import com.dalletia.spiritconnect.data.apiModels.MemberMessageInfoRes;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.AttachemntView;

public class MemberNewsletterDetailFragment extends BaseFragment {
    private TextView txt_title, txt_publish_date, txt_recipient, txt_msg_category, txt_from, txt_content;
    private LinearLayout layout_attach_files;
    private ImageView img_category;

    private String message_id = "";

    /**
     * Argument key for the message id; the arguments bundle must be present, because onCreate
     * reads it without a null check.
     */
    public static String Bundle_Message_ID = "Message_ID";
    private String mOrgId = "";
    public MemberNewsletterDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message_id = getArguments().getString(Bundle_Message_ID);

        mOrgId = getArguments().getString("org_id");
        // A missing or empty "org_id" argument falls back to the current club.
        if(mOrgId==null || mOrgId.isEmpty())
            mOrgId = mCurrentClubId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused after the first build, so callDetail runs only once per fragment
        // instance.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_member_newsletter_detail, container, false);

        txt_title = mRootView.findViewById(R.id.txt_title);
        txt_publish_date = mRootView.findViewById(R.id.txt_publish_date);
        txt_recipient = mRootView.findViewById(R.id.txt_recipient);

        img_category = mRootView.findViewById(R.id.img_category);
        txt_msg_category = mRootView.findViewById(R.id.txt_msg_category);
        txt_from = mRootView.findViewById(R.id.txt_from);
        txt_content = mRootView.findViewById(R.id.txt_content);

        layout_attach_files = mRootView.findViewById(R.id.layout_attach_files);
        layout_attach_files.removeAllViews();

        // Blanks the text views so none of the layout's own text is seen before the response
        // arrives.
        txt_title.setText("");
        txt_publish_date.setText("");
        txt_recipient.setText("");
        txt_from.setText("");
        txt_content.setText("");

        callDetail();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomMenu();
    }

    private void callDetail() {
        mApiHelper.callGetMemberMessage(message_id, mOrgId,new APIHepler.OnCallCompletedListener<MemberMessageInfoRes>() {
            @Override
            public void onSuccess(MemberMessageInfoRes apiRes) {

                txt_title.setText(apiRes.title);
                txt_publish_date.setText(apiRes.publish_date);

                // Target 0 shows the "all members" label; any other value joins the names with
                // commas, so ["A", "B"] becomes "A,B".
                if (apiRes.target_recipient == 0) {
                    txt_recipient.setText(getString(R.string.member_all));
                } else {
                    txt_recipient.setText(TextUtils.join(",", apiRes.lst_target_recipient_name));
                }

                // Categories 0, 1 and 2 each set an icon, a tint and a label colour; any other
                // value leaves the layout defaults.
                switch (apiRes.message_category) {
                    case 0:
                        img_category.setImageResource(R.drawable.ic_message_news);
                        img_category.setColorFilter(mContext.getColor(R.color.Primary));
                        txt_msg_category.setText(R.string.message_cate_news);
                        txt_msg_category.setTextColor(mContext.getColor(R.color.Primary));
                        break;
                    case 1:
                        img_category.setImageResource(R.drawable.ic_message_regulations);
                        img_category.setColorFilter(mContext.getColor(R.color.Positive));
                        txt_msg_category.setText(R.string.message_cate_regulations);
                        txt_msg_category.setTextColor(mContext.getColor(R.color.Positive));
                        break;
                    case 2:
                        img_category.setImageResource(R.drawable.ic_message_promo);
                        img_category.setColorFilter(mContext.getColor(R.color.Secondary));
                        txt_msg_category.setText(R.string.message_cate_promos);
                        txt_msg_category.setTextColor(mContext.getColor(R.color.Secondary));
                        break;
                    default:
                        break;
                }

                txt_from.setText(apiRes.sender);
                txt_content.setText(apiRes.body);

                // Emptied before filling, so the list holds only this response's files.
                layout_attach_files.removeAllViews();
                for (AttachFileInfo attachFileInfo : apiRes.lst_attach_file) {
                    AttachemntView attachemntView = new AttachemntView(mContext);
                    // Viewer mode, as opposed to the edit mode used on the add page.
                    attachemntView.setAttachWithViewer(attachFileInfo);
                    layout_attach_files.addView(attachemntView);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Shows the message mapped from the error code and closes this page, since there
                // is nothing to display.
                mMessageDialog.alertAndPop(mApiHelper.getCodeMsg(code, msg));
            }
        });
    }
}
