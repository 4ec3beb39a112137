/*
 * Lets the user edit a machine's Bluetooth code name and, where the machine supports it, its ANT+
 * name, then saves both to the server. On creation it asks for the location or Bluetooth
 * permissions that fit the SDK level, and it builds the Bluetooth service once all of them are
 * granted. The view loads the machine profile, fills the fields and wires listeners that copy a
 * short numeric name from one field into the other and reveal the save button. On save, a machine
 * set to sync nicknames is first renamed over Bluetooth, and the profile update follows only when
 * the machine reports success; otherwise the update is sent at once. A successful update flags the
 * previous screen and pops back to it.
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgMachineDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgUpdateMachineProfileReq;
import com.dalletia.spiritconnect.manager.MachineManager;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.bluetooth.MachineBTService;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;

public class MachineEditCodeNameFragment extends BaseFragment {

    private String TAG = "f_machine_edit_code";
    /**
     * Read from the fragment arguments and sent with both the profile request and the update
     * request.
     */
    private String machine_id = "";

    private InputField input_code_name;
    private InputField input_antP_name;
    private FlatButton btn_save;
    private View view_ant_plus;

    /**
     * Set only by a successful profile load. The save button stays hidden until a listener wired
     * in that same callback shows it, so mData is never null when save is clicked.
     */
    private OrgMachineDetailInfoRes mData;
    /**
     * Filled only for machines that support ANT+. An API error puts it back into the ANT+ field,
     * and the code-name listeners use it to restore the ANT+ field when the code name can't be
     * copied.
     */
    private String oldAntP;
    /**
     * The code name as loaded from the server. The first scan looks for it, and it is put back
     * after a failed update.
     */
    private String oldCode;

    private MachineBTService machineBTService;
    /**
     * Both are set up in onCreate, because the Activity Result API needs registration before the
     * fragment is started.
     */
    private ActivityResultContracts.RequestMultiplePermissions requestMultiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionActivityResultLauncher;
    /**
     * Location permissions by default. onCreate replaces them with Bluetooth connect and scan on
     * Android 12 and above.
     */
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The fragment must be created with arguments holding "machine_id"; otherwise this line
        // throws.
        machine_id = getArguments().getString("machine_id");

        // The codename check also covers Android 12 preview builds, where SDK_INT is still below
        // S.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || "S".equals(Build.VERSION.CODENAME)) {
            PERMISSIONS = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
            };
        }

        // 1. 註冊 Launcher
        requestMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The callback gets a map from each requested permission to whether it was granted.
        multiplePermissionActivityResultLauncher = registerForActivityResult(
                requestMultiplePermissionsContract,
                isGranted -> {
                    Log.d(PERMISSIONS_TAG, "Launcher result: " + isGranted.toString());
                    //判斷是否未允許全部授權
                    if (isGranted.containsValue(false)) {
                        Log.d(PERMISSIONS_TAG, "At least one of the permissions was not granted");
                        // A denial is told with an alert and not asked again, so the Bluetooth
                        // service is created only once every permission is granted.
                        mMessageDialog.alert(getString(R.string.permission_title));
                    }else{
                        initBtService();
                    }
                });
        // Runs on every creation. When everything is already granted, initBtService runs right
        // here and no dialog appears.
        askPermissions(PERMISSIONS);
    }

    private final String PERMISSIONS_TAG = "PERMISSIONS";
    private void askPermissions(String[] PERMISSIONS) {
        if(!hasPermissions(PERMISSIONS)) {
            multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
        } else {
            // Permission is already granted
            Log.d(PERMISSIONS_TAG, "All permissions are already granted");
            initBtService();
        }
    }
    /**
     * Stops at the first permission that is missing. An empty array returns true and a null array
     * returns false.
     */
    private boolean hasPermissions(String[] PERMISSIONS) {
        if (PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(PERMISSIONS_TAG, "Permission is not granted: " + permission);
                    return false;
                }
                Log.d(PERMISSIONS_TAG, "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that was already built is returned as it is, so the profile is loaded and the
        // listeners are wired only once for it.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_machine_edit_code_name, container, false);

        btn_save = mRootView.findViewById(R.id.btn_save);
        // Hidden until a text-change or edit-done listener shows it, and callProfile wires those
        // only after the profile arrives.
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton flatButton) {
                // The loading indicator started here is stopped by the update callbacks or by a
                // Bluetooth failure message in the handler.
                if (checkForm()) {
                    mMessageDialog.startLoading();
                    if (mData.is_sync_nickname_to_machine) {
                        // Here callUpd is not called directly: the handler calls it after the
                        // machine reports the rename succeeded.
                        connect(oldCode);
                    } else {
                        callUpd();
                    }
                }
            }
        });
        input_code_name = mRootView.findViewById(R.id.input_code_name);

        input_antP_name = mRootView.findViewById(R.id.input_antP_name);
        view_ant_plus = mRootView.findViewById(R.id.view_ant_plus);
        // Shown by callProfile only when the machine supports ANT+.
        view_ant_plus.setVisibility(View.GONE);

        setLayoutMargin(R.id.layout_for_margin, 2);

        callProfile();

        return mRootView;
    }

    /**
     * Only the first failing check is reported. Lengths are counted on the raw text, before the
     * trim applied when saving, so " 12345 " (7 chars) fails even though the saved value would be
     * 5. Examples: "1234567" fails the code length check; an ANT+ name of "12345678" fails only
     * when the code name passes.
     */
    private boolean checkForm() {
        boolean pass = true;
        input_code_name.clearError();

        if (input_code_name.isEmpty()) {
            input_code_name.setError(getString(R.string.machine_code_name_msg_enter));
            pass = false;
        } else if (input_code_name.getText().length() > 6) {
            input_code_name.setError(getString(R.string.machine_code_name_msg_length));
            pass = false;
        } else if (input_antP_name.getText().length() > 6) {
            input_antP_name.setError(getString(R.string.machine_ant_name_msg_length));
            pass = false;
        }

        return pass;
    }

    /**
     * The handler is bound to the main looper, so these callbacks run on the UI thread and can
     * touch views and dialogs. what 1 carries connection state in arg1 (1 to 4), and what 2
     * carries the machine's reply to the rename (5 or 6).
     */
    private void initBtService() {
        machineBTService = new MachineBTService(mContext, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // connection state
                    case 1:
                        switch (msg.arg1) {
                            case 1:
                                Log.d(TAG, "onConnected");
                                // The trimmed code name is sent as soon as the link is up, and the
                                // machine's answer arrives as a what 2 message.
                                machineBTService.changeMachineCodeName(input_code_name.getText().trim());
                                break;
                            case 2:
                                Log.d(TAG, "onConnectFailure");
                                mMessageDialog.stopLoading();
                                // A failed or lost connection ends the save: the loading indicator
                                // stops and the server is not updated.
                                machineBTService.closeConnect();
                                mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));
                                break;
                            case 3:
                                Log.d(TAG, "Connect_Lost");
                                mMessageDialog.stopLoading();
                                machineBTService.closeConnect();
                                mMessageDialog.makeInfoToastWithButton(getString(R.string.machine_connect_failure));
                                break;
                            case 4:
                                Log.d(TAG, "Connect_Close");
                                // A plain close only releases the connection and leaves the
                                // loading indicator alone.
                                machineBTService.closeConnect();
                                break;
                        }
                        break;
                    // data received from the machine
                    case 2:
                        switch (msg.arg1) {
                            case 5:
                                Log.d(TAG, "ChangeName_Success");
                                machineBTService.closeConnect();
                                // The connection is closed before the update call. Loading keeps
                                // running until callUpd's callbacks stop it.
                                callUpd();
                                break;
                            case 6:
                                Log.d(TAG, "ChangeName_Failure");
                                mMessageDialog.stopLoading();
                                machineBTService.closeConnect();
                                // The rename was refused, so nothing is sent to the server and the
                                // fields keep the user's edits.
                                mMessageDialog.alert(getString(R.string.machine_edit_code_name));
                                break;
                        }
                        break;
                }
            }
        });
    }

    private void connect(String code) {
        // Without permissions, with no adapter or with Bluetooth turned off, this returns after a
        // message, which takes the place of the loading indicator started by the save click.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (machineBTService == null) {
            mMessageDialog.alert(getString(R.string.permission_title));
            return;
        }
        if (bluetoothAdapter == null) {
            mMessageDialog.makeToast(mContext.getString(R.string.bluetooth_not_enable));
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            mMessageDialog.makeToast(mContext.getString(R.string.bluetooth_not_enable));
            return;
        }
        // The module is 0 for FTMS models and 1 for GEM models. For any other model it is left as
        // it was.
        if (MachineManager.isFTMS(mData.machine_model)){
            machineBTService.setMachineModule(0);
        } else if (MachineManager.isGEM(mData.machine_model)) {
            machineBTService.setMachineModule(1);
        }
        // The scan looks for the machine by the name it advertises now: its name before the edit
        // until the rename succeeds.
        machineBTService.scanDeviceToConnect(code);

    }

    /**
     * A failed load only shows a toast. The field listeners are then never wired, so the save
     * button stays hidden.
     */
    private void callProfile() {
        mApiHelper.callMachineProfile(mCurrentClubId, machine_id, new APIHepler.OnCallCompletedListener<OrgMachineDetailInfoRes>() {
            @Override
            public void onSuccess(OrgMachineDetailInfoRes res) {
                mData = res;
                oldCode = mData.machine_bluetooth_nickname;
                input_code_name.setText(mData.machine_bluetooth_nickname);

                // The ANT+ name is read only for supporting machines, and otherwise oldAntP stays
                // unset.
                if (mData.is_support_ant_plus) {
                    oldAntP = mData.machine_ant_plus_nickname;
                    input_antP_name.setText(mData.machine_ant_plus_nickname);
                }

                if (mData.is_support_ant_plus) {
                    view_ant_plus.setVisibility(View.VISIBLE);

                    // Pressing done in the ANT+ field shows save. A numeric name of at most six
                    // characters, such as "12345", is copied into the code name; "12a" or
                    // "1234567" leaves the code name as it is.
                    input_antP_name.setOnEditorActionListener(new InputField.OnEditorActionListener() {
                        @Override
                        public void onEditDone(InputField field, String text) {
                            btn_save.setVisibility(View.VISIBLE);
                            if (mGeneralUtil.isNumeric(input_antP_name.getText()) && input_antP_name.getText().length() <= 6) {
                                input_code_name.setText(input_antP_name.getText().trim());
                                input_antP_name.clearFocus();
                            }
                        }
                    });

                    // Only the focused field has a text-change listener, so text that one listener
                    // writes into the other field doesn't trigger a copy back.
                    input_antP_name.setOnFocusChangedListener(new InputField.OnFocusChangedListener() {
                        @Override
                        public void onFocusChanged(View v, boolean hasFocus) {
                            if (hasFocus) {
                                input_code_name.setOnTextChangedListener(null);
                                input_antP_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
                                    @Override
                                    public void onTextChanged(InputField field) {
                                        btn_save.setVisibility(View.VISIBLE);
                                        // The copy from ANT+ to the code name doesn't check the
                                        // sync flag, unlike the copy the other way.
                                        if (mGeneralUtil.isNumeric(input_antP_name.getText()) && input_antP_name.getText().length() <= 6) {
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

                input_code_name.setOnFocusChangedListener(new InputField.OnFocusChangedListener() {
                    @Override
                    public void onFocusChanged(View v, boolean hasFocus) {
                        if (hasFocus) {
                            input_antP_name.setOnTextChangedListener(null);
                            input_code_name.setOnTextChangedListener(new InputField.OnTextChangedListener() {
                                @Override
                                public void onTextChanged(InputField field) {
                                    btn_save.setVisibility(View.VISIBLE);
                                    // The code name is mirrored into the ANT+ field only for
                                    // machines that support ANT+ and sync nicknames. A name that
                                    // is not numeric or is longer than six, such as "AB12", puts
                                    // the loaded ANT+ name back.
                                    if (mData.is_support_ant_plus && mData.is_sync_nickname_to_machine) {
                                        if (mGeneralUtil.isNumeric(input_code_name.getText()) && input_code_name.getText().length() <= 6) {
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
                    public void onEditDone(InputField field, String text) {
                        btn_save.setVisibility(View.VISIBLE);
                        if (mData.is_support_ant_plus && mData.is_sync_nickname_to_machine) {
                            if (mGeneralUtil.isNumeric(input_code_name.getText()) && input_code_name.getText().length() <= 6) {
                                input_antP_name.setText(input_code_name.getText().trim());
                            } else {
                                input_antP_name.setText(oldAntP);
                            }

                            // Focus moves to the ANT+ field, whose focus listener then swaps the
                            // text-change listener over to it.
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
     * Both names are sent trimmed. The ANT+ field's text is sent whether or not the machine
     * supports ANT+.
     */
    private void callUpd() {

        OrgUpdateMachineProfileReq req = new OrgUpdateMachineProfileReq();
        req.machine_id = machine_id;
        req.machine_bluetooth_nickname = input_code_name.getText().trim();
        req.machine_ant_plus_nickname = input_antP_name.getText().trim();
        req.org_id = mCurrentClubId;

        mApiHelper.callMachineProfileUpdate(req,
                new APIHepler.OnCallCompletedListener() {
                    @Override
                    public void onSuccess(Object res) {
                        // Loading stops before the delayed navigation, so the indicator is gone
                        // during the one-second wait.
                        mMessageDialog.stopLoading();
                        updSuccessAndBackToProfile();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mMessageDialog.stopLoading();
                        // After an API error, OK puts the old names back and connects again.
                        // It does this even when names are not synced, and the rename that follows
                        // sends oldCode to the machine. A synced machine already took the new
                        // name, so the scan looks for that one.
                        mMessageDialog.alertAndOK(mApiHelper.getCodeMsg(code, msg), new MessageDialog.OnOkClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                input_code_name.setText(oldCode);
                                input_antP_name.setText(oldAntP);
                                // The lambda reads the request built above, so the scan uses the
                                // name that was trimmed and sent in the failed update.
                                connect(mData.is_sync_nickname_to_machine ? req.machine_bluetooth_nickname : oldCode);
                            }
                        });
                    }
                });
    }

    /**
     * After one second the previous back-stack entry gets "Update_Machine" set to true in its
     * SavedStateHandle, and this fragment is popped.
     */
    private void updSuccessAndBackToProfile() {
        Log.d(TAG, "updSuccessAndBackToProfile");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag goes into the previous entry's saved state, so the screen below can see
                // after the pop that the machine was updated.
                navController.getPreviousBackStackEntry().getSavedStateHandle().set("Update_Machine", true);
                navController.popBackStack();
            }
        }, 1000);
    }

}
