/*
 * Lets the user set a machine's Bluetooth code name and, where the machine supports it, its ANT+
 * name, then saves them to the club's machine profile. On create it reads the MAC address,
 * nickname and model from the arguments and asks for Bluetooth or location permissions; the
 * Bluetooth service is created only once they are granted. The view then finds the machine id by
 * MAC address and loads the profile, which fills the fields and wires listeners that keep the two
 * names in step. Depending on the profile's sync flag, saving either writes the new name to the
 * machine over Bluetooth before updating the server, or updates the server directly. Both a
 * successful save and skip end on the machine profile page.
 */
package com.dalletia.spiritconnect.page;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineHeadInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineParam;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateMachineProfileReq;
import com.dalletia.spiritconnect.manager.MachineManager;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.bluetooth.MachineBTService;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;

import java.util.List;
import java.util.Map;

public class MachineAddCodeNameFragment extends BaseFragment {

    /**
     * Tag for log output. The three Bundle_ keys name the arguments read in onCreate, so a caller
     * must put the MAC address, nickname and model under these keys.
     */
    public static String TAG = "f_machine_add_code_name";
    public static String Bundle_NickName = "nick_name";
    public static String Bundle_Model = "model";
    public static String Bundle_MacAddress = "mac_address";

    private InputField input_code_name, input_antP_name;
    private TextView txt_desc;
    private CTAButton btn_save;
    private FlatButton btn_skip;

    /**
     * Compared with each queried machine's mac_address in findMachine to find machine_id.
     */
    private String macAddress = "";
    /**
     * Machine profile from callProfile, null until that call succeeds. The save button only
     * becomes visible from text listeners set up inside that success callback, so save clicks and
     * callUpd see it filled.
     */
    private OrgMachineDetailInfoRes mData;
    /**
     * oldCode starts as the nickname argument and is replaced by the profile's Bluetooth nickname.
     * It is the name scanned for on save and the name restored after a failed server update.
     * oldAntP stays null unless the profile supports ANT+.
     */
    private String oldCode, oldAntP;


    private MachineBTService machineBTService;
    /**
     * machine_model picks the Bluetooth module in connect. machine_id stays empty until
     * findMachine matches the MAC address, and it is sent in the update and to the profile page.
     */
    private String machine_model = "", machine_id = "";
    private boolean isConnectAfterResetName = false;

    private View view_ant_plus;

    private ActivityResultLauncher<String[]> multiplePermissionActivityResultLauncher;
    private ActivityResultContracts.RequestMultiplePermissions requestMultiplePermissionsContract;

