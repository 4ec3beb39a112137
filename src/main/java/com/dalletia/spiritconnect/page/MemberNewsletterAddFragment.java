/*
 * Builds a newsletter draft from a recipient target (all members or a chosen set), a category, a
 * title, a message body and uploaded attachments, then sends the assembled OrgNotificationReq to
 * the preview page. Recipients are chosen on a separate recipients page, which is given the ids
 * already in the group. The chosen members come back through this back-stack entry's saved-state
 * handle, which onStart reads and then clears. Each picked file is uploaded at once, and each
 * successful upload adds an AttachemntView to layout_attach_files, the only record of attachments
 * that seePreview reads.
 */
package com.dalletia.spiritconnect.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.MutableLiveData;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AttachFileInfo;
import com.dalletia.spiritconnect.data.apiModels.OrgFileInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgNotificationReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.character.CharacterButton;
import com.dalletia.spiritconnect.ui.character.CharacterData;
import com.dalletia.spiritconnect.ui.character.CharacterGroup;
import com.dalletia.spiritconnect.ui.component.AttachemntView;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.ChoiceButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class MemberNewsletterAddFragment extends BaseFragment {
    private String TAG = "f_newsletter_add";
    private RadioGroup rg_recipient_target, rg_category;
    private CharacterGroup characterGroup;
    private ImageButton btn_attach;
    private LinearLayout layout_attach_files;
    private InputField input_title;
    private TextInputLayout input_msg_layout;
    private TextInputEditText input_msg;
    private CTAButton btn_see_preview;
    private ActivityResultLauncher<Intent> mFileResultLauncher;
    /**
     * Key in this page's saved-state handle under which the chosen members come back; onStart
     * reads it and then removes it.
     */
    public static String LiveDataKey_Select_Members = "Select_Members";
    /**
     * onStart appends each returned batch to this list and then hands the whole list to
     * characterGroup.
     */
    private List<CharacterData> mMembers = new ArrayList<>();

    /**
     * Read in onCreate and used as the club id for uploads; seePreview reads the club id again
     * from mSharedUtil instead of this field.
     */
    private String mClubId = "";

    public MemberNewsletterAddFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClubId = mSharedUtil.getCurrentClubId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and then reused, so the title, body, selections and attachment
        // views survive a return from the recipients or preview page.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_member_newsletter_add, container, false);

        rg_recipient_target = mRootView.findViewById(R.id.rg_recipient_target);
        // Sets the first option's view to the selected state, which is separate from the
        // RadioGroup's checked id that seePreview reads.
        rg_recipient_target.getChildAt(0).setSelected(true);

        // The listener refers to characterGroup, which is only assigned further down; this works
        // because the listener first runs on a user change, after onCreateView has finished.
        rg_recipient_target.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.cb_target_all) {
                    characterGroup.setVisibility(View.GONE);

                } else if (checkedId == R.id.cb_target_custom) {
                    characterGroup.setVisibility(View.VISIBLE);

                }
            }
        });

        characterGroup = mRootView.findViewById(R.id.characterGroup);
        // Six members per row on tablets, four otherwise.
        characterGroup.setItemCount(mGeneralUtil.isTablet() ? 6: 4);
        characterGroup.setVisibility(View.GONE);

        // The group starts with no members, in edit mode; members arrive later through onStart.
        characterGroup.setData(new ArrayList<>());
        characterGroup.changeToEditMode();


        characterGroup.setOnItemClickListener(new CharacterGroup.OnItemClickListener() {
            @Override
            public void onItemClick(CharacterButton button) {
                // mode 3: the "add recipient" button
                if (button.getMode() == CharacterButton.Mode_Add){
                    Bundle bundle = new Bundle();
                    // Passes the ids already in the group so the recipients page receives the
                    // current selection.
                    bundle.putStringArrayList(MemberNewsletterRecipientsFragment.Bundle_Exist_Recipients, characterGroup.getDataIds());
                    navController.navigate(R.id.nav_member_newsletter_recipients, bundle);
                }
            }
        });

        rg_category = mRootView.findViewById(R.id.rg_category);
        rg_category.getChildAt(0).setSelected(true);

        input_title = mRootView.findViewById(R.id.input_title);
        // The keyboard's done action on the title moves focus to the message body.
        input_title.setOnEditorActionListener(new InputField.OnEditorActionListener() {
            @Override
            public void onEditDone(InputField input, String text) {
                input_msg.requestFocus();
            }
        });

        input_msg_layout = mRootView.findViewById(R.id.input_msg_layout);
        input_msg = mRootView.findViewById(R.id.input_msg);

        input_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // disable scroll parent while scroll text in edit text
                if (input_msg.hasFocus()) {
                    // While the body has focus, the parent is told not to intercept, so a drag
                    // scrolls the text rather than the page.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            // A generic scroll event, such as a mouse wheel, hands interception
                            // back to the parent and is consumed here; every other event returns
                            // false, so the EditText still handles it.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        btn_attach = mRootView.findViewById(R.id.btn_attach);
        btn_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });

        layout_attach_files = mRootView.findViewById(R.id.layout_attach_files);
        // Clears whatever children the layout starts with, so every child added later is an
        // AttachemntView, which seePreview casts each child to.
        layout_attach_files.removeAllViews();

        btn_see_preview = mRootView.findViewById(R.id.btn_see_preview);
        btn_see_preview.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton b) {
                // The preview opens only when both the title and the body pass validation.
                if (checkData()) {
                    seePreview();
                }
            }
        });


        // registerForActivityResult must be called before the fragment is started; onCreateView
        // runs before onStart, and the early return keeps this call to one per instance.
        initResultLauncher();
        setLayoutMargin(R.id.layout_for_margin, 2);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomMenu();

        // Members
        MutableLiveData liveData = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData(MemberNewsletterAddFragment.LiveDataKey_Select_Members);
        if (liveData != null && liveData.getValue() != null) {
            // Unchecked cast: the stored value must be a Collection of CharacterData.
            mMembers.addAll(((Collection<CharacterData>) liveData.getValue()));
            characterGroup.setData(mMembers);
            // As in onCreateView, edit mode is entered again after setData.
            characterGroup.changeToEditMode();

            //設定完清除他，因為這頁會重複使用這個變數。否則下次開啟  member page 的 livedata 會又被重新設定
            navController.getCurrentBackStackEntry().getSavedStateHandle().remove(MemberNewsletterAddFragment.LiveDataKey_Select_Members);
        }
    }

    /**
     * Clears earlier errors first, then checks both fields without stopping at the first failure,
     * so both errors can show at once. Returns true only when neither field is empty; a body of
     * only spaces passes.
     */
    private boolean checkData() {

        input_title.clearError();
        input_msg_layout.setErrorEnabled(false);


        boolean checkData = true;

        //Title
        if (input_title.isEmpty()) {
            input_title.setError(getResources().getString(R.string.message_form_title_msg_enter));
            checkData = false;
        }

        //msg
        if (input_msg.getText().toString().isEmpty()) {
            input_msg_layout.setError(getResources().getString(R.string.message_form_message_msg_enter));
            checkData = false;
        }

        return checkData;
    }

    private void seePreview() {

        OrgNotificationReq notificationReq = new OrgNotificationReq();
        notificationReq.org_id = mSharedUtil.getCurrentClubId();

        notificationReq.title = input_title.getText();
        notificationReq.body = input_msg.getText().toString();

        int btn_target_id = rg_recipient_target.getCheckedRadioButtonId();
        ChoiceButton cb_target_recipient = mRootView.findViewById(btn_target_id);
        // The checked option's tag holds the numeric target code parsed here; 1 means the custom
        // member list.
        notificationReq.target_recipient = Integer.parseInt(cb_target_recipient.getTag().toString());

        List<String> recipientsName = new ArrayList<>();
        // Recipient names and ids are filled only for target 1; for any other target
        // lst_recipient_member_id keeps its default and an empty name array goes to the preview.
        if (notificationReq.target_recipient == 1) {
            recipientsName = characterGroup.getData().stream().map(data -> data.full_name).collect(Collectors.toList());
            notificationReq.lst_recipient_member_id = characterGroup.getDataIds();
        }

        int btn_category_id = rg_category.getCheckedRadioButtonId();
        ChoiceButton cb_category = mRootView.findViewById(btn_category_id);
        // The category code also comes from the tag; the detail page shows 0, 1 and 2 as news,
        // regulations and promos.
        notificationReq.message_category = Integer.parseInt(cb_category.getTag().toString());

        //Add files
        notificationReq.lst_attachment_file_uuid = new ArrayList<>();
        notificationReq.attachFiles = new ArrayList<>();
        // Walks the attachment views in display order and adds each file id and its full info at
        // the same step, so the two lists line up index by index.
        for (int i = 0; i < layout_attach_files.getChildCount(); i++) {
            AttachemntView attachemntView = (AttachemntView) layout_attach_files.getChildAt(i);
            AttachFileInfo info = attachemntView.getAttach();
            notificationReq.lst_attachment_file_uuid.add(info.file_id);
            notificationReq.attachFiles.add(info);
        }

        Bundle bundle = new Bundle();
        // putSerializable requires OrgNotificationReq to be Serializable.
        bundle.putSerializable(MemberNewsletterPreviewFragment.Bundle_Notification_Data, notificationReq);
        bundle.putStringArray(MemberNewsletterPreviewFragment.Bundle_Recipients, recipientsName.toArray(new String[recipientsName.size()]));

        navController.navigate(R.id.nav_member_newsletter_preview, bundle);
    }

    private void bindAttachFile(AttachFileInfo attachFileInfo) {

        AttachemntView attachemntView = new AttachemntView(mContext);
        // The download action does nothing here. Removing a view detaches it from its parent, and
        // because seePreview reads only the layout's children, that file is also left out of the
        // next preview.
        attachemntView.setAttachWithEdit(attachFileInfo, new AttachemntView.OnActionListener() {
            @Override
            public void onDownlaod(AttachemntView view) {

            }

            @Override
            public void onRemove(AttachemntView view) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) parent.removeView(view);
            }
        });

        layout_attach_files.addView(attachemntView);
    }


    private void initResultLauncher() {
        mFileResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d(TAG, "File result");
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Log.d(TAG, "File RESULT_OK");
                            // On RESULT_OK the picked content's uri is taken from the returned
                            // intent's data.
                            Uri uri = result.getData().getData();

                            callUploadAttach(uri);
                        } else {
                            Log.d(TAG, "File RESULT_Not_OK");
                        }
                    }
                });
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        mFileResultLauncher.launch(intent);
    }

    private void callUploadAttach(Uri uri) {

        byte[] fileBytes = mGeneralUtil.getFileBytes(uri);
        String fileName = mGeneralUtil.getFileNameFromUri(uri);
        // The extension is the text after the last dot, so "report.pdf" gives "pdf". With no dot,
        // lastIndexOf returns -1 and the whole name becomes the extension, so "README" gives
        // "README".
        String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);

        if (fileBytes == null) Log.d(TAG, "fileBytes is null =>" + fileBytes);
        else Log.d(TAG, "fileBytes size =>" + fileBytes.length);
        Log.d(TAG, "fileName =>" + fileName);
        Log.d(TAG, "fileExtension" + fileExtension);

        // The loading indicator starts before the request, and both callbacks stop it.
        mMessageDialog.startLoading();

        mApiHelper.callUploadAttach(mClubId, fileName, fileBytes, new APIHepler.OnCallCompletedListener<OrgFileInfoRes>() {
            @Override
            public void onSuccess(OrgFileInfoRes apiRes) {
                mMessageDialog.stopLoading();
                AttachFileInfo info = new AttachFileInfo();
                info.file_id = apiRes.file_id;
                info.file_extension_name = fileExtension;
                info.filename = fileName;
                info.uri = uri;
                // The file id comes from the upload response; the local uri and isAdd mark this as
                // a file attached on this page.
                info.isAdd = true;
                bindAttachFile(info);
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }
}
