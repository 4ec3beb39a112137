/*
 * A test screen for talking to a fitness machine over Bluetooth through MachineBTService. Buttons
 * read the input fields and call the service to scan and connect to a named device, rename it,
 * read logs, read workout data, set LEDs or close the link. Results come back on a main-thread
 * Handler: msg.what picks the request and msg.arg1 its state. A finished log read starts an ODO
 * read, and the connection is closed whenever the activity pauses or is destroyed.
 */
package com.dalletia.spiritconnect.page;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.service.bluetooth.MachineBTService;
import com.dalletia.spiritconnect.service.bluetooth.SpinBikeSpecificData;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.ChoiceButton;
import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one MachineBTService for the activity's life; every button and the handler go through it.
 */
public class BluetoothTestActivity extends AppCompatActivity {
    // handler message types (msg.what)
    private static final int Message_Connection = 1;
    /**
     * The "what" codes and the "arg1" states share numbers, for example 7 is both
     * Message_Request_Log and Message_Request_Data_Start, so an arg1 value has meaning only inside
     * the branch its what selected.
     */
    private static final int Message_ChangeName = 2;
    private static final int Message_Request_Log = 7;
    private static final int Message_Request_ODO = 8;
    private static final int Message_Request_LED = 9;
    private static final int Message_Request_Specific_Data = 10;

    // handler message states (msg.arg1)
    private static final int onConnected = 1;
    private static final int onConnectFailure = 2;
    private static final int onDisConnected = 3;
    private static final int Message_ChangeName_Success = 5;
    private static final int Message_ChangeName_Failure = 6;
    /** MachineBTService.Message_LED_Setting_Failure, read only in the LED case. */
    private static final int Message_Request_Data_Failure = 11;
    /**
     * Shared by the log, ODO and specific-data branches as Start, Reading and Done stages;
     * Message_Request_Data_Success is read only in the LED branch.
     */
    private static final int Message_Request_Data_Start = 7;
    private static final int Message_Request_Data_Reading = 8;
    private static final int Message_Request_Data_Done = 9;
    private static final int Message_Request_Data_Success = 10;

    /**
     * One log tag for every Log.d call here, so filtering on it shows the whole test flow.
     */
    String TAG = "act_my_bluetooth";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * this request's answer.
     */
    int Check_Permission_Code = 1001;
    Context mContext;
    MessageDialog messageDialog; //通用MessageDialog
    /**
     * Must be registered during onCreate; AndroidX rejects registerForActivityResult once the
     * activity has reached STARTED.
     */
    ActivityResultLauncher<Intent> mActivityResultLauncher; //回傳開啟藍芽結果

    final int MESSAGE_READ = 100;
    private MachineBTService mMachineBTService;


    //test use ==================================================================
    RadioGroup rg_machine_module;
    Button btn_open_bluetooth;
    Button btn_find_machine; //尋找並連藍芽
    Button btn_changeName; //修改機器Name

    Button btn_get_log; // get machine log
    Button btn_get_specific_data; // get spinbike specific data
    Button btn_stop_connect; // stop connect
    Button btn_led_setting; // spinbike led setting

    RadioGroup rg_led_target;
    InputField input_val_1;
    InputField input_val_2;

    InputField input_find_device_name;
    //modify machine bt name
    InputField input_new_name;
    /**
     * Prefills the device-name field; the field's current text, not this value, is what scanning
     * and workout reads use.
     */
    String findDeviceName = "CB-F69";

    /**
     * Prefills the new-name field; the rename button sends the field's text.
     */
    String changeMachineCodeName = "CB-F69";


    //test use ==================================================================

