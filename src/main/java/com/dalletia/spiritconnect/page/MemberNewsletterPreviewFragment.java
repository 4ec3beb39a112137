/*
 * Shows a read-only preview of a newsletter request passed in through the arguments and sends it
 * when the user confirms. onCreate reads the OrgNotificationReq and the recipient name array from
 * the arguments. onCreateView fills in the title, today's date, the recipients, the category
 * styling, the sender name from the stored login, the body and one attachment view per file. Edit
 * goes back up the stack and Send calls callPushNotification. After a successful send, a
 * completion dialog returns the user to the newsletter list and flags that screen in its saved
 * state.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AttachFileInfo;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.AttachemntView;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemberNewsletterPreviewFragment extends BaseFragment {
    /**
     * Argument key for the Serializable OrgNotificationReq that is previewed and later sent
     * unchanged.
     */
    public static String Bundle_Notification_Data = "Notification_Data";
    /**
     * Argument key for the String array of recipient names, used only when the newsletter does not
     * go to all members.
     */
    public static String Bundle_Recipients = "Bundle_Recipients";
    private OrgNotificationReq param;
    private String[] memberNames;

    private CTAButton btn_edit;
    private CTAButton btn_send;
    private TextView txt_title;
    private TextView txt_content;
    private LinearLayout layout_attach_files;
    private TextView txt_publish_date;
    private TextView txt_recipient;
    private TextView txt_msg_category;
    private ImageView img_category;
    private TextView txt_from;

    public MemberNewsletterPreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced directly, so the fragment must be created with a Bundle
        // holding this key, and the stored value must be an OrgNotificationReq for the cast to
        // pass.
        param = (OrgNotificationReq) getArguments().getSerializable(Bundle_Notification_Data);
        // memberNames is read only when param.target_recipient is not 0.
        memberNames = getArguments().getStringArray(Bundle_Recipients);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A root view that was already built is returned as is, so the setup below runs once per
        // fragment instance and coming back to this screen keeps the existing views.
        if (mRootView != null)
            return mRootView;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_member_newsletter_preview, container, false);

        txt_title = mRootView.findViewById(R.id.txt_title);
        txt_title.setText(param.title);
        txt_publish_date = mRootView.findViewById(R.id.txt_publish_date);
        // The publish date is the device's current date at view creation, not a value from param.
        // It is shown as two-digit day, two-digit month and four-digit year separated by slashes,
        // in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String date = formatter.format(new Date());
        txt_publish_date.setText(date);
        txt_recipient = mRootView.findViewById(R.id.txt_recipient);
        // A target_recipient of 0 shows the "all members" string. Any other value lists the names
        // joined by a bare comma, so ["Ann","Bo"] is shown as "Ann,Bo".
        if(param.target_recipient == 0){
            txt_recipient.setText(getString(R.string.member_all));
        }
        else {
            txt_recipient.setText(TextUtils.join(",",memberNames));
        }
        img_category = mRootView.findViewById(R.id.img_category);
        txt_msg_category = mRootView.findViewById(R.id.txt_msg_category);

        // Categories 0, 1 and 2 each set a matching icon, tint and label colour. Any other value
        // matches no case and leaves the layout's defaults in place.
        switch (param.message_category){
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
        }
        txt_from = mRootView.findViewById(R.id.txt_from);
        // The sender line comes from the stored login, not from param: first and last name
        // separated by one space.
        OrgLoginRes authData = mSharedUtil.getAuth();
        txt_from.setText(authData.first_name + " " + authData.last_name);

        txt_content = mRootView.findViewById(R.id.txt_content);
        txt_content.setText(param.body);
        layout_attach_files = mRootView.findViewById(R.id.layout_attach_files);
        // Clearing the container first keeps exactly one AttachemntView per entry in
        // param.attachFiles.
        layout_attach_files.removeAllViews();
        // attachFiles is iterated directly, so it must be non-null. An empty list leaves the
        // container empty.
        for (AttachFileInfo row: param.attachFiles) {
            AttachemntView attachemntView = new AttachemntView(mContext);
            attachemntView.setAttachWithViewer(row);
            layout_attach_files.addView(attachemntView);
        }

        btn_edit = mRootView.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton v) {
                navController.navigateUp();
            }
        });
        btn_send = mRootView.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton v) {
                callPushNotification();
            }
        });
        setLayoutMargin(R.id.scrollView,2);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bottom menu is hidden on every start, so it stays hidden when the screen becomes
        // visible again.
        hideBottomMenu();
    }

    private void callPushNotification() {
        // Loading is stopped only in onError. On success the button stays in its loading state
        // while the dialog leads away from this screen.
        btn_send.startLoading();
        mApiHelper.callPushNotification(param, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object result) {

                // When the completion dialog finishes, the user goes back to the newsletter list.
                // Tablet and phone use different list destinations.
                new ProcessDoneDialog(mContext, 9, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog dialog) {

                        if(mGeneralUtil.isTablet()){
                            // popBackStack with inclusive false pops down to that destination and
                            // returns false when it is not on the back stack. In that case the
                            // stack is cut back to home and the phone list destination is opened
                            // fresh.
                            if(!navController.popBackStack(R.id.nav_member_news_letter_tablet,false)){
                                navController.popBackStack(R.id.nav_home,false);
                                navController.navigate(R.id.nav_member_news_letter);
                            }
                            else{
                                // When the list destination was found, "Update_Newsletter" is set
                                // to true in its saved state so that screen can tell a newsletter
                                // was just sent.
                                NavBackStackEntry entry = navController.getBackStackEntry(R.id.nav_member_news_letter_tablet);
                                SavedStateHandle handle =  entry.getSavedStateHandle();
                                handle.set("Update_Newsletter", true);
                            }
                        }
                        else {
                            if(!navController.popBackStack(R.id.nav_member_news_letter,false)){
                                navController.popBackStack(R.id.nav_home,false);
                                navController.navigate(R.id.nav_member_news_letter);
                            }
                            else{
                                NavBackStackEntry entry = navController.getBackStackEntry(R.id.nav_member_news_letter);
                                SavedStateHandle handle =  entry.getSavedStateHandle();
                                handle.set("Update_Newsletter", true);
                            }
                        }

                        return true;
                    }
                }).show();
            }

            @Override
            public void onError(int code, String msg) {
                btn_send.stopLoading();
                // Stopping the loading state lets the user press Send again after reading the
                // error.
                mMessageDialog.makeToast(code, msg);
            }
        });
    }
}
