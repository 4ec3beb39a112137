/*
 * Connects to a fitness machine over Bluetooth LE and runs one command at a time on it: rename,
 * request log, request odometer or set an LED target. scanDeviceToConnect finds a named machine
 * that advertises the Fitness Machine Service UUID and opens a GATT link. Each command method sets
 * an "enable notify" action, stores its bytes in mCurrentCommands and starts service discovery.
 * The GATT callback first turns on notifications on the status characteristic, then advances the
 * action, rediscovers and writes the command to the control point; replies arrive as
 * notifications. The single field mCurrentAction is the state every callback branches on, so a new
 * command replaces any unfinished one. Results go to the Handler as messages whose what is an
 * Action_* value and whose arg1 is a Message_* code, with progress strings sent to the optional
 * MachineCallback. readWorkoutData runs a separate scan that never connects and decodes the type
 * 0xFF advertising block of listed machines.
 */
package com.dalletia.spiritconnect.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MachineBTService {
    private final static String TAG = "sevice_my_bluetooth";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback mBluetoothGattCallback;
    private ScanCallback mConnectScanCallback;
    private ScanCallback mScanCallback; //for read Workout Data

    private Handler mHandler;
    private Context mContext;
    private String mNewCodeName = "";
    /**
     * Start time in milliseconds of the running connect scan. 0 means no connect scan is pending.
     * isScanOvertime measures against it, and the delayed timeout task only acts while it still
     * holds the value that task captured.
     */
    private long mTimeStamp = 0;
    /**
     * Bytes written to the control point once the action reaches its command step.
     * checkLEDSettingSuccess also compares the device's reply against this array from its second
     * byte on.
     */
    private byte[] mCurrentCommands;
    private byte[] mResults;
    private List<String> mScanCodeNames;
    /**
     * Set by closeConnect so that the next STATE_DISCONNECTED reports Message_Connect_Close
     * instead of Message_Connect_Lost. The disconnect branch clears it again afterwards.
     */
    private boolean isDisconnectByManual = false;

    /**
     * Drives every GATT callback. Each Action_Enabled_Notify_* value is the first step of a
     * command, and onDescriptorWrite replaces it with the matching command action. Actions outside
     * those switches, such as Action_Connect or Action_Read_Specific, make discovery select
     * nothing.
     */
    private int mCurrentAction = Action_None;
    /**
     * These short UUID strings are matched by isService, isStatus and isControlPoint with
     * contains() on the uppercased full UUID text. The 16-bit "1826" therefore matches the full
     * form "00001826-0000-1000-8000-00805F9B34FB".
     */
    public static String FTMS_Service_UUID = "1826";    //Fitness Machine Service
    public static String FTMS_Feature_UUID = "2ACC";    //Fitness Machine Feature

    public static String FTMS_Status_UUID = "2ADA";     //Read机器資料
    public static String FTMS_Control_Point_UUID = "2AD9";  //Write指令給机器
    public static String GEM_Service_UUID = "4B480001";
    public static String GEM_Status_UUID = "4B480002";
    public static String GEM_Control_Point_UUID = "4B480003";
    /**
     * Chooses which UUID set the characteristic lookup searches for. It also decides whether a
     * rename counts as done on the write acknowledgement (Module_GEM) or only on a notification.
     */
    private int mMachineModule = Module_FTMS;
    public final static int Module_FTMS = 0;
    public final static int Module_GEM = 1;

    /**
     * These codes travel in arg1 of a Handler message; the message's what field carries the
     * Action_* value they belong to.
     */
    public static final int Message_Connect_Success = 1;
    public static final int Message_Connect_Failure = 2;
    public static final int Message_Connect_Lost = 3;
    public static final int Message_Connect_Close = 4;
    public static final int Message_ChangeName_Success = 5;
    public static final int Message_ChangeName_Failure = 6;
    public static final int Message_Read_Start = 7;
    public static final int Message_Reading = 8;
    public static final int Message_Read_End = 9;

    public static final int Message_LED_Setting_Success = 10;
    public static final int Message_LED_Setting_Failure = 11;

    public static final int Action_None = 0;
    public static final int Action_Connect = 1;
    public static final int Action_Change_Name = 2;
    public static final int Action_Enabled_Notify_TO_Change_Name = 3;
    public static final int Action_Enabled_Notify_To_Request_Log = 4;
    public static final int Action_Enabled_Notify_To_Request_ODO = 5;
    public static final int Action_Enabled_Notify_To_Setting_LED = 6;

    public static final int Action_Request_Log = 7;
    public static final int Action_Request_ODO = 8;
    public static final int Action_Setting_LED = 9;
    public static final int Action_Read_Specific = 10;
    public static final int Action_Batch_Scan_Device = 11;
    public static final int Action_Batch_LED_Setting = 12;


    private MachineCallback callback;

    /**
     * Without a MachineCallback the field stays null; every callback use below checks for null
     * first, so only Handler messages are sent.
     */
    public MachineBTService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        init();
    }

    public MachineBTService(Context context, MachineCallback callback, Handler handler) {
        mContext = context;
        mHandler = handler;
        this.callback = callback;
        init();
    }

    /**
     * The adapter can be null on a device without Bluetooth, and haveBluetooth reports that. The
     * single GATT callback built here is reused by every connectDevice call.
     */
    private void init() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        initGattCallBack();
    }



    /**
     * All action changes go through here so that each step change is logged.
     */
    private void setAction(int action) {
        Log.d(TAG, "action:" + action);
        mCurrentAction = action;
    }

    private void initGattCallBack() {

        // Android invokes these overrides on a binder thread, not the Handler's thread. Results
        // are therefore passed on as Handler messages, while the MachineCallback calls happen on
        // that binder thread.
        mBluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.d(TAG, "onConnectionStateChange:" + newState);
                // Reaching STATE_CONNECTED only reports success and does not discover services.
                // Discovery starts only when a command method calls discoverServices.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTING: {
                        Log.d(TAG, "連線中");
                        if (callback != null)
                            callback.connectStatus("connecting");
                        break;
                    }
                    case BluetoothProfile.STATE_CONNECTED: {
                        Log.d(TAG, "連線成功");
                        mHandler.obtainMessage(Action_Connect, Message_Connect_Success, 0)
                                .sendToTarget();
                        if (callback != null)
                            callback.connectStatus("connected");
                        break;
                    }
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.d(TAG, "斷線中");
                        if (callback != null)
                            callback.connectStatus("disconnecting");
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.d(TAG, "失去連線");
                        if (callback != null)
                            callback.connectStatus("disconnected");


                        // A manual close and an unexpected drop both arrive here as
                        // STATE_DISCONNECTED. The flag set by closeConnect is the only thing that
                        // tells them apart.
                        if (isDisconnectByManual) {
                            //主動關閉
                            mHandler.obtainMessage(Action_Connect, Message_Connect_Close, 0)
                                    .sendToTarget();
                        } else {
                            //失聯
                            mHandler.obtainMessage(Action_Connect, Message_Connect_Lost, 0)
                                    .sendToTarget();
                        }
                        // Reset after each disconnect so a later connection that drops on its own
                        // is reported as lost.
                        isDisconnectByManual = false;
                        break;
                }
            }

            // Runs twice per command: first to find the status characteristic and enable
            // notifications, then after onDescriptorWrite to find the control point and write the
            // command. c stays null if discovery failed, no service matches mMachineModule, or the
            // action is in neither case group, and then nothing is sent.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.d(TAG, "onServicesDiscovered:" + status);
                Log.d(TAG, "currentAction:" + getCurrentActionName());


                BluetoothGattCharacteristic c = null;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> services = gatt.getServices();

                    Log.d(TAG, "services size:" + services.size());
                    for (BluetoothGattService service : services) {
                        // The first matching characteristic in the first matching service wins.
                        // Both break statements leave their loops as soon as c is set.
                        if (isService(service.getUuid().toString())) {
                            Log.d(TAG, "characteristics size:" + service.getCharacteristics().size());
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                            for (BluetoothGattCharacteristic cc : characteristics) {
                                // Command actions look for the control-point characteristic;
                                // enable-notify actions look for the status characteristic on
                                // which the machine sends replies.
                                switch (mCurrentAction) {
                                    case Action_Change_Name:
                                    case Action_Request_Log:
                                    case Action_Request_ODO:
                                    case Action_Setting_LED:
                                        if (isControlPoint(cc.getUuid().toString())) {
                                            c = cc;
                                        }
                                        break;
                                    case Action_Enabled_Notify_TO_Change_Name:
                                    case Action_Enabled_Notify_To_Request_Log:
                                    case Action_Enabled_Notify_To_Request_ODO:
                                    case Action_Enabled_Notify_To_Setting_LED:
                                        if (isStatus(cc.getUuid().toString())) {
                                            c = cc;
                                        }
                                        break;
                                }

                                if (c != null)
                                    break;
                            }
                            if (c != null)
                                break;
                        }
                    }

                }
                if (c != null) {
                    Log.d(TAG, "-------- findCharacteristic ---------");
                    Log.d(TAG, "uuid:" + c.getUuid());
                    // Trace for readMachineLogs: action 4 selects the status characteristic, and
                    // enabledNotification writes its descriptors. onDescriptorWrite then sets
                    // action 7 and rediscovers, and this switch writes the single byte 0xF3 to the
                    // control point.
                    switch (mCurrentAction) {
                        case Action_Change_Name: {
                            // The return value of writeCharacteristic is not checked here; the
                            // outcome only shows up later in onCharacteristicWrite.
                            c.setValue(mCurrentCommands);
                            mBluetoothGatt.writeCharacteristic(c);
                            break;
                        }
                        case Action_Enabled_Notify_TO_Change_Name:  //先確定有被enabled notify
                        case Action_Enabled_Notify_To_Request_Log:  //先確定有被enabled notify
                        case Action_Enabled_Notify_To_Request_ODO:  //先確定有被enabled notify
                        case Action_Enabled_Notify_To_Setting_LED:  //先確定有被enabled notify
                            enabledNotification(c);
                            break;
                        case Action_Request_Log:
                        case Action_Request_ODO:
                        case Action_Setting_LED:
                        {
                            c.setValue(mCurrentCommands);
                            boolean dataSend = mBluetoothGatt.writeCharacteristic(c);
                            Log.d(TAG, "dataSend:" + dataSend);
                            break;
                        }
                    }
                }
            }

            // Only a successful descriptor write advances the action. On failure the enable-notify
            // action stays as it is and no command is sent.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.d(TAG, "onDescriptorWrite:" + status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "notify open");

                    // Each enable-notify action maps to its command action. Any other action
                    // present at this point is reset to Action_None.
                    switch (mCurrentAction) {
                        case Action_Enabled_Notify_TO_Change_Name:
                            setAction(Action_Change_Name);
                            break;
                        case Action_Enabled_Notify_To_Request_Log:
                            setAction(Action_Request_Log);
                            break;
                        case Action_Enabled_Notify_To_Request_ODO:
                            setAction(Action_Request_ODO);
                            break;
                        case Action_Enabled_Notify_To_Setting_LED:
                            setAction(Action_Setting_LED);
                            break;
                        default:
                            setAction(Action_None);
                            break;
                    }

                    // Rediscovery re-enters onServicesDiscovered with the new action, which now
                    // selects the control point and writes mCurrentCommands.
                    if (mBluetoothGatt != null)
                        mBluetoothGatt.discoverServices();
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                Log.d(TAG, "onDescriptorRead:" + status);

            }

            // Replies arrive here only because the first step enabled notifications on the status
            // characteristic.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                Log.d(TAG, "onCharacteristicChanged:");
                byte[] value = characteristic.getValue();
                Log.d(TAG, "接收數據=>" + GeneralUtil.byteToHexStr(value));

                // A rename counts as successful on any non-empty notification. For the log and
                // odometer requests, every notification is forwarded whole as one Message_Reading
                // carrying the raw bytes, followed at once by Message_Read_End, so each
                // notification is treated as a complete reply.
                switch (mCurrentAction) {
                    case Action_Change_Name:
                        if (value.length > 0) {
                            mHandler.obtainMessage(Action_Change_Name, Message_ChangeName_Success, 0)
                                    .sendToTarget();
                        } else {
                            mHandler.obtainMessage(Action_Change_Name, Message_ChangeName_Failure, 0)
                                    .sendToTarget();
                        }
                        break;
                    case Action_Request_Log: {
                        mHandler.obtainMessage(Action_Request_Log, Message_Reading, 0, value).sendToTarget();
                        Log.d(TAG, "Action_Request_Log Read End");
                        mHandler.obtainMessage(Action_Request_Log, Message_Read_End, 0).sendToTarget();
                        break;
                    }
                    case Action_Request_ODO: {
                        mHandler.obtainMessage(Action_Request_ODO, Message_Reading, 0, value).sendToTarget();
                        Log.d(TAG, "Action_Request_ODO Read End");
                        mHandler.obtainMessage(Action_Request_ODO, Message_Read_End, 0).sendToTarget();
                        break;
                    }
                    case Action_Setting_LED: {

                        // An LED command counts as successful only when the machine echoes the
                        // command's payload; see checkLEDSettingSuccess.
                        if (checkLEDSettingSuccess(value)) {
                            mHandler.obtainMessage(Action_Setting_LED, Message_LED_Setting_Success, 0)
                                    .sendToTarget();
                        } else {
                            mHandler.obtainMessage(Action_Setting_LED, Message_LED_Setting_Failure, 0)
                                    .sendToTarget();
                        }
                        break;
                    }
                }

            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.d(TAG, "onCharacteristicRead:" + status);
                Log.d(TAG, "接收數據=>" + GeneralUtil.byteToHexStr(characteristic.getValue()));

            }

            // A write acknowledgement finishes a rename only for Module_GEM; other modules wait
            // for the notification in onCharacteristicChanged. Log and odometer requests post
            // Message_Read_Start here.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.d(TAG, "onCharacteristicWrite:" + status);

                // 0: 發送成功
                // 257: 發送失敗 -- 寫入狀態異常
                // 3: 發送失敗 -- 無寫入權限
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    switch (mCurrentAction) {
                        case Action_Change_Name: {

                            //GEM 寫入成功即視為改名成功
                            if (mMachineModule == Module_GEM) {
                                mHandler.obtainMessage(Action_Change_Name, Message_ChangeName_Success, 0)
                                        .sendToTarget();
                            }
                            break;
                        }
                        case Action_Request_Log: {
                            mHandler.obtainMessage(Action_Request_Log, Message_Read_Start, 0).sendToTarget();
                            break;
                        }
                        case Action_Request_ODO: {
                            mHandler.obtainMessage(Action_Request_ODO, Message_Read_Start, 0).sendToTarget();
                            break;
                        }
                    }

                } else if (status == 257) {
                    // For these failure codes, only a rename sends a failure message; the other
                    // actions are only logged.
                    Log.d(TAG, "寫入失敗");
                    if (Action_Change_Name == mCurrentAction) {
                        mHandler.obtainMessage(Action_Change_Name, Message_ChangeName_Failure, 0)
                                .sendToTarget();
                    }
                } else if (status == 3) {
                    Log.d(TAG, "無寫入權限");
                    if (Action_Change_Name == mCurrentAction) {
                        mHandler.obtainMessage(Action_Change_Name, Message_ChangeName_Failure, 0)
                                .sendToTarget();
                    }
                }
            }
        };

    }




    /**
     * autoConnect is false, so Android makes a direct connection attempt. Setting Action_Connect
     * first means any discovery at this stage selects no characteristic.
     */
    private void connectDevice(BluetoothDevice device) {
        setAction(Action_Connect);
        mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
    }

    /**
     * setCharacteristicNotification only enables local delivery; the descriptor write asks the
     * machine to send notifications. ENABLE_NOTIFICATION_VALUE is written to every descriptor of
     * the characteristic. If the first call returns false, nothing is written and
     * onDescriptorWrite never advances the action.
     */
    private void enabledNotification(BluetoothGattCharacteristic c) {
        Log.d(TAG, "------- enabledNotification -------");
        boolean b = mBluetoothGatt.setCharacteristicNotification(c, true);
        Log.d(TAG, "enabled notify:" + b);
        if (b) {
            List<BluetoothGattDescriptor> ds = c.getDescriptors();
            Log.d(TAG, "descriptor size:" + ds.size());
            for (BluetoothGattDescriptor d : ds) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean b1 = mBluetoothGatt.writeDescriptor(d);
                Log.d(TAG, "iswriteDescriptor:" + b1);

            }
        }
    }

    /**
     * Splits a property bitmask into names by subtracting values from largest to smallest.
     * Example: 26 takes 16 NOTIFY (leaving 10), 8 WRITE (leaving 2) and 2 READ, giving [NOTIFY,
     * WRITE, READ]. Because the values are distinct powers of two adding up to 255, this matches a
     * bit test only for inputs from 0 to 255.
     */
    private ArrayList<String> getPropertiesTagArray(int property) {
        ArrayList<String> arr = new ArrayList<>();
        int[] propValueArr = new int[]{
                128,
                64,
                32,
                16,
                8,
                4,
                2,
                1};
        String[] propNameArr = new String[]{
                "EXTENDED_PROPS",
                "SIGNED_WRITE",
                "INDICATE",
                "NOTIFY",
                "WRITE",
                "WRITE_NO_RESPONSE",
                "READ",
                "BROADCAST",
        };
        int remainProp = property;
        for (int i = 0; i < propValueArr.length; i++) {
            int propValue = propValueArr[i];
            if (remainProp >= propValue) {
                remainProp -= propValue;
                arr.add(propNameArr[i]);
            }
        }

        return arr;
    }


    /**
     * Converts elapsed milliseconds to whole seconds, so a result at 5999 ms gives 5 (not over
     * time) and one at 6000 ms gives 6 (over time). Once mTimeStamp is reset to 0, the difference
     * is the whole epoch time, so any later result counts as over time.
     */
    private boolean isScanOvertime() {
        long overtime = System.currentTimeMillis() - mTimeStamp;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(overtime);

        return seconds >= 6; //6s
    }

    //解析廣播資料,找到 complete local name 即停止;
    //沒找到時回傳最後解析到的區塊內容
    private String getDeviceNameByScanRecord(byte[] data) {
        // A zero length byte is skipped as padding. The length byte counts the type byte, so the
        // content size is 0 to 254. Example: 02 01 06 05 09 41 62 63 64 reads block type 01 with
        // content [06], then block type 09 with content "Abcd", and stops there. A block whose
        // length byte is 1 leaves an empty buffer in mode 2, so every later byte is skipped and
        // null is returned.
        String deviceName = null;
        if (data == null || data.length == 0)
            return deviceName;

        int mode = 0;
        byte[] conent = new byte[0];
        int contentSize = 0;
        int contentCount = 0;
        int type = 0;
        boolean isEnd = false;
        for (byte d : data) {
            //每個區塊第一個byte為長度,長度包含類別byte,所以內容長度要-1

            switch (mode) {
                case 0:     //查找長度
                    if (d != 0) {
                        contentSize = (d & 0xFF) - 1;
                        conent = new byte[contentSize];
                        contentCount = 0;
                        mode = 1;
                    }
                    break;
                case 1:     //長度找到開始紀錄下一個ByTe為類別
                    type = d;
                    mode = 2;
                    break;
                case 2: {   //紀錄数据
                    if (conent.length <= contentCount)
                        break;
                    conent[contentCount] = d;
                    contentCount += 1;
                    if (contentCount == contentSize) {
                        mode = 0;
                        //9 就是 complete local name
                        if (type == 9) {
                            //找到完整名稱
                            isEnd = true;
                            // This break only leaves the switch; the isEnd check below then leaves
                            // the loop.
                            break;
                        }
                    }
                }
            }

            if (isEnd)
                break;
        }

        // If the data ends partway through a block, the unfilled zero bytes are removed by trim(),
        // which strips characters up to and including the space.
        if (conent.length > 0) {
            String name = new String(conent, StandardCharsets.UTF_8);
            deviceName = name.trim();
        }

        return deviceName;
    }

    public boolean haveBluetooth() {
        return mBluetoothAdapter != null;
    }

    /**
     * deviceName must not be null, because it is trimmed for every result. The scan has two
     * timeouts: each result checks isScanOvertime, and a delayed Handler task fires after six
     * seconds even if no advertisement arrives.
     */
    public void scanDeviceToConnect(String deviceName) {
        Log.d(TAG, "deviceName:" + deviceName);
        mConnectScanCallback = new ScanCallback() {
            // Every result reports "finding" and the parsed name, which may be null, to the
            // callback before the timeout and name checks run.
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                ScanRecord scanRecord = result.getScanRecord();

                String name = getDeviceNameByScanRecord(scanRecord.getBytes());

                BluetoothDevice device = result.getDevice();

                if (name != null) {
                    Log.d(TAG, "DeviceName:" + name + "(" + device.getAddress() + ")");
                }

                if (callback != null) {
                    callback.connectStatus("finding");
                    callback.findMachine(name);
                }

                if (isScanOvertime()) {
                    Log.e(TAG, "stop scan 1");
                    stopConnectScanOnTimeout();
                } else {
                    // The names are compared exactly, case-sensitively, after trimming both sides.
                    // The first matching advertisement ends the scan and starts the connection.
                    if (name != null && deviceName.trim().equals(name.trim())) {
                        if (device.getUuids() != null) {
                            for (int i = 0; i < device.getUuids().length; i++) {
                                Log.e(TAG, "==== uuid:" + device.getUuids()[i].toString());
                            }
                        }
                        if (callback != null)
                            callback.connectStatus("found");

                        Log.e(TAG, "stop scan 2");
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(mConnectScanCallback);
                        // Clearing the stamp disarms the delayed timeout task, because its
                        // captured stamp no longer equals mTimeStamp.
                        mTimeStamp = 0;
                        connectDevice(device);
                    }
                }
            }

            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.d(TAG, "onScanFailed");
            }
        };

        mTimeStamp = System.currentTimeMillis();
        // Six seconds on, a scan still under way (its stamp neither cleared nor replaced by a
        // later scan) times out even when no advertisement arrives.
        final long scanStamp = mTimeStamp;
        mHandler.postDelayed(() -> {
            // The adapter check skips the timeout once clear() has dropped the adapter.
            if (mTimeStamp == scanStamp && mBluetoothAdapter != null) {
                Log.e(TAG, "stop scan 3");
                stopConnectScanOnTimeout();
            }
        }, TimeUnit.SECONDS.toMillis(6));
        // The filter passes only devices that advertise the Fitness Machine Service UUID, so a
        // machine without it is never reported, whatever its name.
        List<ScanFilter> scanFilters = new ArrayList();
        ScanFilter.Builder  scanFilterBuilder = new ScanFilter.Builder();
        ScanFilter scanFilter = scanFilterBuilder.setServiceUuid(ParcelUuid.fromString("00001826-0000-1000-8000-00805F9B34FB")).build();
        scanFilters.add(scanFilter);

        ScanSettings scanSetting = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mBluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters, scanSetting, mConnectScanCallback);
    }

    /**
     * Ends a connect scan that ran out of time: reports the timeout, stops the scan and sends the
     * connect failure.
     */
    private void stopConnectScanOnTimeout() {
        if (callback != null)
            callback.connectStatus("timeout");
        mBluetoothAdapter.getBluetoothLeScanner().stopScan(mConnectScanCallback);
        mHandler.obtainMessage(Action_Connect, Message_Connect_Failure, 0)
                .sendToTarget();
        // Resetting the stamp also keeps the delayed timeout task from running a second time for
        // this scan.
        mTimeStamp = 0;
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first, so "1A2b" gives {0x1A, 0x2B}. An
     * odd-length string throws StringIndexOutOfBoundsException at charAt(i+1). A non-hex character
     * gives -1 from Character.digit, which is added in as is.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Sets the manual flag before closing, so a disconnect callback is reported as a close. Both
     * scans are stopped, and Message_Connect_Close is posted directly whenever a GATT link
     * existed. It uses the adapter, so it has to run before clear().
     */
    public void closeConnect() {
        Log.e(TAG, "closeConnect");
        isDisconnectByManual = true;
        mTimeStamp = 0;

        if (mConnectScanCallback != null)
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mConnectScanCallback);

        if (mScanCallback != null)
            mBluetoothAdapter.getBluetoothLeScanner().stopScan((mScanCallback));

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;

            mHandler.obtainMessage(Action_Connect, Message_Connect_Close, 0)
                    .sendToTarget();
        }
        if (callback != null)
            callback.reset();
    }

    /**
     * Asks BluetoothManager for the live GATT state of the stored device, so a link that dropped
     * after connecting reports false. With no GATT object it returns false without querying.
     */
    public boolean isConnect() {
        Log.d(TAG,"");

        return mBluetoothGatt != null
                && ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE))
                .getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT)
                == BluetoothProfile.STATE_CONNECTED;
    }


    /**
     * Only drops references; it neither stops scans nor closes the GATT link. Call closeConnect
     * first, because it needs the adapter and the Handler that this method sets to null.
     */
    public void clear() {
        Log.d(TAG, "clear");
        mBluetoothAdapter = null;
        mBluetoothGatt = null;
        mBluetoothGattCallback = null;
        mConnectScanCallback = null;
        mScanCallback = null;
        mHandler = null;
    }

    /**
     * Read during service discovery, so it must be set before a command method is called for the
     * UUID set it selects to be used.
     */
    public void setMachineModule(int machine_module) {
        mMachineModule = machine_module;
    }

    /**
     * The action and command are stored before discovery starts, because the asynchronous
     * discovery callback reads both. Without a GATT link, nothing runs and the stored state waits
     * for the next discovery.
     */
    public void changeMachineCodeName(String name) {
        Log.d(TAG, "changeMachineCodeName:" + name);
        setAction(Action_Enabled_Notify_TO_Change_Name);
        mNewCodeName = name;
        mCurrentCommands = getUpdNameCommand(name);
        if (mBluetoothGatt != null)
            mBluetoothGatt.discoverServices();
    }

    /**
     * Follows the same two-step pattern as the rename, with the single-byte log request command.
     */
    public void readMachineLogs() {
        Log.d(TAG, "readMachineLogs");
        setAction(Action_Enabled_Notify_To_Request_Log);
        mCurrentCommands = getRequestLogCommand();
        if (mBluetoothGatt != null)
            mBluetoothGatt.discoverServices();
    }

    /**
     * Follows the same two-step pattern, with the single-byte odometer request command.
     */
    public void readMachineODO() {
        Log.d(TAG, "readMachineODO");
        setAction(Action_Enabled_Notify_To_Request_ODO);
        mCurrentCommands = getRequestODOCommand();
        if (mBluetoothGatt != null)
            mBluetoothGatt.discoverServices();
    }

    /**
     * mLED_Target must be set before generateGEMLEDSettingCmd runs, because that method reads the
     * field, not its target parameter, to choose the focus byte.
     */
    public void changeLED(int target, int[] values) {
        Log.d(TAG, "changeLED");
        setAction(Action_Enabled_Notify_To_Setting_LED);
        mLED_Target = target;
        led_target_values = GeneralUtil.intToBytes(values, 16);
        mCurrentCommands = generateGEMLEDSettingCmd(target, values);
        if (mBluetoothGatt != null)
            mBluetoothGatt.discoverServices();
    }

    public static final int LED_Target_RPM = 0;
    public static final int LED_Target_Watt = 1;
    public static final int LED_Target_HR = 2;

    public static final byte LED_Target_Point_HR = 0X01;
    public static final byte LED_Target_Point_Watt = 0X02;
    public static final byte LED_Target_Point_RPM = 0X03;

    /**
     * Holds one of the LED_Target_* values, which generateGEMLEDSettingCmd maps to an
     * LED_Target_Point_* byte for the command.
     */
    private int mLED_Target = LED_Target_RPM;
    private byte[] led_target_values;

    /**
     * Starts a scan with the same service filter, but with no timeout and no connection; it runs
     * until closeConnect stops mScanCallback. For each advertisement whose name is in
     * scanCodeNames, it posts the parsed data with what = Action_Read_Specific and arg1 = 8, the
     * value of Message_Reading.
     */
    public void readWorkoutData(List<String> scanCodeNames) {

        setAction(Action_Read_Specific);
        mScanCodeNames = scanCodeNames;

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                ScanRecord scanRecord = result.getScanRecord();
                String deviceName = scanRecord.getDeviceName();
                Log.e(TAG, "DeviceName 1:" + getDeviceNameByScanRecord(scanRecord.getBytes()));

                if (deviceName != null) {
                    Log.e(TAG, "DeviceName:" + getDeviceNameByScanRecord(scanRecord.getBytes()));

                    // contains() uses String equality, so a listed name must match the advertised
                    // name exactly.
                    if (mScanCodeNames.contains(deviceName)) {
                        byte[] scanRecordBytes = scanRecord.getBytes();
                        Log.e(TAG, "scanRecord => " + GeneralUtil.byteToHexStr(scanRecordBytes));

                        //藍芽廣播 1組長度 1組類型 N組內容
                        List<MachineAdvertisingData> content_list = new ArrayList<>();

                        //step
                        final int STEP_NONE = 0;
                        final int STEP_READ_TYPE = 1;
                        final int STEP_READ_CONTENT = 2;    //值(content)

                        // Same length/type/content layout as getDeviceNameByScanRecord, but
                        // zero-length blocks are stored at the type step. Example: 03 FF 01 02
                        // gives one block of type 0xFF with content [01, 02]. A block cut off by
                        // the end of the array is never added to the list.
                        int step = STEP_NONE;
                        int contentCount = -1;
                        MachineAdvertisingData contentItem = null;
                        for (int i = 0; i < scanRecordBytes.length; i++) {
                            int data = scanRecordBytes[i];

                            switch (step) {
                                case STEP_NONE: {
                                    if (data != 0) {
                                        contentItem = new MachineAdvertisingData();
                                        contentItem.length = (data & 0xFF) - 1;
                                        contentItem.contents = new byte[contentItem.length];
                                        contentCount = 0;
                                        step = STEP_READ_TYPE;
                                    }
                                    break;
                                }
                                case STEP_READ_TYPE: {
                                    contentItem.type = (byte) data;
                                    if (contentItem.length == 0) {
                                        content_list.add(contentItem);
                                        step = STEP_NONE;
                                    } else {
                                        step = STEP_READ_CONTENT;
                                    }
                                    break;
                                }
                                case STEP_READ_CONTENT: {
                                    contentItem.contents[contentCount] = (byte) data;
                                    contentCount++;
                                    if (contentCount == contentItem.length) {
                                        Log.d(TAG, "----- read content end -----");
                                        Log.d(TAG, "data length => " + contentItem.length);
                                        Log.d(TAG, "data type => " + GeneralUtil.byteToHexStr(contentItem.type));
                                        Log.d(TAG, "data content => " + GeneralUtil.byteToHexStr(contentItem.contents));
                                        content_list.add(contentItem);
                                        step = STEP_NONE;
                                    }
                                    break;
                                }
                            }
                        }

                        // Only the first block of type 0xFF is decoded; any later block of the
                        // same type is ignored.
                        MachineAdvertisingData specific = content_list.stream().filter(c -> c.type == (byte) 0xFF).findFirst().orElse(null);
                        if (specific != null) {
                            Log.d(TAG, "!! Find 0xFF !!");
                            Log.e(TAG, "0XFF Content => " + GeneralUtil.byteToHexStr(specific.contents));
                            // A null result, from content shorter than 12 bytes, sends no message.
                            SpinBikeSpecificData sbsd = parseMachineSpecificData(deviceName, specific.contents);
                            if (sbsd != null)
                                mHandler.obtainMessage(Action_Read_Specific, 8, 0, sbsd).sendToTarget();
                        } else {
                            Log.d(TAG, "!! Not Found 0xFF !!");
                        }
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.d(TAG, "onScanFailed=>" + errorCode);

            }
        };
        List<ScanFilter> scanFilters = new ArrayList();
        ScanFilter.Builder  scanFilterBuilder = new ScanFilter.Builder();
        ScanFilter scanFilter =
                scanFilterBuilder.setServiceUuid(ParcelUuid.fromString("00001826-0000-1000-8000-00805F9B34FB"))
                        .build();
        scanFilters.add(scanFilter);

        ScanSettings scanSetting = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        mBluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters, scanSetting, mScanCallback);
    }

    //#Update Name(w)
    private byte[] getUpdNameCommand(String hex) {
        // Builds a fixed 7-byte command: the opcode 0xF1, then at most six bytes of the name in
        // the platform's default charset, with unused bytes left at zero. Example: "AB" gives F1
        // 41 42 00 00 00 00, and longer names are cut to six bytes.
        byte UUID = (byte) 0xF1;
        byte[] d = hex.getBytes();
        byte[] cmd = new byte[7];

        int x = 0;
        cmd[x] = UUID;
        for (int i = 0; i < d.length && i < cmd.length - 1; i++) {
            cmd[x + 1] = d[i];
            x++;
        }
        Log.d(TAG, "UpdNameCommand hex:" + GeneralUtil.byteToHexStr(cmd));
        return cmd;
    }

    //#Request Log(w)
    private byte[] getRequestLogCommand() {
        // The request is just the one opcode byte, with no parameters.
        byte UUID = (byte) 0xF3;
        byte[] d = new byte[1];
        d[0] = UUID;
        Log.d(TAG, "Request Log Command hex:" + GeneralUtil.byteToHexStr(d));

        return d;
    }

    //#Request ODO(r)
    private byte[] getRequestODOCommand() {
        // A one-byte command, like the log request, but with its own opcode.
        byte UUID = (byte) 0xF2;
        byte[] d = new byte[1];
        d[0] = UUID;
        Log.d(TAG, "Request ODO Command hex:" + GeneralUtil.byteToHexStr(d));

        return d;
    }


    //#LED setting(w)
    private byte[] generateGEMLEDSettingCmd(int target, int[] values) {
        // Layout: opcode 0xF4, a focus byte, then the bytes GeneralUtil.intToBytes makes from the
        // values. Example: with mLED_Target set to LED_Target_HR, the command starts F4 01. An
        // mLED_Target outside the three listed values leaves the focus at 0x00.
        byte focus = 0X00;
        byte[] bytes = GeneralUtil.intToBytes(values, 16);

        switch (mLED_Target) {
            case LED_Target_HR: {
                focus = LED_Target_Point_HR;
                break;
            }
            case LED_Target_RPM: {
                focus = LED_Target_Point_RPM;
                break;
            }
            case LED_Target_Watt: {
                focus = LED_Target_Point_Watt;
                break;
            }
        }
        byte uuid = (byte) 0XF4;
        byte[] cmd = new byte[bytes.length + 2];

        cmd[0] = uuid;
        cmd[1] = focus;
        for (int i = 0; i < bytes.length; i++) {
            cmd[2 + i] = bytes[i];
        }

        Log.d(TAG, "LED Setting Command hex:" + GeneralUtil.byteToHexStr(cmd));

        return cmd;
    }

    /**
     * Success requires the first reply byte to be rendered as "0xF3" by GeneralUtil.byteToHexStr,
     * and the rest of the reply to equal mCurrentCommands from its second byte on (focus and
     * values). Example: sent F4 03 v1 v2, replied F3 03 v1 v2, result true. An empty reply throws
     * ArrayIndexOutOfBoundsException at results[0].
     */
    private boolean checkLEDSettingSuccess(byte[] results) {
        boolean b = false;
        String f = GeneralUtil.byteToHexStr(results[0]);    //F3
        if ("0xF3".equals(f)) {
            byte[] returnValues = Arrays.copyOfRange(results, 1, results.length);
            byte[] orginalValues = Arrays.copyOfRange(mCurrentCommands, 1, mCurrentCommands.length);
            Log.d(TAG, "returnValues:" + GeneralUtil.byteToHexStr(returnValues));
            Log.d(TAG, "orginalValues:" + GeneralUtil.byteToHexStr(orginalValues));
            b = Arrays.equals(returnValues, orginalValues);
        }

        Log.d(TAG, "checkLEDSettingSuccess:" + b);
        return b;
    }

    /**
     * Fixed offsets: bytes 0 to 3 are copied as the machine id but not put into the result; 4 is
     * rpm; 5 and 6 are watt; 7 and 8 are calorie; 9 is resistance; 10 is heart rate; 11 is
     * distance. Bytes after index 11 are ignored, and the byte order of the two-byte fields
     * depends on GeneralUtil.
     */
    private SpinBikeSpecificData parseMachineSpecificData(String name, byte[] data) {

        if (data.length < 12)
            return null;

        byte[] machine_id = Arrays.copyOfRange(data, 0, 4);

        byte rpm = data[4];
        byte[] watt = Arrays.copyOfRange(data, 5, 7);
        byte[] calorie = Arrays.copyOfRange(data, 7, 9);
        byte resistance = data[9];
        byte hr = data[10];
        byte distance = data[11];

        SpinBikeSpecificData sbsd = new SpinBikeSpecificData();
        sbsd.deviceName = name;
        sbsd.rpm = GeneralUtil.byteTo8bit(rpm);
        sbsd.watt = GeneralUtil.byteTo16bit(watt);
        sbsd.calorie = GeneralUtil.byteTo16bit(calorie);
        sbsd.resistance_level = GeneralUtil.byteTo8bit(resistance);
        sbsd.hr = GeneralUtil.byteTo8bit(hr);
        sbsd.distance = GeneralUtil.byteTo8bit(distance);
        return sbsd;
    }

    /**
     * Example: "00002ad9-0000-1000-8000-00805f9b34fb" uppercases to a string containing "2AD9",
     * which is a match under Module_FTMS. Any module value other than the two constants returns
     * false, so no characteristic is ever selected.
     */
    private boolean isControlPoint(String st) {
        if (mMachineModule == Module_FTMS)
            return st.toUpperCase().contains(FTMS_Control_Point_UUID);
        else if (mMachineModule == Module_GEM)
            return st.toUpperCase().contains(GEM_Control_Point_UUID);

        return false;
    }

    /**
     * Same substring match as isControlPoint, but against the service UUID of the current module.
     */
    private boolean isService(String st) {
        if (mMachineModule == Module_FTMS)
            return st.toUpperCase().contains(FTMS_Service_UUID);
        else if (mMachineModule == Module_GEM)
            return st.toUpperCase().contains(GEM_Service_UUID);

        return false;
    }

    /**
     * Same substring match, against the status characteristic on which replies are sent as
     * notifications.
     */
    private boolean isStatus(String st) {
        if (mMachineModule == Module_FTMS)
            return st.toUpperCase().contains(FTMS_Status_UUID);
        else if (mMachineModule == Module_GEM)
            return st.toUpperCase().contains(GEM_Status_UUID);

        return false;
    }

    /**
     * Used only in logs. Action_Read_Specific, the batch actions and any unknown value all return
     * "Action Not Define".
     */
    private String getCurrentActionName() {
        switch (mCurrentAction) {
            case Action_None:
                return "Action_None";
            case Action_Connect:
                return "Action_Connect";
            case Action_Change_Name:
                return "Action_Change_Name";
            case Action_Enabled_Notify_TO_Change_Name:
                return "Action_Enabled_Notify_TO_Change_Name";
            case Action_Enabled_Notify_To_Request_Log:
                return "Action_Enabled_Notify_To_Request_Log";
            case Action_Enabled_Notify_To_Request_ODO:
                return "Action_Enabled_Notify_To_Request_ODO";
            case Action_Request_Log:
                return "Action_Request_Log";
            case Action_Request_ODO:
                return "Action_Request_ODO";
            case Action_Enabled_Notify_To_Setting_LED:
                return "Action_Enabled_Notify_To_Setting_LED";
            case Action_Setting_LED:
                return "Action_Setting_LED";
            default:
                return "Action Not Define";
        }
    }
}
