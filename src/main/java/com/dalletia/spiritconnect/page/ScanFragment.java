/*
 * Runs a camera QR scanner whose behaviour is set by the "scan_type" argument read in onCreate,
 * and routes each decoded text to a club-join, staff, member or equipment flow. Each decode is
 * classified by its shape (a UUID, a Bluetooth MAC, or staff/member JSON) and then checked against
 * the current mode; a mismatch shows an invalid-content alert. The scanner is paused as soon as a
 * code arrives and is resumed from the OK or dismiss callback of the dialog that follows, so one
 * code is handled at a time. A bottom sheet with four buttons switches between scanning
 * (collapsed) and showing the user's or the club's own QR code (half-expanded). Depending on mode,
 * club jobs and club machines are fetched when the view is first built, and the later join and
 * equipment checks consult these lists.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MyQRCode;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgGetMachineNameRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.data.apiModels.OrgMyJobInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgRegisterMachineReq;
import com.dalletia.spiritconnect.data.apiModels.OrgUserRes;
import com.dalletia.spiritconnect.manager.ScannerManager;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.company.JoinClubExistsDialog;
import com.dalletia.spiritconnect.ui.company.JoinClubRequestDialog;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.dalletia.spiritconnect.ui.machine.MachineEditDialog;
import com.dalletia.spiritconnect.ui.member.MemberAddDialog;
import com.dalletia.spiritconnect.ui.member.MemberExistsDialog;
import com.dalletia.spiritconnect.ui.staff.StaffAuthAddDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ScanFragment extends BaseFragment {

    private String TAG = "f_scan";
    /**
     * Result of the latest classification: "none", "club", "equipment", "staff" or "member". It is
     * reset to "none" at the start of every decode before being set again.
     */
    private String QRCode_Type = "none";

    private int mScannerType = 0; // 0:自由模式 1:加入健身房 2:教練新增 3:會員新增 4:器材新增 5:器材更新
    /**
     * Jobs of the current user, filled by callMyJobs. addClub searches it by org_id. It stays
     * empty until that call answers and is reset to empty on error.
     */
    private List<OrgMyJobInfoRes> myJobs = new ArrayList<>();
    /**
     * Machines of the current club, filled by callMachines. Modes 4 and 5 and setEquipment match
     * the scanned MAC text against each entry's mac_address.
     */
    private List<OrgMachineHeadInfoRes> mMachines = new ArrayList<>();
    private List<OrgEmployeeInfoRes> mStaffs = new ArrayList<>();

    //view
    private ImageView img_qr_code;
    private BarcodeView scanner;

    private Button btn_my, btn_club, btn_scan, btn_input_taxid;
    private ConstraintLayout layout_bottom_sheet;
    private NestedScrollView sv_bottom_sheet;
    private TextView txt_sheet_title, txt_sheet_desc;
    /**
     * Drives the bottom sheet. Its state also decides, in showInvalidMsg, whether scanning resumes
     * after an invalid code.
     */
    private BottomSheetBehavior behavior;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, or an empty bundle, the fragment runs in mode 0. A bundle that lacks
        // "scan_type" but holds other keys also yields 0, because getInt defaults to 0.
        if (getArguments() != null && getArguments().size() > 0) {
            mScannerType = getArguments().getInt("scan_type");
        } else
            mScannerType = 0;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d("tag_Fragment", "ScanFragment");
        // When the root view already exists, the cached one is returned. The init steps and list
        // fetches below therefore run only for the first view.
        if (mRootView != null) return mRootView;
        View root = inflater.inflate(R.layout.fragment_scan, container, false);
        mRootView = root;
        img_qr_code = root.findViewById(R.id.img_qr_code);
        // initButton must run before initBottomSheet. initBottomSheet sets the visibility of
        // btn_club and btn_my, which would still be null otherwise.
        initButton(mRootView);
        initScanner(root);
        initBottomSheet(root);
        // Each mode fetches only the lists it consults. myJobs serves club joins (modes 0 and 1)
        // and mMachines serves equipment (modes 0, 4 and 5); modes 2 and 3 fetch neither.
        switch (mScannerType) {
            case 0:
                callMyJobs();
                callMachines();
                break;
            case 1:
                callMyJobs();
                break;
            case 4:
            case 5:
                callMachines();
                break;
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // scanner is assigned in initScanner from onCreateView, which runs before onResume in the
        // fragment lifecycle.
        scanner.resume();
        // Only mode 0 shows the bottom menu, with Scan marked. Every task-specific mode hides it.
        switch (mScannerType) {
            case 0:
                activeScangMenu();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                hideBottomMenu();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops camera decoding while the fragment is not in the foreground; onResume starts it
        // again.
        scanner.pause();
    }

    private void initBottomSheet(View root) {
        layout_bottom_sheet = root.findViewById(R.id.layout_bottom_sheet);
        behavior = BottomSheetBehavior.from(layout_bottom_sheet);
        // Dragging is off, so the sheet moves only through changeBottomSheet, which also resizes
        // sv_bottom_sheet to match.
        behavior.setDraggable(false);
        sv_bottom_sheet = root.findViewById(R.id.sv_bottom_sheet);
        txt_sheet_title = root.findViewById(R.id.txt_sheet_title);
        txt_sheet_desc = root.findViewById(R.id.txt_sheet_desc);

        // Sets the starting sheet text for each mode in the scanning state. For modes 0 to 3,
        // btn_scan's handler restores this same text when the user returns to scanning. btn_club
        // is hidden whenever there is no current club id, since its QR would encode that id.
        switch (mScannerType) {
            case 0:
                btn_club.setVisibility(View.VISIBLE);
                if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                    btn_club.setVisibility(View.GONE);
                }

                txt_sheet_title.setText(getResources().getText(R.string.scan_qr_cdoe_title));
                txt_sheet_desc.setText(getResources().getText(R.string.scan_qr_cdoe_desc));
                break;
            case 1:
                btn_club.setVisibility(View.GONE);
                txt_sheet_title.setText(getResources().getText(R.string.scan_join_club_title));
                txt_sheet_desc.setText(getResources().getText(R.string.scan_join_club_my_code_desc));
                break;
            case 2:
                btn_my.setVisibility(View.GONE);
                btn_club.setVisibility(View.VISIBLE);
                if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                    btn_club.setVisibility(View.GONE);
                }
                txt_sheet_title.setText(getResources().getText(R.string.scan_add_staff_title));
                txt_sheet_desc.setText(getResources().getText(R.string.scan_add_staff_desc));
                break;
            case 3:
                btn_club.setVisibility(View.VISIBLE);
                if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                    btn_club.setVisibility(View.GONE);
                }
                txt_sheet_title.setText(getResources().getText(R.string.scan_add_member_title));
                txt_sheet_desc.setText(getResources().getText(R.string.scan_add_member_for_scan_desc));
                break;
            case 4:
                btn_club.setVisibility(View.GONE);
                btn_my.setVisibility(View.GONE);
                txt_sheet_title.setText(getResources().getText(R.string.scan_add_machine_title));
                txt_sheet_desc.setText(getResources().getText(R.string.scan_add_machine_desc));
                break;
            case 5:
                btn_club.setVisibility(View.GONE);
                btn_my.setVisibility(View.GONE);
                txt_sheet_title.setText(getResources().getText(R.string.scan_update_machine_title));
                txt_sheet_desc.setText(getResources().getText(R.string.scan_update_machine_desc));
                break;
        }
    }

    private void initScanner(View root) {
        scanner = root.findViewById(R.id.scanner);
        // decodeContinuous calls back for every decoded frame, so the handler pauses the scanner
        // first to stop further callbacks while this code is handled. The dialogs that follow
        // resume it from their callbacks.
        scanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Log.d(TAG, "QRCodeCallBack:" + result.toString());
                scanner.pause();
                QRCode_Type = "none";
                String str = result.toString();
                // The tests run in order and the first match wins. The UUID pattern must match the
                // whole text: "123e4567-e89b-12d3-a456-426614174000" is a club code, but the same
                // text with a trailing space is not.
                Pattern p = Pattern.compile("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");
                if (p.matcher(str).matches()) {
                    QRCode_Type = "club";
                } else if (BluetoothAdapter.checkBluetoothAddress(str)) {
                    QRCode_Type = "equipment";
                } else if (ScannerManager.isStaffOrMemberQRCode(str)) {
                    // The JSON is parsed here only to read category; addStaff and addMember parse
                    // the same text again.
                    MyQRCode qrCode = new Gson().fromJson(str, MyQRCode.class);
                    // Putting the constant first keeps a missing category from throwing. Any
                    // category other than "gym", including null, is treated as a member code.
                    if ("gym".equals(qrCode.category)) {
                        QRCode_Type = "staff";
                    } else {
                        QRCode_Type = "member";
                    }
                } else {
                    QRCode_Type = "none";
                }
                Log.d(TAG, "QRCode_Type:" + QRCode_Type);

                // Mode 0 accepts every recognised type. Modes 1 to 5 accept one type each and show
                // the invalid alert for the rest.
                switch (mScannerType) {
                    case 0:
                        switch (QRCode_Type) {
                            case "staff":
                                addStaff(str);
                                break;
                            case "club":
                                addClub(str);
                                break;
                            case "equipment":
                                setEquipment(str);
                                break;
                            case "member":
                                addMember(str);
                                break;
                            default:
                                showInvalidMsg();
                                break;
                        }
                        break;
                    case 1:
                        if (!QRCode_Type.equals("club")) {
                            showInvalidMsg();
                        } else {
                            addClub(str);
                        }
                        break;
                    case 2:
                        if (!QRCode_Type.equals("staff")) {
                            showInvalidMsg();
                        } else {
                            addStaff(str);
                        }
                        break;
                    case 3:
                        if (QRCode_Type.equals("member")) {
                            addMember(str);
                        } else {
                            showInvalidMsg();
                        }
                        break;
                    case 4:
                        if (QRCode_Type.equals("equipment")) {
                            boolean machineExists = false;
                            // The comparison is an exact, case-sensitive match against the list
                            // from callMachines. If that call has not answered yet, the list is
                            // empty and every code counts as new.
                            for (int j = 0; j < mMachines.size(); j++) {
                                if (str.equals(mMachines.get(j).mac_address)) {
                                    machineExists = true;
                                    break;
                                }
                            }
                            // On this branch the scanner resumes once the alert is dismissed.
                            if (machineExists) {
                                mMessageDialog.alertAndOK(mContext.getString(R.string.equipment_exists), new MessageDialog.OnOkClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        scanner.resume();
                                    }
                                });

                            } else {
                                // setEquipment checks mMachines again by itself. Here the MAC is
                                // already known to be absent, so its dialog offers to add the
                                // machine.
                                setEquipment(str);
                            }
                        } else
                            showInvalidMsg();
                        break;
                    case 5:
                        if (QRCode_Type.equals("equipment")) {
                            OrgMachineHeadInfoRes findMachine = null;
                            boolean machineExists = false;
                            // Same lookup as mode 4, but the matching entry is kept so that its
                            // machine_id can be passed on.
                            for (int j = 0; j < mMachines.size(); j++) {
                                if (str.equals(mMachines.get(j).mac_address)) {
                                    machineExists = true;
                                    findMachine = mMachines.get(j);
                                    break;
                                }
                            }
                            if(machineExists) {
                                // Opens the machine profile with auto_connect set to true, which
                                // the setEquipment path does not pass. The scanner is not resumed
                                // on this path.
                                Bundle bundle = new Bundle();
                                bundle.putString("machine_id", findMachine.machine_id);
                                bundle.putBoolean("auto_connect", true);
                                navController.navigate(R.id.nav_machine_profile, bundle);
                            } else
                                mMessageDialog.alertAndOK(mContext.getString(R.string.equipment_not_exist), new MessageDialog.OnOkClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        scanner.resume();
                                    }
                                });
                        } else
                            showInvalidMsg();
                        break;
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    private void initButton(View root) {
        Log.d(TAG, "mScannerType:" + mScannerType);
        btn_my = root.findViewById(R.id.btn_my);
        // Shows the user's own QR code: it pauses scanning, shows img_qr_code and half-expands the
        // sheet. btn_my is only ever made visible in modes 0 and 1, which matches the cases
        // handled below.
        btn_my.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanner.pause();
                hideAllButton();
                switch (mScannerType) {
                    case 0:
                        btn_club.setVisibility(View.VISIBLE);
                        if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                            btn_club.setVisibility(View.GONE);
                        }

                        btn_scan.setVisibility(View.VISIBLE);
                        txt_sheet_title.setText(getResources().getText(R.string.scan_my_title));
                        txt_sheet_desc.setText(getResources().getText(R.string.scan_my_desc));
                        break;
                    case 1:
                        btn_scan.setVisibility(View.VISIBLE);
                        btn_input_taxid.setVisibility(View.VISIBLE);
                        txt_sheet_title.setText(getResources().getText(R.string.scan_join_club_title));
                        txt_sheet_desc.setText(getResources().getText(R.string.scan_join_club_my_code_desc));
                        break;
                }
                img_qr_code.setVisibility(View.VISIBLE);
                // The stored staff QR object is serialised to JSON with Gson, and
                // ScannerManager.generate draws that text into img_qr_code.
                ScannerManager.generate(new Gson().toJson(mSharedUtil.getStaffQRCode()), img_qr_code);
                changeBottomSheet(BottomSheetBehavior.STATE_HALF_EXPANDED); // 6
            }
        });
        btn_club = root.findViewById(R.id.btn_club);
        // Without a current club id, the button stays hidden and gets no click listener. For that
        // reason, every later place that shows it hides it again under the same test.
        if (mCurrentClubId == null || mCurrentClubId.equals("")) {
            btn_club.setVisibility(View.GONE);
        } else {

            // Shows the club's QR code, whose content is mCurrentClubId as plain text. Mode 0 then
            // offers My and Scan; modes 2 and 3 offer only Scan.
            btn_club.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    scanner.pause();
                    hideAllButton();
                    switch (mScannerType) {
                        case 0:
                            btn_my.setVisibility(View.VISIBLE);
                            btn_scan.setVisibility(View.VISIBLE);
                            txt_sheet_title.setText(getResources().getText(R.string.scan_club_title));
                            txt_sheet_desc.setText(getResources().getText(R.string.scan_club_desc));
                            break;
                        case 2:
                            btn_scan.setVisibility(View.VISIBLE);
                            txt_sheet_title.setText(getResources().getText(R.string.scan_add_staff_title));
                            txt_sheet_desc.setText(getResources().getText(R.string.scan_add_staff_by_club_qr_desc));
                            break;
                        case 3:
                            btn_scan.setVisibility(View.VISIBLE);
                            txt_sheet_title.setText(getResources().getText(R.string.scan_add_member_title));
                            txt_sheet_desc.setText(getResources().getText(R.string.scan_member_for_qr_desc));
                            break;
                    }
                    img_qr_code.setVisibility(View.VISIBLE);
                    ScannerManager.generate(mCurrentClubId, img_qr_code);
                    changeBottomSheet(BottomSheetBehavior.STATE_HALF_EXPANDED); // 6
                }
            });
        }
        btn_scan = root.findViewById(R.id.btn_scan);
        // Returns to scanning: it resumes the camera, restores the buttons and text for the mode,
        // and collapses the sheet. Collapsing also hides img_qr_code. btn_scan itself stays
        // hidden, since scanning is now the active state.
        btn_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanner.resume();
                hideAllButton();
                switch (mScannerType) {
                    case 0:
                        btn_club.setVisibility(View.VISIBLE);
                        if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                            btn_club.setVisibility(View.GONE);
                        }
                        btn_my.setVisibility(View.VISIBLE);

                        txt_sheet_title.setText(getResources().getText(R.string.scan_qr_cdoe_title));
                        txt_sheet_desc.setText(getResources().getText(R.string.scan_qr_cdoe_desc));
                        break;
                    case 1:
                        btn_my.setVisibility(View.VISIBLE);
                        btn_input_taxid.setVisibility(View.VISIBLE);
                        txt_sheet_title.setText(getResources().getText(R.string.scan_join_club_title));
                        txt_sheet_desc.setText(getResources().getText(R.string.scan_join_club_my_code_desc));
                        break;
                    case 2:
                        btn_club.setVisibility(View.VISIBLE);
                        if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                            btn_club.setVisibility(View.GONE);
                        }
                        txt_sheet_title.setText(getResources().getText(R.string.scan_add_staff_title));
                        txt_sheet_desc.setText(getResources().getText(R.string.scan_add_staff_desc));
                        break;
                    case 3:
                        btn_club.setVisibility(View.VISIBLE);
                        if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                            btn_club.setVisibility(View.GONE);
                        }
                        txt_sheet_title.setText(getResources().getText(R.string.scan_add_member_title));
                        txt_sheet_desc.setText(getResources().getText(R.string.scan_add_member_for_scan_desc));
                        break;
                }

                changeBottomSheet(BottomSheetBehavior.STATE_COLLAPSED); // 4

            }
        });
        btn_input_taxid = root.findViewById(R.id.btn_input_taxid);
        // Pauses the scanner, then moves to the manual club-join screen.
        btn_input_taxid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanner.pause();
                navController.navigate(R.id.nav_club_join_by_manual);
            }
        });

        // init btn status
        hideAllButton();
        // Sets the starting buttons for each mode. btn_scan stays hidden because the screen opens
        // in the scanning state, and modes 4 and 5 show no buttons at all. hideBack is applied
        // only in mode 0.
        switch (mScannerType) {
            case 0:
                btn_my.setVisibility(View.VISIBLE);
                btn_club.setVisibility(View.VISIBLE);
                if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                    btn_club.setVisibility(View.GONE);
                }
                hideBack(root);
                break;
            case 1:
                btn_input_taxid.setVisibility(View.VISIBLE);
                btn_my.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
                btn_club.setVisibility(View.VISIBLE);
                if (mCurrentClubId == null || mCurrentClubId.equals("")) {
                    btn_club.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Each button handler calls this first and then shows only the buttons its mode needs.
     */
    private void hideAllButton() {
        btn_my.setVisibility(View.GONE);
        btn_club.setVisibility(View.GONE);
        btn_scan.setVisibility(View.GONE);
        btn_input_taxid.setVisibility(View.GONE);
    }

    private void showInvalidMsg() {
        mMessageDialog.alertAndOK(getString(R.string.scan_content_invalid), new MessageDialog.OnOkClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Scanning resumes only when the sheet is collapsed, which is the scanning state.
                // If a QR code is on display, the scanner stays paused until btn_scan is pressed.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) //4
                    scanner.resume();
            }
        });
    }

    /**
     * Sets the sheet state and gives sv_bottom_sheet a matching height. Collapsed uses the peek
     * height and hides the QR image. Half-expanded uses screen height times the half-expanded
     * ratio, e.g. 2000 px × 0.5 = 1000 px, truncated by the int cast. Any other state keeps the
     * current height, and the scroll position returns to the top in every case.
     */
    private void changeBottomSheet(int state) {
        behavior.setState(state);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sv_bottom_sheet.getLayoutParams();
        if (state == BottomSheetBehavior.STATE_COLLAPSED) // 4
        {
            Log.d(TAG, "Collapsed");
            layoutParams.height = behavior.getPeekHeight();
            img_qr_code.setVisibility(View.GONE);
        } else
        if (state == BottomSheetBehavior.STATE_HALF_EXPANDED) // 6
        {
            Log.d(TAG, "Expanded");
            int windowHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = (int) (windowHeight * behavior.getHalfExpandedRatio());
        }
        sv_bottom_sheet.setLayoutParams(layoutParams);
        sv_bottom_sheet.scrollTo(0, 0);
    }

    /**
     * Runs asynchronously, so myJobs keeps its earlier contents until a callback runs. An error
     * leaves the list empty, and addClub then treats every club as not joined.
     */
    private void callMyJobs() {
        mApiHelper.callMyJobs(new APIHepler.OnCallCompletedListener<List<OrgMyJobInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMyJobInfoRes> res) {
                myJobs = res;
            }

            @Override
            public void onError(int code, String msg) {
                myJobs = new ArrayList<>();
            }
        });
    }

    private void callMachines() {
        OrgMachineParam param = new OrgMachineParam();
        // Machines are queried for mCurrentClubId. On error the list becomes empty, so the
        // equipment checks treat every MAC as unregistered.
        param.org_id = mCurrentClubId;
        mApiHelper.callMachineQuery(param, new APIHepler.OnCallCompletedListener<List<OrgMachineHeadInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMachineHeadInfoRes> res) {
                mMachines = res;
            }

            @Override
            public void onError(int code, String msg) {
                mMachines = new ArrayList<>();
            }
        });
    }

    /**
     * The scanned text itself is used as org_id. A club found in myJobs gets the exists dialog.
     * Any other club gets a join request dialog, and dismissing that dialog resumes scanning.
     */
    public void addClub(String org_id) {
        boolean isJoined = myJobs.stream().anyMatch(a -> a.org_id.equals(org_id));
        if (isJoined) {
            new JoinClubExistsDialog(mContext, navController, org_id).showAfetrGetCompInfo();
        } else {
            JoinClubRequestDialog dialog = new JoinClubRequestDialog(mContext, navController, org_id);
            dialog.setOnDismissListener(new JoinClubRequestDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    scanner.resume();
                }
            });
            dialog.showAfetrGetCompInfo();
        }
    }

    public void addStaff(String qrCodeStr) {
        MyQRCode myQRCode = new Gson().fromJson(qrCodeStr, MyQRCode.class);
        Log.d(TAG, "MyQRCode:" + new Gson().toJson(myQRCode));

        // The staff entry is made for mCurrentClubId. On approval, a done dialog shows firstName
        // and lastName joined by one space, e.g. "A" and "B" give "A B". Dismissing the add dialog
        // resumes scanning.
        StaffAuthAddDialog dialog = new StaffAuthAddDialog(mContext, mCurrentClubId, myQRCode);
        dialog.setOnApproveDonelistener(new StaffAuthAddDialog.OnActionListener() {
            @Override
            public void onApproveDone() {

                Log.d(TAG, "staffname =>" + myQRCode.firstName + " " + myQRCode.lastName);
                new ProcessDoneDialog(mContext, 6, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog dialog) {
                        // popBackStack returns false when nav_home is not on the back stack; only
                        // in that case is nav_home navigated to as a new destination.
                        if (!navController.popBackStack(R.id.nav_home, false))
                            navController.navigate(R.id.nav_home);

                        return true;
                    }
                }).setDescFormatContent(myQRCode.firstName + " " + myQRCode.lastName).show();
            }

            @Override
            public void onDismiss() {
                scanner.resume();
            }
        });

        dialog.show();
    }

    public void addMember(String qrCodeStr) {
        MyQRCode myQRCode = new Gson().fromJson(qrCodeStr, MyQRCode.class);
        // Looks up the scanned userId in mCurrentClubId before choosing a dialog. The server's
        // photo_url is copied into the parsed code, so MemberAddDialog receives it along with the
        // scanned fields.
        mApiHelper.callMember(mCurrentClubId, myQRCode.userId, new APIHepler.OnCallCompletedListener<OrgUserRes>() {
            @Override
            public void onSuccess(OrgUserRes res) {
                myQRCode.photoUrl = res.photo_url;
                if (res.is_member) {
                    new MemberExistsDialog(mContext, navController, res, new MemberExistsDialog.OnActionListener() {
                        @Override
                        public void onSendMessage(OrgUserRes orgUserRes) {
                            // Moves to the newsletter screen without resuming the scanner.
                            navController.navigate(R.id.action_to_member_newsletter_add);
                        }

                        @Override
                        public void onRemoveDone(OrgUserRes orgUserRes) {
                            scanner.resume();
                        }

                        @Override
                        public void onDismiss() {
                            scanner.resume();
                        }

                    }).show();
                } else {
                    MemberAddDialog dialog = new MemberAddDialog(mContext, myQRCode, new MemberAddDialog.OnActionListener() {
                        @Override
                        public void onApproveDone(MyQRCode myQRCode) {
                            new ProcessDoneDialog(mContext, 8, new ProcessDoneDialog.OnDisplayDoneListener() {
                                @Override
                                public boolean displayDone(Dialog dialog) {
                                    // After an add completes, the done dialog goes back one screen
                                    // instead of resuming scanning.
                                    navController.navigateUp();
                                    return true;
                                }
                            }).show();

                        }

                        @Override
                        public void onDismiss() {
                            scanner.resume();
                        }

                    });
                    dialog.show();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // getCodeMsg turns the error code and message into display text. Scanning resumes
                // once the user presses OK.
                mMessageDialog.alertAndOK(mApiHelper.getCodeMsg(code, msg), new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        scanner.resume();
                    }
                });
            }
        });
    }

    public void setEquipment(String mac_address) {
        // Looks up the scanned MAC for mCurrentClubId, and the response fills MachineEditDialog.
        // Whether the MAC is in mMachines decides both the submit label and the submit action. A
        // known machine opens its profile by machine_id; a new one is registered with the address,
        // model and nickname the dialog returns.
        mApiHelper.callMachineInfo(mCurrentClubId, mac_address, new APIHepler.OnCallCompletedListener<OrgGetMachineNameRes>() {
            @Override
            public void onSuccess(OrgGetMachineNameRes res) {


                // findMachine and machineExists are captured by the submit listener below, so they
                // reflect mMachines as it was when the info call answered.
                OrgMachineHeadInfoRes findMachine = mMachines.stream().filter(a -> a.mac_address.equals(mac_address)).findFirst().orElse(null);
                boolean machineExists = findMachine != null;
                Log.d(TAG, "machineExists:" + machineExists);
                MachineEditDialog dialog = new MachineEditDialog(mContext);
                dialog.setData(res);
                if (machineExists) {
                    dialog.setSubmitText(getString(R.string.machine_open_profile));
                } else {
                    dialog.setSubmitText(getString(R.string.machine_add_this));
                }
                dialog.setSubmitListener(new MachineEditDialog.OnActionListener() {
                    @Override
                    public void onSubmit(OrgGetMachineNameRes org_res) {
                        Bundle bundle = new Bundle();
                        if (machineExists) {
                            bundle.putString("machine_id", findMachine.machine_id);
                            navController.navigate(R.id.nav_machine_profile, bundle);
                        } else {
                            callRegister(org_res.mac_address, org_res.machine_model, org_res.machine_nickname);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        scanner.resume();
                    }

                });
                dialog.show();
            }

            @Override
            public void onError(int code, String msg) {
                String alertStr = mApiHelper.getCodeMsg(code, msg);

                // this message contains a placeholder for the MAC address
                if (code == 1413)
                    alertStr = String.format(alertStr, mac_address);

                mMessageDialog.alertAndOK(alertStr, new MessageDialog.OnOkClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        scanner.resume();
                    }
                });
            }
        });
    }

    private void callRegister(String mac_address, String model, String name) {
        OrgRegisterMachineReq param = new OrgRegisterMachineReq();
        // The register call receives only org_id and mac_address. The model and name travel to the
        // next screen in the bundle, under MachineAddCodeNameFragment's keys.
        param.org_id = mCurrentClubId;
        param.mac_address = mac_address;
        mApiHelper.callMachineRegister(param, new APIHepler.OnCallCompletedListener<OrgMachineInfoRes>() {
            @Override
            public void onSuccess(OrgMachineInfoRes res) {


                Bundle bundle = new Bundle();
                bundle.putString(MachineAddCodeNameFragment.Bundle_Model, model);
                bundle.putString(MachineAddCodeNameFragment.Bundle_MacAddress, mac_address);
                bundle.putString(MachineAddCodeNameFragment.Bundle_NickName, name);
                navController.navigate(R.id.nav_machine_add_code_name, bundle);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors appear as a toast; nothing on this path resumes the scanner.
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

}
