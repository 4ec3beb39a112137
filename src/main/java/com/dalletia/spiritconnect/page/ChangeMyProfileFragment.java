/*
 * Lets the user replace their profile picture with a camera shot, a gallery image or one of the
 * preset avatars shown in a grid, and uploads the choice. Each source updates the disabled preview
 * button at the top. Each also sets mPhotoBytes, mPhotoName or the avatar selection states, and
 * callUpload reads those fields when save is tapped. The save button stays hidden until a preset
 * differs from the starting photo or a picked image comes back. The camera's file name, file and
 * Uri survive instance-state saves so the camera result callback can still read the captured file.
 * After a successful upload the login data is refreshed, a flag is set on the previous back-stack
 * entry and the screen navigates up.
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
import android.widget.GridLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavBackStackEntry;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.UplodFileTask;
import com.dalletia.spiritconnect.ui.component.ProfileImgButton;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.concurrent.Executors;

public class ChangeMyProfileFragment extends BaseFragment {

    private String TAG = "f_profile_img";
    private OrgLoginRes userData = null;
    private GridLayout grid_profile_header;
    private ProfileImgButton btn_profile_imag;
    private ConstraintLayout layout_open_camera;
    private ConstraintLayout layout_open_album;
    private GridLayout grid_avatar;
    private CTAButton btn_save;
    private ActivityResultLauncher<Intent> mGalleryResultLauncher;
    private ActivityResultLauncher<Intent> mCameraResultLauncher;
    private String mOrginalPhoto = "";
    private Uri mPhotoURI = null;
    private String mPhotoName;
    /**
     * Set to null whenever the camera or gallery is opened or a preset avatar is tapped, so a
     * cancelled pick or a later preset never leaves an older photo's bytes in place for the upload.
     */
    private byte[] mPhotoBytes = null; // from gallery or camera
    private File mCameraPhotoFile = null; // from camera for byte

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login data is read once here; onCreateView takes photo_url and default_photo_name from
        // it to pick the starting photo and preselect an avatar.
        userData = mSharedUtil.getAuth();

        // Restores what openCamera stored, because the activity can be recreated while the camera
        // app is in front, and the camera callback then needs mCameraPhotoFile and mPhotoURI.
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
        if(mCameraPhotoFile != null){
            outState.putString("photo_path", mCameraPhotoFile.getAbsolutePath());
        }
        outState.putParcelable("photo_uri", mPhotoURI);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view kept from an earlier pass is returned as is, so listeners, avatar buttons
        // and result launchers are set up only on the first pass.
        if (mRootView != null) return mRootView;

        // Shared by the header and avatar grids: 3 columns on phones, 5 on tablets.
        int upperAmount = 3;
        if (mGeneralUtil.isTablet()) {
            upperAmount = 5;
        }

        mRootView = inflater.inflate(R.layout.fragment_change_my_profile, container, false);

        // 上半部
        grid_profile_header = mRootView.findViewById(R.id.grid_profile_header);
        grid_profile_header.setColumnCount(upperAmount);
        WidgetUtil.setGridSpace(mContext, grid_profile_header);

        btn_profile_imag = mRootView.findViewById(R.id.btn_profile_imag);
        layout_open_camera = mRootView.findViewById(R.id.layout_open_camera);
        layout_open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });
        layout_open_album = mRootView.findViewById(R.id.layout_open_album);
        layout_open_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAblumn();
            }
        });
        grid_avatar = mRootView.findViewById(R.id.grid_avatar);

        btn_save = mRootView.findViewById(R.id.btn_save);
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                callUpload();
            }
        });

        // The starting photo used for later comparison: photo_url when present, otherwise
        // default_photo_name without its ".png" suffix (e.g. "m07.png" gives "m07"), otherwise
        // "d01".
        if (userData.photo_url != null) {
            mOrginalPhoto = userData.photo_url;
        } else if (userData.default_photo_name != null) {
            mOrginalPhoto = userData.default_photo_name.replace(".png", "");
        } else {
            mOrginalPhoto = "d01";
        }
        btn_profile_imag.setImgByUrl(userData.photo_url, mOrginalPhoto);
        btn_profile_imag.setEnabled(false);

        grid_avatar.setColumnCount(upperAmount);
        grid_avatar.removeAllViews();
        // The order of these calls fixes the grid order: d01 to d03, then m01 to m16, then f01 to
        // f16, 35 buttons in all.
        bindAllAvatar("d");
        bindAllAvatar("m");
        bindAllAvatar("f");

        hideBottomMenu();

        initResultLauncher();

        setLayoutMargin(R.id.layout_upload, 2);
        setLayoutMargin(R.id.scrollView, 2);
        return mRootView;
    }

    /**
     * Adds one avatar button per number for the prefix, 3 for "d" and 16 otherwise, zero-padding
     * single digits so i = 7 gives "m07" and i = 12 gives "m12".
     */
    private void bindAllAvatar(String prefix) {
        int amount = 16;
        if (prefix.equals("d")) amount = 3;

        for (int i = 1; i <= amount; i++) {
            String name = i <10? prefix + "0" + i : prefix +i ; //d01 ~ d03 / m01 ~ m16 / f01 ~ f16

            ProfileImgButton btn = new ProfileImgButton(mContext);
            btn.setImgByPhotoName(name);
            btn.setLayoutParams(WidgetUtil.getGridLayout());
            btn.setOnClickListener(new ProfileImgButton.OnClickListener() {
                @Override
                public void onClick(ProfileImgButton btn) {
                    //deselect all avatars, then select the tapped one
                    for (int i = 0; i < grid_avatar.getChildCount(); i++) {
                        // The cast holds because this grid is only filled by bindAllAvatar, which
                        // adds nothing but ProfileImgButton children.
                        ProfileImgButton tempBtn = (ProfileImgButton) grid_avatar.getChildAt(i);
                        tempBtn.setMode(ProfileImgButton.Mode_Select_off);
                    }

                    btn.setMode(ProfileImgButton.Mode_Select_on);
                    mPhotoBytes = null;
                    btn_profile_imag.setImgByPhotoName(btn.getPhotoName());
                    //compare the original photo and the new photo
                    if (!mOrginalPhoto.equals(btn_profile_imag.getPhotoName())) {
                        // Tapping the avatar that matches the starting photo, e.g. d01 when
                        // mOrginalPhoto is "d01", hides the button again.
                        btn_save.setVisibility(View.VISIBLE);
                    } else  {
                        btn_save.setVisibility(View.GONE);
                    }
                }
            });

            // Preselects the user's current preset whether default_photo_name is stored with or
            // without the suffix, so both "f03" and "f03.png" select f03; callUpload later takes
            // the first selected button.
            if (name.equals(userData.default_photo_name) || (name + ".png").equals(userData.default_photo_name)) btn.setMode(ProfileImgButton.Mode_Select_on);
            grid_avatar.addView(btn);
        }
    }
    /**
     * Both launchers show the save button only on RESULT_OK; a cancelled pick leaves mPhotoBytes
     * at the null set just before launch. The gallery reply carries the picked Uri. The camera
     * reply carries no data, because the photo was written to the file passed as EXTRA_OUTPUT.
     */
    private void initResultLauncher() {
        mGalleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d(TAG, "Gallery result");
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Log.d(TAG, "Gallery RESULT_OK");
                            Intent data = result.getData();
                            btn_profile_imag.setImgByUri(data.getData());

                            // Bytes and file name both come from the returned Uri; the name
                            // becomes the upload's file name.
                            mPhotoBytes = mGeneralUtil.getFileBytes(data.getData());
                            mPhotoName = mGeneralUtil.getFileNameFromUri(data.getData());

                            btn_save.setVisibility(View.VISIBLE);
                        } else {
                            Log.d(TAG, "Gallery RESULT_Not_OK");
                        }
                    }
                });

        mCameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Log.d(TAG, "Camera RESULT_OK");
                            btn_profile_imag.setImgByUri(mPhotoURI);

                            // Reads the captured image from the file openCamera created, which may
                            // have been restored in onCreate.
                            String filePath = mCameraPhotoFile.getAbsolutePath();
                            mPhotoBytes = mGeneralUtil.getFileBytes(filePath);

                            btn_save.setVisibility(View.VISIBLE);
                        } else {
                            Log.d(TAG, "Camera RESULT_NOT_OK");
                        }
                    }
                });
    }

    private void openAblumn() {
        mPhotoBytes = null;
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        mGalleryResultLauncher.launch(galleryIntent);
    }

    private void openCamera() {
        mPhotoBytes = null;
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Name, file and Uri are stored in fields before launch because the camera callback,
            // callUpload and onSaveInstanceState read them after this method returns. If creating
            // the file or Uri throws, the catch below logs it and the camera is not started.
            mPhotoName = mGeneralUtil.generateImgName();
            mCameraPhotoFile = mGeneralUtil.createImageFile(mPhotoName);
            mPhotoURI = mGeneralUtil.createImageUri(mCameraPhotoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
            mCameraResultLauncher.launch(cameraIntent);
        }catch(Exception ex){
            Log.d(TAG, "ex:" + ex.toString());
        }
    }

    /**
     * Starts the button's loading state, then sends the request on a background executor; the
     * callback stops loading first on every path. A failed call shows apiResponse.Msg, and a
     * response code other than 200 shows its message. A 200 triggers a token refresh before
     * leaving.
     */
    private void callUpload() {
        btn_save.startLoading();
        UplodFileTask uplodFileTask = new UplodFileTask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse apiResponse) {
                btn_save.stopLoading();
                if (apiResponse.Result) {
                    Gson gson = new Gson();
                    // The body is parsed as a GeneralResponse only to read its code and message.
                    GeneralResponse responseResult = gson.fromJson(apiResponse.Content, new TypeToken<GeneralResponse>() {}.getType());

                    if (responseResult.code == 200) {
                        mApiHelper.callRefreshToken(new APIHepler.OnCallCompletedListener<OrgLoginRes>() {
                            @Override
                            public void onSuccess(OrgLoginRes data) {
                                // Only reached after both the upload and the refresh succeed; the
                                // flag goes on the previous entry's SavedStateHandle under
                                // "Update_My_Profile" for the screen below to read.
                                NavBackStackEntry backStackEntry = navController.getPreviousBackStackEntry();
                                SavedStateHandle savedStateHandle = backStackEntry.getSavedStateHandle();
                                savedStateHandle.set("Update_My_Profile", true);
                                navController.navigateUp();
                            }

                            @Override
                            public void onError(int code, String message) {
                                // A failed refresh shows the upload response's code and message,
                                // not the refresh error's, and the screen stays open.
                                mMessageDialog.makeToast(responseResult.code, responseResult.message);
                            }
                        });


                    } else {
                        mMessageDialog.makeToast(responseResult.message);
                    }
                } else {
                    mMessageDialog.alert(apiResponse.Msg);
                }
            }
        });

        // Empty when no avatar is selected; otherwise the first selected one becomes a query
        // string, e.g. m05 gives "?default_photo_name=m05.png".
        String photoName="";
        for(int i=0; i<grid_avatar.getChildCount();i++) {
            ProfileImgButton tempBtn = (ProfileImgButton) grid_avatar.getChildAt(i);
            if (tempBtn.getMode() == ProfileImgButton.Mode_Select_on) {
                photoName = "?default_photo_name=" + tempBtn .getPhotoName()+ ".png"; // selected default avatar file name
                break;
            }
        }
        Log.d(TAG, "mPhotoName :" + mPhotoName );
        Log.d(TAG, "mPhotoBytes :" + mPhotoBytes );

        String requestPath = LocalSetting.getApiHost() + "/api/org/user/photo" ;
        // Each call makes a new cached thread pool. The task gets the full URL with any query, the
        // form field name "photo", the file name and the bytes, which are null after a preset
        // choice.
        uplodFileTask.executeOnExecutor(Executors.newCachedThreadPool(),
                requestPath + photoName,
                "photo",
                mPhotoName,
                mPhotoBytes);
    }


}
