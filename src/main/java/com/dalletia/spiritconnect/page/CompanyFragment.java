/*
 * Shows one organization's profile page with its name, ID, country and measurement unit, cover,
 * logo and a sortable list of its clubs (sub-organizations), and lets admins upload a new logo.
 * onCreate reads the org id and role, and onCreateView builds the views once, then hides the
 * controls meant only for admins. Every onStart fetches company info, and only its success
 * triggers the club-list fetch, which uses the current sort pair. The sort sheet rewrites that
 * pair and refetches the list. A logo upload goes from the Camera/Photo sheet through an
 * activity-result launcher into callUploadLogo, which reloads the company info when the server
 * returns code 200.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.GeneralResponse;
import com.dalletia.spiritconnect.data.apiModels.OrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgSearchSubOrgInfoRes;
import com.dalletia.spiritconnect.data.apiModels.SubCompaniesParam;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.service.api.APICallBack;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.api.APIResponse;
import com.dalletia.spiritconnect.service.api.UplodFileTask;
import com.dalletia.spiritconnect.ui.company.ClubRecyleAdapter;
import com.dalletia.spiritconnect.ui.component.UploadImage;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.button.TileButton;
import com.dalletia.spiritconnect.ui.component.card.EmptyStatesCard;
import com.dalletia.spiritconnect.utils.CustomLinearLayoutManager;
import com.dalletia.spiritconnect.utils.WidgetUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class CompanyFragment extends BaseFragment {
    private String TAG = "f_company";
    /**
     * Read from the arguments and passed on unchanged to the add-club screen by both the
     * empty-state card and the new-club tile.
     */
    private boolean isGetStarted = false;
    public static String Bundle_Is_Get_Started = "get_started";

    /**
     * Filled from the "org_id" argument and sent with every API call and navigation bundle this
     * fragment makes.
     */
    private String org_uuid = "";
    private int mRoleCode = -1;// 2: admin, 4: non-admin

    private AppBarLayout      appbar;
    private FlatButton        btn_back;
    private FlatButton        btn_change_cover;
    private ImageView         img_comp_cover;
    private TextView          txt_comp_name;
    private TextView          txt_comp_taxid;
    private TextView txt_more_info;
    private FlatButton        btn_goto_edit;
    private UploadImage      upload_logo;

    private LinearLayout      layout_club_find_and_add;
    private EmptyStatesCard   card_no_club;
    private TextView txt_no_club_desc;
    private LinearLayout      layout_have_club;
    private RecyclerView rv_club;
    private TileButton        btn_club_new;
    private TileButton        btn_club_search;
    private FlatButton        btn_sort_club;


    private int current_sort_menu_code = 1; //0: 'Sort by alphabet' , 1: 'Sort by last created' , 2: 'Sort by first created'
    /**
     * These three codes double as the string values of the sort sheet options, which are parsed
     * back with Integer.parseInt when the user picks one.
     */
    private int code_sort_by_alphabet = 0;
    private int code_sort_last_created = 1;
    private int code_sort_first_created = 2;

    /**
     * The starting pair "DESC" with field 1 matches the last-created order, the same option that
     * current_sort_menu_code starts at (1), so the first load agrees with the option the sort menu
     * marks.
     */
    private String sort = "DESC";
    private int sort_field = 1;   // 排序欄位 Need send to api to reload data

    /**
     * Sort sheet offering the three orders; it is built in initSortButton.
     */
    private OptionSheetDialog optionDalog;
    private List<MenuOptionInfo> optionInfos = new ArrayList<>();

    /**
     * Sheet with the two options "Camera" and "Photo", whose values are matched by string in its
     * selection listener.
     */
    private OptionSheetDialog logoUploadOptionDalog;
    private List<MenuOptionInfo> logoUploadOptionInfos = new ArrayList<>();

    /**
     * Both launchers are registered in initResultLauncher, which runs inside onCreateView before
     * the fragment reaches onStart.
     */
    private ActivityResultLauncher<Intent> mGalleryResultLauncher;
    private ActivityResultLauncher<Intent> mCameraResultLauncher;
    /**
     * Camera capture state is set in openCamera and read back when the camera result arrives. It
     * is saved and restored across recreation so the result can still find the file if the
     * activity is rebuilt while the camera app is in front.
     */
    private File mCameraPhotoFile;
    private Uri mPhotoURI;
    private String mPhotoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle makes getArguments() return null and this call throws. A
        // bundle without the key gives false.
        isGetStarted = getArguments().getBoolean(Bundle_Is_Get_Started, false);

        org_uuid = getArguments().getString("org_id");

        // Restores the capture state written by onSaveInstanceState. The path key is absent when
        // no photo was ever started, so a null check guards the File creation.
        if(savedInstanceState != null){
            mPhotoName = savedInstanceState.getString("photo_name");
            String photoPath = savedInstanceState.getString("photo_path");
            if(photoPath != null){
                mCameraPhotoFile = new File(photoPath);
            }
            mPhotoURI = savedInstanceState.getParcelable("photo_uri");
        }


        // Role is fixed once per fragment instance: 2 when the signed-in user is admin of this
        // org, 4 otherwise.
        mRoleCode = mSharedUtil.getAuth().isAdmin(org_uuid) ? 2 : 4;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_name", mPhotoName);
        // Only the path is stored, not the File object; onCreate rebuilds the File from it.
        if(mCameraPhotoFile != null){
            outState.putString("photo_path", mCameraPhotoFile.getAbsolutePath());
        }
        outState.putParcelable("photo_uri", mPhotoURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view keeps the listeners and sheets built the first time, so coming
        // back to this fragment does not rebuild them. onStart still refreshes the data.
        if(mRootView != null){
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_company, container, false);

        appbar = mRootView.findViewById(R.id.appbar);

        btn_back = mRootView.findViewById(R.id.btn_back);


        btn_change_cover = mRootView.findViewById(R.id.btn_change_cover);
        btn_change_cover.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                Bundle bundle = new Bundle();
                bundle.putString("org_id", org_uuid);
                navController.navigate(R.id.action_to_comp_change_cover, bundle);
            }
        });
        img_comp_cover = mRootView.findViewById(R.id.img_comp_cover);
        // The cover stays invisible until company info arrives.
        img_comp_cover.setVisibility(View.INVISIBLE);

        txt_comp_name = mRootView.findViewById(R.id.txt_comp_name);
        txt_comp_taxid = mRootView.findViewById(R.id.txt_comp_taxid);
        txt_more_info = mRootView.findViewById(R.id.txt_more_info);


        btn_goto_edit = mRootView.findViewById(R.id.btn_goto_edit);
        btn_goto_edit.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                Bundle bundle = new Bundle();
                bundle.putString("org_id", org_uuid);
                navController.navigate(R.id.action_to_comp_setting, bundle);
            }
        });

        upload_logo = mRootView.findViewById(R.id.upload_logo);
        logoUploadOptionDalog =  new OptionSheetDialog(mContext);
        logoUploadOptionDalog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton btn, MenuOptionInfo info) {
                if("Camera".equals(info.value)){
                    openCamera();
                }
                else if("Photo".equals(info.value)){
                    openAblumn();
                }
            }
        });

        logoUploadOptionInfos = new ArrayList<>();
        logoUploadOptionInfos.add( new MenuOptionInfo("Camera", "Camera"));
        logoUploadOptionInfos.add( new MenuOptionInfo("Photo", "Photo"));
        logoUploadOptionDalog.setOptions(logoUploadOptionInfos);


        upload_logo.setOnClickListener(new UploadImage.OnClickListener() {
            @Override
            public void onClick(UploadImage btn) {
                // An empty default leaves neither Camera nor Photo preselected each time the sheet
                // opens.
                logoUploadOptionDalog.setDefault("");
                logoUploadOptionDalog.show();
            }
        });

        initResultLauncher();

        layout_club_find_and_add = mRootView.findViewById(R.id.layout_club_find_and_add);
        // Every club section starts hidden. callSubInfo later decides which ones to show,
        // depending on success, a 404, and the role.
        layout_club_find_and_add.setVisibility(View.GONE);

        card_no_club = mRootView.findViewById(R.id.card_no_club);
        card_no_club.setVisibility(View.GONE);

        card_no_club.setOnCardClickListener(new EmptyStatesCard.OnCardClickListener() {
            @Override
            public void onCardClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean(ClubAddFragment.Bundle_get_started, isGetStarted);
                bundle.putString(ClubAddFragment.Bundle_org_uuid, org_uuid);
                navController.navigate(R.id.action_to_add_club, bundle);
            }
        });

        txt_no_club_desc = mRootView.findViewById(R.id.txt_no_club_desc);
        txt_no_club_desc.setVisibility(View.GONE);


        layout_have_club = mRootView.findViewById(R.id.layout_have_club);
        layout_have_club.setVisibility(View.GONE);


        rv_club = mRootView.findViewById(R.id.rv_club);
        rv_club.setLayoutManager(new CustomLinearLayoutManager(mContext, false));


        btn_club_new = mRootView.findViewById(R.id.btn_club_new);
        btn_club_new.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton btn) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(ClubAddFragment.Bundle_get_started, isGetStarted);
                bundle.putString(ClubAddFragment.Bundle_org_uuid, org_uuid);
                navController.navigate(R.id.action_to_add_club, bundle);
            }
        });
        btn_club_search = mRootView.findViewById(R.id.btn_club_search);
        btn_club_search.setOnClickListener(new TileButton.OnClickListener() {
            @Override
            public void onClick(TileButton btn) {
                Bundle bundle = new Bundle();
                bundle.putString(ClubSearchFragment.Bundle_Org_UUID, org_uuid);
                navController.navigate(R.id.action_to_find_club, bundle);
            }
        });
        btn_sort_club = mRootView.findViewById(R.id.btn_sort_club);
        initSortButton();



        layout_club_find_and_add.setVisibility(View.GONE);
        card_no_club.setVisibility(View.GONE);
        txt_no_club_desc.setVisibility(View.GONE);
        layout_have_club.setVisibility(View.GONE);


        initAppBar();



        // For non-admins the empty-state card also never appears later, because callSubInfo shows
        // it only when the role is 2.
        if(mRoleCode == 4){ // 工作人員
            btn_change_cover.setVisibility(View.GONE);
            card_no_club.setVisibility(View.GONE);
            txt_no_club_desc.setVisibility(View.GONE);
            btn_club_new.setVisibility(View.GONE);
            btn_goto_edit.setVisibility(View.GONE);
            upload_logo.setMode(UploadImage.Mode_Display);
        }

        return mRootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        activeSettingMenu();
        // Runs on every start, so edits made on the cover or settings screens show up on return.
        callCompanyInfo();

    }

    private void initAppBar(){
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offsetY) {
                // The offset is zero or negative while scrolling, so its absolute value equals the
                // total scroll range only when fully collapsed. With a range of 300, an offset of
                // -300 gives 0 and takes the collapsed branch, while -120 takes the expanded
                // branch. The cover button is toggled only for role 2, so non-admins keep it GONE.
                if(Math.abs(offsetY) - appBarLayout.getTotalScrollRange() == 0){
                    //  Collapsed
                    if(mRoleCode == 2){
                        btn_change_cover.setVisibility(View.GONE);
                    }
                    btn_back.changModeToGray();
                }
                else
                {
                    if(mRoleCode == 2){
                        btn_change_cover.setVisibility(View.VISIBLE);
                    }
                    btn_back.changModeToWhite();
                }
            }
        });
    }

    private void callCompanyInfo(){

        mApiHelper.callCompanyInfo(org_uuid, new APIHepler.OnCallCompletedListener<OrgInfoRes>() {
            @Override
            public void onSuccess(OrgInfoRes apiResponse) {

                txt_comp_name.setText(apiResponse.name);
                txt_comp_taxid.setText("ID #" + apiResponse.main_org_self_define_id);

                // country_code is compared with three-letter ISO codes. Each two-letter code from
                // getISOCountries is turned into a Locale and its ISO3 form is compared, and the
                // display name of the first match is used. With no match the name stays empty, so
                // the text begins with the comma.
                String[] countries = Locale.getISOCountries();
                String country_name = "";
                for (String countryCode : countries) {
                    Locale locale = new Locale("", countryCode);
                    if(locale.getISO3Country().equals(apiResponse.country_code)){
                        country_name = locale.getDisplayCountry();
                        break;
                    }
                }

                txt_more_info.setText(country_name+","+ mConversionUtil.getMeasurementUnit(apiResponse.measurement_unit));

                // The cover becomes visible in both branches, but an image is loaded only when the
                // URL is non-empty.
                if(apiResponse.cover_url != null && apiResponse.cover_url.length() > 0){
                    img_comp_cover.setVisibility(View.VISIBLE);
                    WidgetUtil.setImage(mContext, img_comp_cover, apiResponse.cover_url);
                }
                else
                {
                    img_comp_cover.setVisibility(View.VISIBLE);
                }


                // Mode 1 shows the logo from the URL, and mode 0 shows the empty upload state;
                // non-admins keep mode 2 (display only).
                if(apiResponse.logo_url != null && !apiResponse.logo_url.isEmpty()){
                    // Admins with an existing logo get edit mode. Non-admins never change mode
                    // here, so they keep the display mode set in onCreateView.
                    if(mRoleCode == 2) upload_logo.setMode(UploadImage.Mode_Edit);
                    upload_logo.setUrl(apiResponse.logo_url);
                }
                else if(mRoleCode == 2){
                    upload_logo.setMode(UploadImage.Mode_Add);
                }



                // The club list is requested only after company info succeeds, so an info error
                // leaves all club sections hidden.
                callSubInfo();
            }

            @Override
            public void onError(int errCode,  String errMsg) {
                mMessageDialog.alertAndPop(mApiHelper.getCodeMsg(errCode, errMsg));
            }
        });
    }
    /**
     * 取的場館資訊
     */
    private void callSubInfo(){
        // Sends the current sort and sort_field, which start as DESC and 1 and are changed only by
        // the sort sheet.
        SubCompaniesParam param = new SubCompaniesParam();
        param.org_id = org_uuid;
        param.sort = sort;
        param.sort_field = sort_field;

        mApiHelper.callSubCompanies(param, new APIHepler.OnCallCompletedListener<OrgSearchSubOrgInfoRes>() {
            @Override
            public void onSuccess(OrgSearchSubOrgInfoRes apiResponse) {

                layout_club_find_and_add.setVisibility(View.VISIBLE);

                layout_have_club.setVisibility(View.VISIBLE);
                // A fresh adapter replaces the previous list on each successful fetch, including
                // refetches after a sort change.
                rv_club.setAdapter(new ClubRecyleAdapter(mContext, navController, apiResponse.lst_sub_org));

            }

            @Override
            public void onError(int errCode,  String errMsg) {
                // A 404 means the org has no clubs yet. Only admins get the add-club card, and
                // non-admins see no club section at all. Every other error code becomes a toast.
                if(errCode == 404){ // 找不到場館資料, 要新增
                    if(mRoleCode == 2){
                        card_no_club.setVisibility(View.VISIBLE);
                        txt_no_club_desc.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    mMessageDialog.makeToast( errCode,  errMsg);
                }
            }
        });
    }

    private void initSortButton(){
        String sort_by_alphabet =       getString(R.string.sort_by_alphabet);  // 按字母排序
        String sort_by_last_created =   getString(R.string.sort_by_last_created);  // 建立時間
        String sort_by_first_created =  getString(R.string.sort_by_first_createdt); // 建立時間


        optionDalog = new OptionSheetDialog(mContext);
        optionInfos = new ArrayList<>();

        // Values become "0", "1" and "2", the strings parsed back in the listener and passed to
        // setDefault.
        optionInfos.add( new MenuOptionInfo(sort_by_alphabet, ""+ code_sort_by_alphabet));
        optionInfos.add( new MenuOptionInfo(sort_by_last_created, ""+ code_sort_last_created));
        optionInfos.add( new MenuOptionInfo(sort_by_first_created, ""+ code_sort_first_created));

        optionDalog.setOptions(optionInfos);
        optionDalog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton btn, MenuOptionInfo info) {
                current_sort_menu_code = Integer.parseInt(info.value);

                // Maps each option to the pair the API expects. Alphabet gives ASC on field 0,
                // last created gives DESC on field 1, and first created gives ASC on field 1, so
                // picking first created sends ("ASC", 1).
                if(current_sort_menu_code == code_sort_by_alphabet){
                    sort = "ASC";
                    sort_field = 0;
                }
                else if(current_sort_menu_code == code_sort_last_created){
                    sort = "DESC";
                    sort_field = 1;
                }
                else if(current_sort_menu_code == code_sort_first_created){
                    sort = "ASC";
                    sort_field = 1;
                }
                // Only the club list is refetched; company info is left as it is.
                callSubInfo();
            }
        });

        btn_sort_club.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                // Marks the option currently in effect, which is 1 (last created) before the user
                // picks anything.
                optionDalog.setDefault(""+current_sort_menu_code);
                optionDalog.show();
            }
        });

    }

    private void initResultLauncher(){
        mGalleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(TAG, "Gallery result");
                // On RESULT_OK the returned intent's data is the picked content Uri, and both the
                // file name and the bytes are read from it before uploading.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Log.d(TAG, "Gallery RESULT_OK");
                    Intent resultIntent = result.getData();

                    callUploadLogo(mGeneralUtil.getFileNameFromUri(resultIntent.getData()), mGeneralUtil.getFileBytes(resultIntent.getData()));



                }
                else
                {
                    Log.d(TAG, "Gallery RESULT_Not_OK");
                }
            }
        });

        mCameraResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Log.d(TAG, "Camera RESULT_OK");
                    // The camera writes into the file behind mPhotoURI, so the bytes are read from
                    // mCameraPhotoFile's path. This relies on openCamera, or restoration in
                    // onCreate, having set both mPhotoName and mCameraPhotoFile.
                    callUploadLogo(mPhotoName, mGeneralUtil.getFileBytes(mCameraPhotoFile.getAbsolutePath()));
                }
                else
                {
                    Log.d(TAG, "Camera RESULT_NOT_OK");
                }
            }
        });
    }

    private void openAblumn(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mGalleryResultLauncher.launch(intent);
    }

    private void openCamera(){
        try {
            Intent intent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            mGeneralUtil.generateImgName();
            // The name is kept in a field so the camera result callback can use it as the upload
            // file name.
            mPhotoName = mGeneralUtil.generateImgName();
            mCameraPhotoFile = mGeneralUtil.createImageFile(mPhotoName);


            // Passing EXTRA_OUTPUT makes the camera app save the full image to this Uri instead of
            // returning only a thumbnail in the result intent.
            mPhotoURI = mGeneralUtil.createImageUri(mCameraPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
            mCameraResultLauncher.launch(intent);
        }
        catch (Exception ex){
            Log.d(TAG, "ex:"+ex.toString());
        }
    }

    private void callUploadLogo(String fileName, byte[] bytes){

        // A transport failure (Result false) toasts Msg. Otherwise Content is parsed as a
        // GeneralResponse, and code 200 calls callCompanyInfo, which reloads the logo and then the
        // club list. Any other code is toasted with its message.
        UplodFileTask uplodFileTask = new UplodFileTask(mContext, new APICallBack() {
            @Override
            public void onTaskComplete(APIResponse eeResponse) {
                if(eeResponse.Result){
                    GeneralResponse generalResponse = new Gson().fromJson(eeResponse.Content, new TypeToken<GeneralResponse>(){}.getType());
                    if(generalResponse.code == 200){
                        callCompanyInfo();
                    }
                    else{
                        mMessageDialog.makeToast(generalResponse.code, generalResponse.message);
                    }


                }
                else{
                    mMessageDialog.makeToast(eeResponse.Msg);
                }
            }
        });

        // The target org goes in the org_id query parameter, not in the upload body.
        String  url = LocalSetting.getApiHost() + "/api/org/logo" + "?org_id="+org_uuid;
        // The task gets the URL, the form field name "logo", the file name and the raw bytes, and
        // runs on a newly created cached thread pool for each upload.
        uplodFileTask.executeOnExecutor(Executors.newCachedThreadPool(), url, "logo", fileName, bytes);

    }

}