    /**
     * Location permissions are the default set; onCreate swaps them for the Bluetooth connect and
     * scan permissions on Android 12 (S) and later.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        macAddress = getArguments().getString(Bundle_MacAddress);
        oldCode = getArguments().getString(Bundle_NickName);
        machine_model = getArguments().getString(Bundle_Model);

        // The codename test also matches preview builds named S, whose SDK_INT is still below S.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || Build.VERSION.CODENAME.equals("S")) {
            PERMISSIONS = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
            };
        }

        requestMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        // Registered in onCreate because the Activity Result API requires launchers to be
        // registered before the fragment is started; registering later throws an
        // IllegalStateException.
        multiplePermissionActivityResultLauncher = registerForActivityResult(
                requestMultiplePermissionsContract,
                (Map<String, Boolean> isGranted) -> {
                    // The map holds one entry per requested permission, true when granted, and a
                    // single false entry is enough to skip the service.
                    Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
                    // A denial is told with an alert and not asked again, and the Bluetooth service
                    // is not created.
                    if (isGranted.containsValue(false)) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted");
                        mMessageDialog.alert(getString(R.string.permission_title));
                    } else {
                        initBtService();
                    }
                });

        // This runs during onCreate, so the Bluetooth service exists only after permissions are
        // granted. The save and skip paths check for it.
        askPermissions(PERMISSIONS);
    }

    /**
     * Launches the system request only when a permission is missing; if all are held it goes
     * straight to initBtService.
     */
    private void askPermissions(String[] permissions) {
        if (!hasPermissions(permissions)) {
            multiplePermissionActivityResultLauncher.launch(permissions);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
            initBtService();
        }
    }
    /**
     * Stops at the first permission not granted and returns false. A null array also returns
     * false, while an empty array returns true because the loop never runs.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A root view kept from an earlier call is returned as it is, so the widgets, their
        // listeners and the findMachine lookup are not set up again when the view is asked for
        // again.
        if (mRootView != null) return mRootView;
        mRootView = inflater.inflate(R.layout.fragment_machine_add_code_name, container, false);

        btn_skip = mRootView.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton v) {
                // Skip saves nothing and goes to the profile page with whatever machine_id has
                // been found so far.
                gotoProfile();
            }
        });

        txt_desc = mRootView.findViewById(R.id.txt_desc);
        // Shows the description with the part given by the replace string drawn in the Negative
        // color.
        mGeneralUtil.changeTextViewColorOfSpecificPart(txt_desc, R.string.machine_code_name_desc, R.string.machine_code_name_desc_replace, R.color.Negative);

        input_code_name = mRootView.findViewById(R.id.input_code_name);
        input_code_name.setText(oldCode);

        input_antP_name = mRootView.findViewById(R.id.input_antP_name);
        input_antP_name.setText(oldAntP);

        view_ant_plus = mRootView.findViewById(R.id.view_ant_plus);
        // Hidden until callProfile reports ANT+ support.
        view_ant_plus.setVisibility(View.GONE);

        btn_save = mRootView.findViewById(R.id.btn_save);
        // Save appears only after the user edits a name, through the text listeners set in
        // callProfile.
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton v) {
                if (checkForm()) {
                    // With sync on, the new name is first written to the machine over Bluetooth:
                    // connect runs, then the handler's success path calls callUpd. Otherwise only
                    // the server is updated.
                    if (mData.is_sync_nickname_to_machine) {
                        connect(oldCode);
                    } else {
                        callUpd();
                    }
                }
            }
        });

        setLayoutMargin(R.id.layout_for_margin, 2);
        // Starts the machine_id lookup, which then loads the profile that fills the fields.
        findMachine();

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    private void initBtService() {
        // The handler runs on the main looper so its cases can touch the button, fields and
        // dialogs. Its what/arg1 pairs drive the save flow: a connect success writes the trimmed
        // new code name, and a name change success closes the link and saves to the server.
        machineBTService = new MachineBTService(mContext, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what: 1 = connect result, 2 = change name result; arg1 carries the outcome
                switch (msg.what) {
                    case 1:
                        switch (msg.arg1) {
                            case 1:
                                Log.d(TAG, "Connect_Success");
                                machineBTService.changeMachineCodeName(input_code_name.getText().trim());
                                break;
                            case 2:
                                Log.d(TAG, "Connect_Failure");
                                btn_save.stopLoading();
                                mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));
                                break;
                            // A lost link is closed and reported like a failed connect, which ends
                            // the save.
                            case 3:
                                machineBTService.closeConnect();
                                Log.d(TAG, "Connect_Lost");
                                btn_save.stopLoading();
                                mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));
                                break;
                            // A close only releases the link and shows nothing.
                            case 4:
                                machineBTService.closeConnect();
                                Log.d(TAG, "Connect_Close");
                                break;
                        }
                        break;
                    case 2:
                        switch (msg.arg1) {
                            // The server update starts only after the machine has accepted the new
                            // name, so the server is not changed when the write fails.
                            case 5:
                                Log.d(TAG, "ChangeName_Success");
                                machineBTService.closeConnect();
                                callUpd();
                                break;
                            // On a failed write the button stops loading and the server is left as
                            // it was; the user can press save again.
                            case 6:
                                Log.d(TAG, "ChangeName_Failure");
                                btn_save.stopLoading();
                                mMessageDialog.makeToast(getString(R.string.machine_edit_code_name_error));
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Refuses with an alert when the service does not exist because permissions were not granted.
     * It shows the same toast when the device has no Bluetooth adapter and when the adapter is
     * off.
     */
    private void connect(String code) {
        Log.d(TAG, "connect:" + code);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (machineBTService == null) {
            mMessageDialog.alert(getString(R.string.permission_title));
        } else if (bluetoothAdapter == null) {
            mMessageDialog.makeToast(mContext.getString(R.string.bluetooth_not_enable));
        } else if (!bluetoothAdapter.isEnabled()) {
            mMessageDialog.makeToast(mContext.getString(R.string.bluetooth_not_enable));
        } else {
            // The button keeps loading until a handler case or callUpd stops it.
            btn_save.startLoading();
            // FTMS models select module 0 and GEM models module 1; other models call no
            // setMachineModule before the scan.
            if (MachineManager.isFTMS(machine_model)) {
                machineBTService.setMachineModule(0);
            } else if (MachineManager.isGEM(machine_model)) {
                machineBTService.setMachineModule(1);
            }
            // Scans by the name the machine advertises now: the old code name until the change
            // is written.
            machineBTService.scanDeviceToConnect(code);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error is shown at a time. The
     * code name must be exactly 6 characters untrimmed, so "AB12" fails the length check. The ANT+
     * name may be empty or up to 6 characters and is checked only when the code name passes.
     */
    private boolean checkForm() {

        boolean result = true;
        input_code_name.clearError();
        if (input_code_name.isEmpty()) {
            input_code_name.setError(getString(R.string.machine_code_name_msg_enter));
            result = false;
        } else if (input_code_name.getText().length() != 6) {
            input_code_name.setError(getString(R.string.machine_code_name_msg_length));
            result = false;
        } else if (input_antP_name.getText().length() > 6) {
            input_antP_name.setError(getString(R.string.machine_ant_name_msg_length));
            result = false;
        }
        return result;
    }

    /**
     * Queries every machine of the current club and takes the first whose mac_address equals the
     * argument. With no match, machine_id stays empty and callProfile is not called, so the fields
     * keep the argument nickname and save stays hidden.
     */
    private void findMachine() {
        OrgMachineParam orgMachineParam = new OrgMachineParam();
        orgMachineParam.org_id = mCurrentClubId;
        mApiHelper.callMachineQuery(orgMachineParam, new APIHepler.OnCallCompletedListener<List<OrgMachineHeadInfoRes>>() {
            @Override
            public void onSuccess(List<OrgMachineHeadInfoRes> r) {
                for (int i = 0; i < r.size(); i++) {
                    if (r.get(i).mac_address.equals(macAddress)) {
                        machine_id = r.get(i).machine_id;
                        break;
                    }
                }
                // machine_id is checked for null too, because it takes its value straight from the
                // response.
                if (machine_id != null && machine_id.length() > 0) {
                    callProfile();
                }
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    private void callProfile() {
        // Fills mData and both fields from the server, then wires the listeners that link the two
        // names and reveal the save button.
        mApiHelper.callMachineProfile(mCurrentClubId, machine_id, new APIHepler.OnCallCompletedListener<OrgMachineDetailInfoRes>() {
            @Override
            public void onSuccess(OrgMachineDetailInfoRes r) {
                mData = r;
                // The server's nickname replaces the argument one, so later scans and restores use
                // it.
                oldCode = mData.machine_bluetooth_nickname;
                input_code_name.setText(mData.machine_bluetooth_nickname);
                if (mData.is_support_ant_plus) {
                    oldAntP = mData.machine_ant_plus_nickname;
                    input_antP_name.setText(mData.machine_ant_plus_nickname);
                }
                if (mData.is_support_ant_plus) {
                    view_ant_plus.setVisibility(View.VISIBLE);
                    // Pressing done on the ANT+ field copies it into the code name when isNumeric
                    // accepts it and it has at most 6 characters; an accepted "12345" becomes the
                    // code name "12345". Unlike the other direction, this does not depend on the
                    // sync flag.
                    input_antP_name.setOnEditorActionListener(new InputField.OnEditorActionListener() {

                        @Override
                        public void onEditDone(InputField v, String text) {
                            if (mGeneralUtil.isNumeric(input_antP_name.getText())
                                    && input_antP_name.getText().length() <= 6) {
                                input_code_name.setText(input_antP_name.getText().trim());
                                input_antP_name.clearFocus();
                            }
                        }
                    });

                    // Only the focused field has a text listener. Gaining focus here first removes
                    // the code name's listener, so setting the code name text below cannot echo
                    // back into the ANT+ field.
                    input_antP_name.setOnFocusChangedListener(new InputField.OnFocusChangedListener() {
                        @Override
                        public void onFocusChanged(View v, boolean hasFocus) {
                            if (hasFocus) {
                                input_code_name.setOnTextChangedListener(null);
                                input_antP_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
                                    @Override
                                    public void onTextChanged(InputField v) {
                                        // Any edit shows the save button, whether or not the text
                                        // is copied.
                                        btn_save.setVisibility(View.VISIBLE);
                                        if (mGeneralUtil.isNumeric(input_antP_name.getText())
                                                && input_antP_name.getText().length() <= 6) {
                                            input_code_name.setText(input_antP_name.getText().trim());
                                        }
                                    }
                                });
                            } else {
                                input_antP_name.setOnTextChangedListener(null);
                            }
                        }
                    });
                }

                // Mirrors the ANT+ focus handling: while the code name has focus, its edits are
                // copied to the ANT+ name, but only when the machine supports ANT+ and syncs
                // nicknames.
                input_code_name.setOnFocusChangedListener(new InputField.OnFocusChangedListener() {
                    @Override
                    public void onFocusChanged(View v, boolean hasFocus) {
                        if (hasFocus) {
                            input_antP_name.setOnTextChangedListener(null);
                            input_code_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
                                @Override
                                public void onTextChanged(InputField v) {
                                    btn_save.setVisibility(View.VISIBLE);
                                    if (mData.is_support_ant_plus
                                            && mData.is_sync_nickname_to_machine) {
                                        // Text that isNumeric rejects, or that is longer than 6
                                        // characters, puts oldAntP back; typing "1234567" restores
                                        // the old ANT+ name.
                                        if (mGeneralUtil.isNumeric(input_code_name.getText())
                                                && input_code_name.getText().length() <= 6) {
                                            input_antP_name.setText(input_code_name.getText().trim());
                                        } else {
                                            input_antP_name.setText(oldAntP);
                                        }
                                    }
                                }
                            });
                        } else {
                            input_code_name.setOnTextChangedListener(null);
                        }
                    }
                });
                input_code_name.setOnEditorActionListener(new InputField.OnEditorActionListener() {

                    @Override
                    public void onEditDone(InputField v, String text) {
                        if (mData.is_support_ant_plus
                                && mData.is_sync_nickname_to_machine) {
                            if (mGeneralUtil.isNumeric(input_code_name.getText())
                                    && input_code_name.getText().length() <= 6) {
                                input_antP_name.setText(input_code_name.getText().trim());
                            } else {
                                input_antP_name.setText(oldAntP);
                            }
                            // Moving focus to the ANT+ field swaps which text listener is active.
                            input_code_name.clearFocus();
                            input_antP_name.requestInputFocus();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                mMessageDialog.makeToast(code, msg);
            }
        });
    }

    /**
     * Sends the trimmed code name and, only for ANT+ machines, the trimmed ANT+ name; otherwise
     * machine_ant_plus_nickname is left unset in the request.
     */
    private void callUpd() {
        btn_save.startLoading();
        OrgUpdateMachineProfileReq req = new OrgUpdateMachineProfileReq();
        req.machine_id = machine_id;
        req.machine_bluetooth_nickname = input_code_name.getText().trim();
        if (mData.is_support_ant_plus) {
            req.machine_ant_plus_nickname = input_antP_name.getText().trim();
        }
        req.org_id = mCurrentClubId;
        mApiHelper.callMachineProfileUpdate(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object r) {
                // Both the dialog loader and the button loader are stopped before leaving for the
                // profile page.
                mMessageDialog.stopLoading();
                btn_save.stopLoading();
                gotoProfile();
            }

            @Override
            public void onError(int code, String msg) {
                // The toast shows in every error case. Without sync it is the only feedback, and
                // the fields keep the user's edits.
                btn_save.stopLoading();
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(code, msg);
                // When the nickname syncs to the machine, the device already holds the new name at
                // this point. Confirming the dialog restores the old names and connects again, so
                // the device can be written back to match the server. The scan looks for the new
                // name, which the machine advertises now.
                if (mData.is_sync_nickname_to_machine) {
                    mMessageDialog.alertAndOK(mApiHelper.getCodeMsg(code, msg), new MessageDialog.OnOkClickListener() {
                        @Override
                        public void onClick(Dialog v) {
                            input_code_name.setText(oldCode);
                            input_antP_name.setText(oldAntP);
                            // After the restore, the handler's connect success writes the field
                            // text, now oldCode, so the machine gets its old name back and callUpd
                            // then runs again with the old names.
                            connect(req.machine_bluetooth_nickname);
                        }
                    });
                }
            }
        });
    }

    private void gotoProfile() {
        // Releases the Bluetooth service if it was created; on the skip path without permissions
        // it is null.
        if (machineBTService != null) machineBTService.clear();
        // After one second a ProcessDoneDialog is shown. Its done callback pops the back stack to
        // nav_home, keeping home itself, and opens the machine profile with machine_id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ProcessDoneDialog(mContext, 11, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog d) {

                        Bundle bundle = new Bundle();
                        bundle.putString("machine_id", machine_id);

                        navController.popBackStack(R.id.nav_home, false);
                        navController.navigate(R.id.nav_machine_profile, bundle);
                        return true;
                    }
                }).show();
            }
        }, 1000);
    }
}
