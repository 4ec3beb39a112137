/*
 * Shows an organization's current cover image and lets the user replace it with a photo from the
 * camera or the gallery, then uploads it. On each start, unless a picker was just opened, it
 * fetches the company info and bindCover draws either the current cover or an empty upload prompt.
 * Tapping the upload area opens an option sheet, and the choice launches the camera or gallery
 * through result launchers registered when the view is built. A successful result fills
 * mPhotoBytes and reveals the reset and save buttons. Save sends the bytes with UplodFileTask and
 * navigates up on a 200 response. The camera file, URI and name are kept in the saved instance
 * state, so they survive recreation while the camera app is open.
 */
package com.dalletia.spiritconnect.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.UplodFileTask;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CompanyChangeCoverFragment extends BaseFragment {
    private String TAG = "f_company_change_cover";

    private String org_uuid = "";
    /**
     * Last company info fetched, null until callCompanyInfo succeeds. bindCover falls back to the
     * upload prompt while it is null.
     */
    private OrgInfoRes mOrgInfoRes = null;
    private ConstraintLayout layout_upload;
    private ImageView img_cover;
    private View v_mask;
    private TextView txt_upload_hint;
    private FlatButton btn_reset_default;
    private CTAButton btn_save;

    private String mPhotoName;
    private Uri mPhotoURI;
    private File mCameraPhotoFile;
    /**
     * Bytes of the picked image waiting to be uploaded. A null value means nothing is picked, and
     * save then does nothing.
     */
    private byte[] mPhotoBytes;
    private ActivityResultLauncher<Intent> mGalleryResultLauncher, mCameraResultLauncher;
    private OptionSheetDialog uploadImgDialog;
    private List<MenuOptionInfo> uploadImgDialogOptions = new ArrayList<>();
    /**
     * Set to true when a picker is launched and cleared at the end of every onStart.
     */
    private boolean isUploadCover = false;
    public CompanyChangeCoverFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment reads its id under the key "org_id".
        org_uuid = getArguments().getString("org_id");

        // Restores the camera target, because the camera result callback reads mCameraPhotoFile
        // and mPhotoURI, and the fragment may have been recreated while the camera activity was in
        // front.
        if(savedInstanceState != null){
            mPhotoName = savedInstanceState.getString("photo_name");
            String photoPath = savedInstanceState.getString("photo_path");
            if(photoPath != null){
                mCameraPhotoFile = new File(photoPath);
            }
            mPhotoURI = savedInstanceState.getParcelable("photo_uri");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_name", mPhotoName);
        // The path is stored only when a camera file exists; onCreate turns it back into a File.
        if(mCameraPhotoFile != null){
            outState.putString("photo_path", mCameraPhotoFile.getAbsolutePath());
        }
        outState.putParcelable("photo_uri", mPhotoURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_company_change_cover, container, false);

        btn_reset_default = mRootView.findViewById(R.id.btn_reset_default);
        btn_reset_default.setVisibility(View.GONE);
        btn_reset_default.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                // Reset drops the picked bytes and redraws from mOrgInfoRes, which also hides the
                // reset and save buttons again.
                mPhotoBytes = null;
                bindCover();
            }
        });

        layout_upload = mRootView.findViewById(R.id.layout_upload);
        layout_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImgDialog.setDefault("");
                uploadImgDialog.show();
            }
        });
        img_cover = mRootView.findViewById(R.id.img_cover);
        v_mask = mRootView.findViewById(R.id.v_mask);
        txt_upload_hint = mRootView.findViewById(R.id.txt_upload_hint);

        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                // Upload happens only after a camera or gallery result has set the bytes.
                if (mPhotoBytes != null) {
                    callUploadCover();
                }
            }
        });
        uploadImgDialog = new OptionSheetDialog(mContext);
        uploadImgDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton menuOptionButton, MenuOptionInfo option) {
                // Dispatches on the option values added below, where each label and value are the
                // same string.
                if ("Camera".equals(option.value)) {
                    openCamera();
                }
                else if ("Photo".equals(option.value)) {
                    openAblumn();
                }
            }
        });
        uploadImgDialogOptions = new ArrayList<>();
        uploadImgDialogOptions.add(new MenuOptionInfo("Camera", "Camera"));
        uploadImgDialogOptions.add(new MenuOptionInfo("Photo", "Photo"));
        uploadImgDialog.setOptions(uploadImgDialogOptions);

        // registerForActivityResult must run before the fragment reaches STARTED. onCreateView
        // runs before onStart, and the mRootView check means the launchers are registered only
        // once.
        initResultLauncher();

        hideBottomMenu();
        setLayoutMargin(R.id.layout_for_margin, 2);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skip reloading when returning from the camera or gallery picker
        if (!isUploadCover) {
            callCompanyInfo();
        }
        // Cleared on every start, so only the start right after a picker launch skips the reload.
        isUploadCover = false;
    }

    private void callCompanyInfo() {
        mApiHelper.callCompanyInfo(org_uuid, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes data) {
                mOrgInfoRes = data;
                bindCover();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                mMessageDialog.makeToast(errCode, errMsg);
            }
        });
    }

    private void bindCover() {
        // Both buttons are hidden on every redraw, so they appear only after a new image is
        // picked.
        btn_reset_default.setVisibility(View.GONE);
        btn_save.setVisibility(View.GONE);

        // Missing company info or a null or empty cover_url shows the dashed upload prompt;
        // otherwise the current cover is loaded.
        if (mOrgInfoRes == null || mOrgInfoRes.cover_url == null || mOrgInfoRes.cover_url.isEmpty()) {
            v_mask.setBackground(getResources().getDrawable(R.drawable.bg_r16_gray10_dashed, null));
            txt_upload_hint.setText(getString(R.string.comp_change_cover_upload_here));
        } else {
            WidgetUtil.setImage(mContext, img_cover, mOrgInfoRes.cover_url);
            v_mask.setBackground(getResources().getDrawable(R.drawable.image_border_dash, null));
            txt_upload_hint.setText(getString(R.string.comp_change_cover));
        }
    }

    private void initResultLauncher() {

        mGalleryResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Log.d(TAG, "Gallery result");
                        // On RESULT_OK, the returned content URI supplies the preview, the bytes
                        // and the file name. Any other result code leaves the previous state
                        // untouched.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Log.d(TAG, "Gallery RESULT_OK");
                            Intent data = result.getData();
                            img_cover.setImageURI(data.getData());
                            mPhotoBytes = mGeneralUtil.getFileBytes(data.getData());
                            mPhotoName = mGeneralUtil.getFileNameFromUri(data.getData());

                            btn_reset_default.setVisibility(View.VISIBLE);
                            btn_save.setVisibility(View.VISIBLE);
                            v_mask.setBackground(getResources().getDrawable(R.drawable.image_border_dash, null));
                            txt_upload_hint.setText(getString(R.string.comp_change_cover));
                        } else {
                            Log.d(TAG, "Gallery RESULT_Not_OK");
                        }
                    }
                });

        mCameraResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Log.d(TAG, "Camera RESULT_OK");
                            img_cover.setImageURI(mPhotoURI);
                            // Reads the file the camera wrote to through EXTRA_OUTPUT. The name
                            // was generated in openCamera, possibly restored in onCreate, and is
                            // not taken from the result.
                            mPhotoBytes = mGeneralUtil.getFileBytes(mCameraPhotoFile.getAbsolutePath());

                            btn_reset_default.setVisibility(View.VISIBLE);
                            btn_save.setVisibility(View.VISIBLE);
                            v_mask.setBackground(getResources().getDrawable(R.drawable.image_border_dash, null));
                            txt_upload_hint.setText(getString(R.string.comp_change_cover));
                        } else {
                            Log.d(TAG, "Camera RESULT_NOT_OK");
                        }
                    }
                });
    }

    private void openAblumn() {
        isUploadCover = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mGalleryResultLauncher.launch(intent);
    }

    private void openCamera() {
        isUploadCover = true;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name, file and URI are created before launch so the camera writes the full image
            // to that URI. If creating any of them throws, the exception is only logged and the
            // camera is not opened.
            mPhotoName = mGeneralUtil.generateImgName();
            mCameraPhotoFile = mGeneralUtil.createImageFile(mPhotoName);
            mPhotoURI = mGeneralUtil.createImageUri(mCameraPhotoFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT,mPhotoURI);
            mCameraResultLauncher.launch(intent);

        } catch (Exception ex) {
            Log.d(TAG, "ex:" + ex.toString());
        }
    }

    private void callUploadCover() {
        // The loading state started here is stopped in the callback, whatever the outcome.
        btn_save.startLoading();
        UplodFileTask task = new UplodFileTask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse aResult) {
                btn_save.stopLoading();
                // A false Result reports the request-level Msg. Otherwise Content is parsed as a
                // GeneralResponse, and only code 200 navigates back, while any other code shows
                // the server's code and message.
                if (aResult.Result) {
                    GeneralResponse res = new Gson().fromJson(aResult.Content, new TypeToken<GeneralResponse>() {}.getType());
                    if (res.code == 200) {
                        navController.navigateUp();
                    } else {
                        mMessageDialog.makeToast(res.code, res.message);
                    }
                } else {
                    mMessageDialog.makeToast(aResult.Msg);
                }
            }
        });

        // The endpoint is built from the configured API host, with the organization id in the
        // query string.
        String url = LocalSetting.getApiHost() + "/api/org/cover" + "?org_id=" + org_uuid;
        // Each upload runs the task on a newly created cached thread pool, passing the URL, the
        // string "cover", the file name and the bytes.
        task.executeOnExecutor(Executors.newCachedThreadPool(), url,"cover", mPhotoName, mPhotoBytes);
    }
}
