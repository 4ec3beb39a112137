/*
 * Shows one machine's profile from the server, and lets the user connect to that machine over
 * Bluetooth, pull its logs and odometer, and upload them as a maintenance record. Loading the
 * profile fills the views and stores the response in mData, which connect, the maintenance request
 * and the odometer parsing all read later. The Bluetooth service is built only after the location
 * or scan/connect permissions are granted, and it reports back on a main-thread Handler.
 * Connecting opens an option sheet; choosing maintenance reads logs, then the odometer, then
 * uploads, reloads the profile and closes the connection. Scan findings and status strings also
 * come in through the MachineCallback methods and are shown as debug text.
 */
package com.dalletia.spiritconnect.page;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.LogMessage;
import com.dalletia.spiritconnect.data.apiModels.MachineIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineMaintainedLogReq;
import com.dalletia.spiritconnect.data.apiModels.OrgRemoveMachineFromClassReq;
import com.dalletia.spiritconnect.manager.MachineManager;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.bluetooth.MachineBTService;
import com.dalletia.spiritconnect.service.bluetooth.MachineCallback;
import com.dalletia.spiritconnect.ui.classes.ClassCard;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionButton;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.MenuOptionInfo;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.card.EmptyStatesCard;
import com.dalletia.spiritconnect.utils.DeviceUtil;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MachineProfileFragment extends BaseFragment implements MachineCallback {

    /**
     * Log tag for this screen; the permission logs use their own "PERMISSIONS" tag instead.
     */
    private String TAG = "f_machine_profile";
    /**
     * Read from the fragment arguments in onCreate and sent with every request and navigation
     * bundle for this machine.
     */
    private String machine_id = "";
    /**
     * Stays null until initBtService runs, which happens only once the needed permissions are
     * granted, so connect checks it before use.
     */
    private MachineBTService machineBTService; // 直接跟跑步機對應
    private BroadcastReceiver bluetoothReceiver;

    private ImageView img_machine, img_log_indicator;
    private TextView txt_type, txt_model, txt_name, txt_macaddress, txt_total_distance, txt_unit, txt_total_usage, machineFound, txt_nick_name;
    private ConstraintLayout layout_btn_log, layout_btn_del;
    private EmptyStatesCard card_add_class;
    private LinearLayout layout_page_content, layout_have_class;
    private ClassCard card_class;
    private CTAButton btn_connect;
    private OptionSheetDialog mMachineDialog;
    private OrgMachineDetailInfoRes mData;
    private FlatButton btn_remove_class, btn_edit_code_name;
    /**
     * Set when the user asks to edit the code name while connected; the Connect_Stop message then
     * navigates and clears it.
     */
    private boolean isGotoEditCode = false;
    private boolean autoConnect = false; // 從Machine Board直接跳過來 要自動連線
    private boolean isConnectOnProfile = false; // auto connect waiting for the profile
    private ActivityResultLauncher<String[]> multiplePermissionActivityResultLauncher;
    private ActivityResultContracts.RequestMultiplePermissions requestMultiplePermissionsContract;
    /**
     * Both lists live as long as the fragment and only grow; duplicates are skipped so each status
     * or name shows once, in order of arrival.
     */
    private List<String> connectStatuses = new ArrayList<>();
    private List<String> machineNames = new ArrayList<>();

    /**
     * Records a newly found device name, skipping ones already seen, and redraws the debug text.
     */
    @Override
    public void findMachine(String name) {
        Log.e(TAG, "======= find: " + name);
        if (!machineNames.contains(name)) {
            machineNames.add(name);
        }

        setContent();
    }

    /**
     * Records a connect status string, skipping repeats, and redraws the debug text.
     */
    @Override
    public void connectStatus(String status) {
        if (!connectStatuses.contains(status)) {
            connectStatuses.add(status);
        }

        setContent();
    }

    /**
     * Only rewrites the label; the two lists keep their entries, so the next findMachine or
     * connectStatus call brings the earlier ones back.
     */
    @Override
    public void reset() {
        machineFound.setText("machine found:");

    }

    /**
     * Joins statuses with " > " and names with ", ", for example statuses [a, b] and names [x]
     * give "connect status:a > b", a blank line, then "machine found:x".
     */
    void setContent() {
        String connect = "";
        String machine = "";

        for (int i = 0; i < connectStatuses.size(); i++) {
            if (!connect.equals("")) connect += " > ";
            connect += connectStatuses.get(i);
        }
        String content = "connect status:" + connect + "\r\n\r\n";

        content += "machine found:";
        for (int i = 0; i < machineNames.size(); i++) {
            if (!machine.equals("")) machine += ", ";
            machine += machineNames.get(i);
        }

        content += machine;
        machineFound.setText(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so this fragment has to be opened with a bundle
        // holding machine_id.
        this.machine_id = getArguments().getString("machine_id");

        this.autoConnect = getArguments().getBoolean("auto_connect");
        // The delayed task runs on the looper of the thread calling onCreate, one second after
        // creation.
        if (autoConnect) {
            // 要連線 :
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The connect needs the profile: while it is still loading, its reply connects.
                    if (mData == null) isConnectOnProfile = true;
                    else toConnectMachine();
                }
            }, 1000);

        }

        Log.d(TAG, "machine_id:" + this.machine_id);


        initMachineDialog();

        // The PERMISSIONS field initializer has already run by now, so on Android 12 and later the
        // location pair is replaced by the scan and connect pair before the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || "S".equals(Build.VERSION.CODENAME)) {
            Log.e(TAG, "====android 12");
            // android 12 要改 SCAN跟CONNECT
            PERMISSIONS = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
        }


        requestMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        // registerForActivityResult has to be called before the fragment is started, which is why
        // the launcher is set up in onCreate rather than on a click.
        multiplePermissionActivityResultLauncher = registerForActivityResult(requestMultiplePermissionsContract,
                isGranted -> {
                    Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());

                    // A refusal is told with an alert and not asked again. The Bluetooth service
                    // is built only when all are granted.
                    if (isGranted.containsValue(false)) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted");
                        mMessageDialog.alert(getString(R.string.permission_title));
                    } else {
                        initBtService();

                    }
                });

        // Either launches the request or, when every permission is already held, builds the
        // Bluetooth service at once.
        askPermissions(PERMISSIONS);
    }

    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused, so listeners are attached and the profile is
        // fetched only on the first inflation.
        if (this.mRootView != null) return this.mRootView;
        this.mRootView = inflater.inflate(R.layout.fragment_machine_profile, container, false);


        machineFound = mRootView.findViewById(R.id.machine);


        layout_btn_log = mRootView.findViewById(R.id.layout_btn_log);
        layout_btn_del = mRootView.findViewById(R.id.layout_btn_del);
        img_log_indicator = mRootView.findViewById(R.id.img_log_indicator);
        // The warning indicator starts hidden and is shown only by callProfile when the profile
        // reports is_warning.
        img_log_indicator.setVisibility(View.GONE);
        layout_btn_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("machine_id", machine_id);
                navController.navigate(R.id.action_to_nav_machine_log, bundle2);
            }
        });
        layout_btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal runs only after the user confirms in the dialog.
                mMessageDialog.confirm(getString(R.string.machine_del_title),
                        getString(R.string.machine_del_msg),
                        getString(R.string.delete), new MessageDialog.OnOkClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                callRemove();
                            }
                        });
            }
        });


        layout_page_content = mRootView.findViewById(R.id.layout_page_content);
        // Content stays transparent until callProfile succeeds; if the first load fails it remains
        // invisible.
        layout_page_content.setAlpha(0f);

        txt_nick_name = mRootView.findViewById(R.id.txt_nick_name);
        btn_edit_code_name = mRootView.findViewById(R.id.btn_edit_code_name);

        btn_edit_code_name.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                // A first attempt builds the service here in case permissions were granted after
                // onCreate.
                if (machineBTService == null) initBtService();
                if (machineBTService == null) {
                    mMessageDialog.makeToast(getString(R.string.bluetooth_not_enable));
                }

                // While connected, the connection is closed first and navigation waits for the
                // Connect_Stop message; otherwise it navigates straight away.
                if (machineBTService.isConnect()) {
                    isGotoEditCode = true;
                    machineBTService.closeConnect();
                } else {
                    gotoEditCodeName();
                }
            }
        });


        img_machine = mRootView.findViewById(R.id.img_machine);
        txt_type = mRootView.findViewById(R.id.txt_type);
        txt_model = mRootView.findViewById(R.id.txt_model);
        txt_name = mRootView.findViewById(R.id.txt_name);
        txt_macaddress = mRootView.findViewById(R.id.txt_macaddress);
        txt_total_distance = mRootView.findViewById(R.id.txt_total_distance);
        txt_unit = mRootView.findViewById(R.id.txt_unit);
        txt_total_usage = mRootView.findViewById(R.id.txt_total_usage);
        card_add_class = mRootView.findViewById(R.id.card_add_class);
        // Which of the add-class card or the class layout is shown is decided in callProfile, and
        // only for machine_type 1.
        card_add_class.setVisibility(View.GONE);
        card_add_class.setOnCardClickListener(new EmptyStatesCard.OnCardClickListener() {
            @Override
            public void onCardClick() {
                Bundle bundle = new Bundle();
                bundle.putString("machine_id", machine_id);
                navController.navigate(R.id.action_to_machine_assign_class, bundle);
            }
        });
        layout_have_class = mRootView.findViewById(R.id.layout_have_class);
        layout_have_class.setVisibility(View.GONE);
        card_class = mRootView.findViewById(R.id.card_class);
        card_class.setOnCardClickListener(new ClassCard.OnCardClickListener() {
            @Override
            public void onClick(ClassCard card) {
                Bundle bundle = new Bundle();
                bundle.putString("class_id", card.getData().class_id);
                navController.navigate(R.id.nav_classes_profile, bundle);
            }
        });
        card_class.setOnSubmitListener(new ClassCard.OnSubmitListener() {
            @Override
            public void onSubmit(ClassCard card) {
                Bundle bundle = new Bundle();
                bundle.putString("class_id", card.getData().class_id);
                navController.navigate(R.id.nav_class_board, bundle);
            }
        });

        btn_remove_class = mRootView.findViewById(R.id.btn_remove_class);
        btn_remove_class.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton button) {
                mMessageDialog.confirm(getString(R.string.machine_remove_from_class_title),
                        getString(R.string.machine_remove_from_class_msg),
                        new MessageDialog.OnOkClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The remove button sits inside layout_have_class, which is shown
                                // only when the profile has classroom_info, so
                                // mData.classroom_info is set when this runs.
                                callRemoveFromClass();
                            }
                        });
            }
        });

        btn_connect = mRootView.findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton button) {
                toConnectMachine();
            }
        });


        // Only the first inflation reaches here; later reloads come from onStart, class removal
        // and the maintenance upload.
        callProfile();

        return mRootView;
    }

    private void toConnectMachine() {
        // Mode 1 is set by the Connected message, so a tap while connected reopens the option
        // sheet instead of scanning again.
        if (this.btn_connect.getBtnMode() == 1) {
            mMachineDialog.setDefault("");
            mMachineDialog.show();
        } else {

            connect();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        hideBottomMenu();

        // A value stored under "Update_Machine" in this entry's saved state triggers a reload when
        // it is true; the key is removed either way so it is handled only once.
        MutableLiveData<Boolean> liveData = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("Update_Machine");
        if (liveData != null && liveData.getValue() != null) {
            Boolean result = (Boolean) liveData.getValue();
            if (result)
                callProfile();
            navController.getCurrentBackStackEntry().getSavedStateHandle().remove("Update_Machine");
        }
    }

    private void askPermissions(String[] PERMISSIONS) {

        if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
            initBtService();
        }
    }

    /**
     * A null array counts as not granted; the loop stops at the first permission that is missing.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {

                if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Option values that tell the sheet's two choices apart in onSelected.
     */
    private final String code_maintenance_check = "0";
    private final String code_disconnect = "1";

    private void initMachineDialog() {
        mMachineDialog = new OptionSheetDialog(mContext);
        // Auto close is off so the sheet stays open while the maintenance option shows its loading
        // state; the disconnect branch hides it itself.
        mMachineDialog.setAutoClose(false);

        ArrayList<MenuOptionInfo> options = new ArrayList<>();
        options.add(new MenuOptionInfo(getString(R.string.machine_row_option_maintenance), code_maintenance_check, 2));
        options.add(new MenuOptionInfo(getString(R.string.machine_row_option_disconnect), code_disconnect));

        mMachineDialog.setOptions(options);

        mMachineDialog.setOnSelectedListener(new OptionSheetDialog.OnSelectedListener() {
            @Override
            public void onSelected(MenuOptionButton button, MenuOptionInfo option) {
                if (option.value.equals(code_disconnect)) {
                    machineBTService.closeConnect();
                    mMachineDialog.hide();

                } else if (option.value.equals(code_maintenance_check)) {
                    maintenanceCheck(button);
                }
            }
        });
    }

    private void gotoEditCodeName() {
        Bundle bundle2 = new Bundle();
        bundle2.putString("machine_id", machine_id);
        navController.navigate(R.id.action_to_machine_edit_code_name, bundle2);
    }

    private MenuOptionButton maintenanceOptionBtn;

    /**
     * Each call builds a new service bound to this fragment as callback; messages arrive on the
     * main looper, so the views can be updated directly.
     */
    private void initBtService() {
        machineBTService = new MachineBTService(mContext, this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // run on ui thread.

                switch (msg.what) {
                    // connection state
                    case 1:
                        switch (msg.arg1) {
                            // Connect_Stop
                            case 4:
                                // flag
                                Log.d(TAG, "Connect_Stop");

                                // reset btn
                                btn_connect.setBtnText(getString(R.string.connect)).setBtnMode(0).setDisplayMode(0).resetLayout();

                                // Navigation to the code-name editor is deferred to here, after
                                // the connection has closed.
                                if (isGotoEditCode) gotoEditCodeName();
                                isGotoEditCode = false;

                                break;
                            // Connect_Lost
                            case 3:
                                // reset btn
                                Log.d(TAG, "Connect_Lost");
                                // stop loading
                                btn_connect.stopLoading();

                                btn_connect.setBtnText(getString(R.string.connect)).setBtnMode(0).setDisplayMode(0).resetLayout();
                                // maintenanceOptionBtn is never cleared, so after a first
                                // maintenance check any later loss also takes this branch and
                                // hides the sheet.
                                if (maintenanceOptionBtn != null) {

                                    maintenanceOptionBtn.stopLoading();
                                    maintenanceOptionBtn.changeToNormal();
                                    mMachineDialog.hide();
                                    mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));
                                } else
                                    mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));
                                break;
                            // Connected
                            case 1:

                                Log.d(TAG, "onConnected");

                                // stop loading
                                btn_connect.stopLoading();

                                // Mode 1 switches the button so the next tap opens the option
                                // sheet, and the sheet opens immediately after connecting.
                                btn_connect.setBtnText(getString(R.string.connected)).setIconLfet(R.drawable.ic_connect).setBtnMode(1).setDisplayMode(2).resetLayout();
                                mMachineDialog.setDefault("");
                                mMachineDialog.show();

                                break;
                            // onConnectFailure
                            case 2:
                                // hide loading
                                Log.d(TAG, "onConnectFailure");
                                // stop loading
                                btn_connect.stopLoading();

                                // Unlike Connect_Lost, the button text and mode are left as they
                                // were.
                                mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));

                                break;
                        }
                        break;
                    // log read
                    case 7:
                        switch (msg.arg1) {
                            // Reading
                            case 8:
                                Log.d(TAG, "Request_Log Reading");
                                // Each Reading message replaces the collected log list rather than
                                // adding to it.
                                setMachineLog((byte[]) msg.obj);

                                break;
                            // Read_End
                            case 9:
                                // get next
                                Log.d(TAG, "Request_Log Read_End");
                                // Reading the odometer only after the logs end keeps the two reads
                                // in sequence on the one connection.
                                machineBTService.readMachineODO();
                                break;
                        }
                        break;
                    // ODO read
                    case 8:
                        switch (msg.arg1) {
                            // Read_Start
                            case 7:
                                Log.d(TAG, "Request_ODO Read_Start");
                                break;
                            // Reading
                            case 8:
                                // update data
                                Log.d(TAG, "Request_ODO Reading");
                                setMachineDOD((byte[]) msg.obj);
                                break;
                            // Read_End
                            case 9:
                                Log.d(TAG, "Request_ODO Read_End");
                                // Upload starts only once both the logs and the odometer have been
                                // put into maintainedLogParam.
                                callMachineLogUpd();

                                break;
                        }
                        break;
                }

            }
        });
    }

    /**
     * Checks that the permissions were granted and the Bluetooth adapter exists and is on, then
     * starts loading and scans by the bluetooth nickname. It reads mData, so the profile must
     * already be loaded.
     */
    private void connect() {

        // 1:check bluetooth is open
        final BluetoothAdapter mBluetoothAdapter;
        // The service null check comes before the adapter checks because a null service means the
        // permissions were never granted.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (machineBTService == null) {
            mMessageDialog.alert(getString(R.string.permission_title));
            return;
        }
        if (mBluetoothAdapter == null) {
            mMessageDialog.makeToast(mContext.getString(R.string.bluetooth_not_enable));
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mMessageDialog.makeToast(mContext.getString(R.string.bluetooth_not_enable));
            return;
        }


        // 2:連線中animation
        this.btn_connect.startLoading();
        // 3:Scan Machine
        if (MachineManager.isFTMS(this.mData.machine_model)) {
            // FTMS models get module 0 and GEM models module 1; a model matching neither leaves
            // the service's current module unchanged.
            this.machineBTService.setMachineModule(0);
        } else if (MachineManager.isGEM(this.mData.machine_model)) {
            this.machineBTService.setMachineModule(1);
        }
        // The scan looks for the bluetooth nickname from the loaded profile, so mData must be
        // non-null here.
        this.machineBTService.scanDeviceToConnect(getNickname());


    }

    private String getNickname() {


        return this.mData.machine_bluetooth_nickname;
    }

    private OrgMachineMaintainedLogReq maintainedLogParam;

    /**
     * Starts a new request with an empty log list for each check; setMachineLog and setMachineDOD
     * fill it before callMachineLogUpd sends it.
     */
    private void maintenanceCheck(MenuOptionButton button) {
        this.maintenanceOptionBtn = button;
        this.maintenanceOptionBtn.startLoading();

        maintainedLogParam = new OrgMachineMaintainedLogReq();
        maintainedLogParam.lst_log_message = new ArrayList<>();
        // mac_address and org_id come from the loaded profile and the current club, and the device
        // time zone goes with them.
        maintainedLogParam.mac_address = this.mData.mac_address;
        maintainedLogParam.org_id = mCurrentClubId;

        DeviceUtil deviceUtil = new DeviceUtil(mContext);
        maintainedLogParam.timezone = deviceUtil.getTimeZone();
        //3:Read Log
        machineBTService.readMachineLogs();
    }

    private void setMachineLog(byte[] data) {

        // Clearing first means that when several Reading messages arrive, only the last packet's
        // entries are sent.
        maintainedLogParam.lst_log_message.clear();
        Log.d(TAG, "setMachineLog");


        // Index 0 is skipped here and in the loop below; only bytes from index 1 on are treated as
        // log entries.
        for (int i = 1; i < data.length; i++) {
            Log.e(TAG, "hex" + i + ":" + data[i]);
        }


        ArrayList<String> hexs = GeneralUtil.byteToHexArray(data);
        // Every entry from one packet gets this same timestamp, taken when the packet is handled,
        // not a time read from the machine.
        String date_now = GeneralUtil.GetDateNowStr("MM/dd/yyyy HH:mm:ss");

        for (int i = 1; i < hexs.size(); i++) {

            String hex = hexs.get(i);
            // Entries equal to "0x00" are dropped, so a packet of five bytes with two such entries
            // after index 0 yields two log messages.
            if (!"0x00".equals(hex)) {
                LogMessage logMessage = new LogMessage();
                logMessage.log_type = hex;
                logMessage.log_date_time = date_now;
                Log.e(TAG, "hex:" + hex);
                maintainedLogParam.lst_log_message.add(logMessage);
            }

        }

    }

    /**
     * Turns pairs of hex digits into bytes, for example "1A2B" gives {0x1A, 0x2B}; the string
     * length must be even, or charAt reads past the end and throws, and each character must be a
     * hex digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }


    private void setMachineDOD(byte[] data) {
        Log.d(TAG, "setMachineDOD");
        byte[] item1;
        int m1, m2;
        byte[] item2;
        // A packet shorter than seven bytes leaves the runtime, distance and steps fields unset in
        // the request.
        if (data.length < 7) {
            // error
            return;
        }
        // total runtime (hours)
        item1 = Arrays.copyOfRange(data, 1, 3);
        // Bytes 1 and 2 are the runtime; byte 0 is skipped as in setMachineLog.
        m1 = GeneralUtil.byteTo16bit(item1);
        // total distance (km) or steps
        item2 = Arrays.copyOfRange(data, 3, 7);
        // Bytes 3 to 6 hold one 32-bit value whose meaning depends on the machine type below.
        m2 = GeneralUtil.byteTo32bit(item2);


        Log.d(TAG, "item1 :" + m1);
        Log.d(TAG, "item2:" + m2);
        maintainedLogParam.total_runtime_hours = m1;
        // Types 0, 1 and 2 store the value as distance and type 3 as steps; any other type keeps
        // only the runtime.
        if (mData.machine_type == 0 || mData.machine_type == 1 || mData.machine_type == 2) {
            maintainedLogParam.total_distance_km = m2;
        } else if (mData.machine_type == 3) {
            maintainedLogParam.total_steps = m2;
        }

    }

    private void callProfile() {
        mApiHelper.callMachineProfile(mCurrentClubId, machine_id, new APIHepler.OnCallCompletedListener<OrgMachineDetailInfoRes>() {
            @Override
            public void onSuccess(OrgMachineDetailInfoRes res) {
                // Making the content visible here pairs with the alpha set to zero in
                // onCreateView.
                layout_page_content.setAlpha(1f);
                mData = res;

                // The indicator is shown when warned but never hidden again on a later reload.
                if (res.is_warning) {
                    img_log_indicator.setVisibility(View.VISIBLE);
                }


                txt_nick_name.setText(res.machine_bluetooth_nickname);
                Picasso.get().load(res.machine_image_url).into(img_machine);

                txt_type.setText(mConversionUtil.getMachineType(res.machine_type));

                txt_model.setText(res.machine_model);
                txt_name.setText(res.machine_name);
                txt_macaddress.setText(res.mac_address);
                txt_total_distance.setText(res.total_distance + "");
                txt_unit.setText(mConversionUtil.getMeasurementUnitDistance(res.measurement_unit));


                txt_total_usage.setText(res.total_runtime_hours + "");

                // Only machine_type 1 can be linked to a class; every other type hides both the
                // add card and the class card.
                if (res.machine_type == 1) {
                    if (res.classroom_info == null) {
                        card_add_class.setVisibility(View.VISIBLE);
                        layout_have_class.setVisibility(View.GONE);
                    } else {
                        card_add_class.setVisibility(View.GONE);
                        layout_have_class.setVisibility(View.VISIBLE);

                        // The class card takes the class head model, so the embedded classroom
                        // info is copied over field by field, with status_code going to
                        // classroom_use_status.
                        OrgClassHeadInfoRes data = new OrgClassHeadInfoRes();
                        data.background_color = res.classroom_info.background_color;
                        data.class_id = res.classroom_info.class_id;
                        data.class_name = res.classroom_info.class_name;
                        data.classroom_use_status = res.classroom_info.status_code;
                        data.machine_amount = res.classroom_info.machine_amount;
                        data.current_machine_amount = res.classroom_info.current_machine_amount;
                        data.machine_type = res.classroom_info.machine_type;

                        card_class.setData(data);
                    }
                } else {
                    card_add_class.setVisibility(View.GONE);
                    layout_have_class.setVisibility(View.GONE);
                }

                // Consumes the pending auto connect from onCreate now that mData exists, so it
                // runs only once.
                if (isConnectOnProfile) {
                    isConnectOnProfile = false;
                    toConnectMachine();
                }
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    private void callRemove() {
        Log.d(TAG, "remove");
        mMessageDialog.startLoading();
        MachineIdReq param = new MachineIdReq();
        param.machine_id = machine_id;
        param.org_id = mCurrentClubId;

        mApiHelper.callMachineRemove(param, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object o) {
                mMessageDialog.stopLoading();
                // On success the profile no longer applies, so the screen goes back instead of
                // reloading.
                navController.navigateUp();

            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    private void callRemoveFromClass() {

        mMessageDialog.startLoading();
        OrgRemoveMachineFromClassReq param = new OrgRemoveMachineFromClassReq();
        param.class_id = mData.classroom_info.class_id;
        param.machine_id = machine_id;
        param.org_id = mCurrentClubId;

        mApiHelper.callClassMachineRemove(param, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object o) {
                mMessageDialog.stopLoading();

                // Reloading redraws the class area, showing the add-class card again once the link
                // is gone.
                callProfile();
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    private void callMachineLogUpd() {

        // Sends the logs and odometer gathered into maintainedLogParam; maintenanceOptionBtn was
        // set by maintenanceCheck before the reads began.
        mApiHelper.callMachineLogAdd(maintainedLogParam, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object o) {
                maintenanceOptionBtn.stopLoading();

                maintenanceOptionBtn.changeToSuccess();
                // The one-second delay leaves the success state on the option button before the
                // sheet hides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String successMsg = mContext.getString(R.string.logs_retrived);
                        // The count of log entries replaces the "${}" placeholder, for example
                        // three entries give "3"; when there are none or the list is null, a
                        // different string resource is used with "0".
                        int retrived_log = 0;
                        if (maintainedLogParam.lst_log_message != null) {
                            retrived_log = maintainedLogParam.lst_log_message.size();
                            if (maintainedLogParam.lst_log_message.size() < 1) {
                                successMsg = mContext.getString(R.string.log_retrived);
                            }
                        } else {
                            successMsg = mContext.getString(R.string.log_retrived);
                        }
                        String retivedStr = successMsg.replace("${}", retrived_log + "");
                        mMachineDialog.hide();
                        mMessageDialog.makeToast(retivedStr);
                        callProfile();
                        // Closing the connection afterwards makes the service send Connect_Stop,
                        // which resets the connect button.
                        machineBTService.closeConnect();
                    }
                }, 1000);


            }

            @Override
            public void onError(int code, String msg) {
                maintenanceOptionBtn.stopLoading();
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

}