    ArrayList<String> msgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_test);
        // mContext is needed by MessageDialog and by the service constructor, so it is set before
        // either is built.
        mContext = this;
        messageDialog = new MessageDialog(mContext);

        // The service is built before the views so that every click listener finds
        // mMachineBTService already set.
        initBtService();
        initView();

        //register for open bluetooth result
        registerOpenBluetoothResult();
        //check permission after init btService
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the foreground drops the machine link, so a test must be redone after returning
        // to this screen.
        if (mMachineBTService != null) mMachineBTService.closeConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Repeats the close from onPause; the null check covers destruction before initBtService
        // ran.
        if (mMachineBTService != null) mMachineBTService.closeConnect();
    }


    private void initView() {


        btn_open_bluetooth = findViewById(R.id.btn_open_bluetooth);
        btn_open_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hex conversion check
                int u_data = 250;

                String ss = Integer.toHexString(u_data);
                Log.d(TAG, "250 toHexString:" + ss);
                int ll = Integer.decode("0x" + ss);
                Log.d(TAG, "250 hex_to_int:" + ll);

                String b = "0xFA";

                // The cast makes 0xFA a signed byte, -6, which widens to int as -6, while
                // Integer.decode of "0xFA" below gives 250.
                int bbb = (byte) 0xFA;
                Log.d(TAG, "0xFA hex_to_byte:" + bbb);

                int d = Integer.decode(b);
                Log.d(TAG, "0xFA hex_to_int:" + d);
            }
        });
        rg_machine_module = findViewById(R.id.rg_machine_module);
        input_find_device_name = findViewById(R.id.input_find_device_name);
        input_find_device_name.setText(findDeviceName);

        btn_find_machine = findViewById(R.id.btn_find_machine);
        btn_find_machine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A radio button in rg_machine_module must be checked and its tag must hold an
                // integer string, or the lookup or the parse throws.
                ChoiceButton moduleBtn = findViewById(rg_machine_module.getCheckedRadioButtonId());
                // The module must be set before scanning, since the scan starts right after it
                // with the name typed in the field.
                mMachineBTService.setMachineModule(Integer.parseInt(moduleBtn.getTag().toString()));
                //init Finding
                mMachineBTService.scanDeviceToConnect(input_find_device_name.getText());


            }
        });


        input_new_name = findViewById(R.id.input_new_name);
        input_new_name.setText(changeMachineCodeName);
        btn_changeName = findViewById(R.id.btn_changeName);
        btn_changeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change new bt machine code name
                mMachineBTService.changeMachineCodeName(input_new_name.getText());
            }
        });

        //get machine log
        btn_get_log = findViewById(R.id.btn_get_log);
        btn_get_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //readMachineLogs
                mMachineBTService.readMachineLogs();
            }
        });





        // led setting
        rg_led_target = findViewById(R.id.rg_led_target);
        input_val_1 = findViewById(R.id.input_val_1);
        input_val_2 = findViewById(R.id.input_val_2);

        input_val_1.setText("51");
        input_val_2.setText("80");

        btn_led_setting = findViewById(R.id.btn_led_setting);
        btn_led_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reading and parsing of the inputs are kept in ledSetting.
                ledSetting();
            }
        });

        //get spinbike specific data
        btn_get_specific_data = findViewById(R.id.btn_get_specific_data);
        btn_get_specific_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service takes a list of device names, so the single name from the find field
                // is wrapped in a one-element list.
                List<String> deviceName = new ArrayList<>();
                deviceName.add(input_find_device_name.getText());
                mMachineBTService.readWorkoutData(deviceName);

            }
        });

        //stop connect
        btn_stop_connect = findViewById(R.id.btn_stop_connect);
        btn_stop_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes on demand; onPause and onDestroy do the same on their own.
                mMachineBTService.closeConnect();
            }
        });
    }

    private void initBtService() {
        // The handler is bound to the main looper, so handleMessage runs on the UI thread and may
        // show dialogs directly.
        mMachineBTService = new MachineBTService(mContext, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dispatch is two-level, first by request and then by state; any what or arg1
                // value not listed here is ignored.
                switch (msg.what) {
                    case Message_Connection:

                        switch (msg.arg1) {
                            case onConnected:
                                // On connect the dialog only reports the link; nothing is read
                                // from the machine until a button asks for it.
                                Log.d(TAG, "onConnected");
                                messageDialog.alert("找到machine!");
                                break;
                            case onConnectFailure:
                                Log.d(TAG, "onConnectFailure");
                                messageDialog.alert("無法連線!");
                                break;
                            case onDisConnected:
                                Log.d(TAG, "onDisConnected");
                                break;
                        }
                        break;
                    case Message_ChangeName:
                        switch (msg.arg1) {
                            case Message_ChangeName_Success:
                                //收到裝置回復成功的訊息就會斷線
                                Log.d(TAG, "Message_ChangeName_Success");
                                messageDialog.alert("改名成功!");
                                // The app also closes its own side, so a further rename needs a
                                // new scan and connect.
                                mMachineBTService.closeConnect();
                                break;
                            case Message_ChangeName_Failure:
                                Log.d(TAG, "Message_ChangeName_Failure");
                                messageDialog.alert("改名失敗!");
                                break;
                        }
                        break;
                    case Message_Request_Specific_Data:
                        switch (msg.arg1) {
                            case Message_Request_Data_Done:
                                messageDialog.alert("取得 Bike AD Done!");
                                break;
                            case Message_Request_Data_Reading:
                                Log.d(TAG, "===== read specific data =====");
                                // In the Reading state of this branch, msg.obj carries one
                                // SpinBikeSpecificData sample; Done only raises a dialog.
                                SpinBikeSpecificData data = (SpinBikeSpecificData) msg.obj;
                                Log.d(TAG, "device name:" + data.deviceName);
                                Log.d(TAG, "HR:" + data.hr);
                                Log.d(TAG, "PRM:" + data.rpm);
                                Log.d(TAG, "DIST:" + data.distance);
                                Log.d(TAG, "CAL:" + data.calorie);
                                Log.d(TAG, "Watts:" + data.watt);
                                Log.d(TAG, "Level:" + data.resistance_level);

                                break;
                        }
                        break;


                    case Message_Request_LED:
                        switch (msg.arg1) {
                            case Message_Request_Data_Success:
                                messageDialog.alert("LED 設定成功");
                                break;
                            // Value 11 here is the service's LED failure state, as the field
                            // comment on Message_Request_Data_Failure says.
                            case Message_Request_Data_Failure:
                                messageDialog.alert("LED 失敗");
                                break;
                        }
                        break;
                    case Message_Request_Log:
                        switch (msg.arg1) {
                            case Message_Request_Data_Start:
                                Log.d(TAG, "Request_Log Read_Start");

                                break;
                            case Message_Request_Data_Reading:

                                // In this branch's Reading state, msg.obj is a byte array chunk
                                // from the log read.
                                byte[] reLog = (byte[]) msg.obj;


                                Log.d(TAG, "Request_Log Reading:" + reLog);


                                break;
                            // The end of a log read chains straight into an ODO read, so one tap
                            // on the log button yields both results.
                            case Message_Request_Data_Done:
                                Log.d(TAG, "Request_Log Read_End");

                                //取得machine ODO
                                mMachineBTService.readMachineODO();
                                break;
                        }
                        break;
                    case Message_Request_ODO:

                        switch (msg.arg1) {
                            case Message_Request_Data_Start:
                                Log.d(TAG, "Request_ODO Read_Start");

                                break;
                            case Message_Request_Data_Reading:

                                // Byte 0 is skipped; bytes 1 and 2 form hours and bytes 3 to 6
                                // form distance, because copyOfRange's end is exclusive.
                                // Arrays.copyOfRange pads a short array with zeros, and throws if
                                // the start lies past its end.
                                byte[] reODO = (byte[]) msg.obj;

                                //hours
                                int hours = GeneralUtil.byteTo16bit(Arrays.copyOfRange(reODO, 1, 3));

                                //distance
                                int distance = GeneralUtil.byteTo32bit(Arrays.copyOfRange(reODO, 3, 7));

                                Log.d(TAG, "Request_ODO Reading hours:" + hours);
                                Log.d(TAG, "Request_ODO Reading distance:" + distance);


                                break;
                            case Message_Request_Data_Done:
                                Log.d(TAG, "Request_ODO Read_End");


                                break;
                        }
                        break;


                }

            }
        });
    }


    private void checkPermission() {
        /*
          啟動APP時檢查權限
          目前會用到的
            android.permission.ACCESS_FINE_LOCATION
            android.permission.BLUETOOTH_SCAN
            android.permission.BLUETOOTH_CONNECT
            */
        //check permission
        ArrayList<String> permission = new ArrayList();
        // Fine location is asked for on every version, while BLUETOOTH_CONNECT and BLUETOOTH_SCAN
        // exist as runtime permissions only from Android 12 (API 31, VERSION_CODES.S).
        permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permission.add(Manifest.permission.BLUETOOTH_CONNECT);
            permission.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        ArrayList<String> ungrantedPermissions = new ArrayList();
        if (permission.size() > 0) {
            for (int i = 0; i < permission.size(); i++) {
                // Each permission is checked on its own, so only those still missing are gathered
                // for the request.
                if (checkSelfPermission(permission.get(i)) == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG, permission.get(i));
                    ungrantedPermissions.add(permission.get(i));
                }
            }
        }
        Log.d(TAG, "ungrantedPermissions size:" + ungrantedPermissions.size());
        if (ungrantedPermissions.size() > 0) {

            Log.d(TAG, "requestPermissions");
            // Only missing permissions are requested; with three needed and one granted, the
            // dialog asks for two. The answer arrives in onRequestPermissionsResult.
            requestPermissions(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), Check_Permission_Code);
        } else {
            Log.d(TAG, "All Permission OK");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        if (requestCode == Check_Permission_Code) {
            // Only grantResults[0] is inspected; the alert appears when the first permission in
            // the request was denied, and an empty array, as when the request is cancelled, shows
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "PERMISSION_DENIED");
                messageDialog.alert(getString(R.string.permission_title));
            }
        }
    }


    /**
     * The launcher pairs with openBluetooth, which launches the system enable-Bluetooth request;
     * its callback then runs on return.
     */
    private void registerOpenBluetoothResult() {
        //註冊回傳資料處理事件
        mActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        Log.d(TAG, "open bluetooth result");
                        messageDialog.alert("藍芽開啟成功");

                    }
                });
    }

    /**
     * When the device has no Bluetooth adapter, the method only shows a dialog and launches
     * nothing.
     */
    private void openBluetooth() {
        //判斷是否提供藍芽
        if (!mMachineBTService.haveBluetooth()) {
            messageDialog.alert("不提供藍芽服務");
            //沒有藍芽　什麼都不能做　直接停就好
        } else {
            //有藍芽　開啟
            Log.d(TAG, "open bluetooth");
            // ACTION_REQUEST_ENABLE asks the system to show its own prompt for turning Bluetooth
            // on; the answer comes back through mActivityResultLauncher.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivityResultLauncher.launch(enableBtIntent);
        }
    }

    private void ledSetting() {
        Log.d(TAG, "LED Setting");

        // As in the find button, a radio button in rg_led_target must be checked and its tag must
        // parse as an integer naming the LED target.
        ChoiceButton moduleBtn = findViewById(rg_led_target.getCheckedRadioButtonId());
        int ledTarget = Integer.parseInt(moduleBtn.getTag().toString());


        // Both fields must hold integer text, or parseInt throws NumberFormatException; with the
        // default text the array is {51, 80}.
        int[] ledVal = new int[2];
        ledVal[0] = Integer.parseInt(input_val_1.getText());
        ledVal[1] = Integer.parseInt(input_val_2.getText());


        // The outcome is reported later through the handler's Message_Request_LED branch as
        // success or failure.
        mMachineBTService.changeLED(ledTarget, ledVal);

    }

}
